/*
 * Holds one frame's bytes in an in-memory buffer, along with public text and code fields. It also
 * records the sender set by setSource and the local end set by setLocal; PacketParser fills both
 * for decoded packets. Bytes are added with writeByte or the array constructor, and toBytes
 * returns a copy.
 */
package app.commu.core;

import java.io.ByteArrayOutputStream;

public class DataPacket {
    public String text;
    public int code ;
    private String sourceHost;
    private int sourcePort;
    private String localIp;
    private int localPort;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public DataPacket() {

    }
    /**
     * A failed write, including a null array, is swallowed and leaves the packet empty.
     */
    public DataPacket(byte[] data) {
        try {
            buffer.write(data);
        } catch (Exception ex){}
    }
    /**
     * Returns false only if the write throws.
     */
    public boolean writeByte(byte b) {
        boolean ret = false;
        try {
            buffer.write(b);
            ret = true;
        } catch (Exception ex) {

            ret = false;
        }
        return ret;
    }

    public byte[] toBytes() {

        byte[] ret = null;
        try {
            ret = buffer.toByteArray();
        } catch (Exception ex) {

        }
        return ret;
    }

    public int getSize() {

        return buffer.size();
    }

    public String getText() {

        return text;
    }


    public int getCode() {

        return code;
    }

    public String getSourceHost() {
        return sourceHost;
    }

    public int getSourcePort() {

        return sourcePort;
    }
    public void setSource(String host, int port) {

        sourceHost = host; sourcePort = port;
    }


    /**
     * The local end the packet arrived on (the parser's target).
     */
    public String getLocalIp() {
        return localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocal(String host, int port) {
        localIp = host; localPort = port;
    }
}
