/*
 * Abstract transport base that holds the remote endpoint, the local host address, a Protocol from
 * Protocol.create() and the PacketListener that receives decoded packets. Opening, closing,
 * sending and cancelling are left to subclasses.
 */
package app.commu.core;

public abstract class CommuChannel {

    protected Protocol protocol = null;
    protected String hostAddress = "";
    protected String remoteHost = "";
    protected int remotePort ;
    protected PacketListener listener = null;

    public abstract void close();
    public abstract boolean open();
    public void setTimeout(int timeout) {
    }


    public CommuChannel() {
        remoteHost = "";
        remotePort = 0;
        protocol = Protocol.create();
    }

    public void setHostAddress(String address) {
        hostAddress = address;
    }

    public Protocol getProtocol() {
        return protocol;
    }


    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    /**
     * The base version returns false without contacting anything, so a session calling tryConnect
     * on such a channel reports failure.
     */
    public boolean connect(int timeout) {
        return false;
    }


    public void setEndpoint(String host, int port) {
        remoteHost = host;
        remotePort = port;
    }
    public abstract void cancel();
    public abstract boolean send(DataPacket p);

}
