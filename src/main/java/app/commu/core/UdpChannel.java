/*
 * UDP transport that broadcasts every outgoing packet to port 1818 and receives on local port
 * 11818. open binds a non-blocking DatagramChannel to a Selector and starts a ReceiveThread. That
 * thread's loop decodes each datagram with a PacketParser kept per sender and hands the packets to
 * the listener. cancel only clears running, while close also joins the thread and releases the
 * channel and selector.
 */
package app.commu.core;

import app.net.Logger;
import com.fk189.fkplayer.communication.CommuCancelException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

public class UdpChannel extends CommuChannel {
    class ReceiveThread extends Thread {

        @Override
        public void run() {
            receiveLoop();
        }
    }


    private ReceiveThread receiveThread = null;
    private InetAddress selfAddress = null;
    private Selector selector = null;
    private DatagramChannel channel = null;
    private boolean running = false;

    Hashtable parsers = new Hashtable();

    /**
     * Sends one datagram to the broadcast host on port 1818; remoteHost and remotePort play no
     * part. I/O errors are swallowed, and nothing is sent while channel is null, that is, before
     * open or after close.
     */
    private void broadcast(byte[] buffer, int len) {
        try {

            if ( channel != null )
            {
                ByteBuffer b = ByteBuffer.allocate(len);
                b.put(buffer);
                b.flip();
                String host = getBroadcastHost();
                int port = 1818;
                InetSocketAddress addr = new InetSocketAddress(host, port);
                channel.send(b, addr);

            }
        } catch (IOException ex) {

        }

    }

    public UdpChannel() {
    }

    /**
     * The discovery target. It is 255.255.255.255 unless the Java system property
     * "fkplayer.broadcast" names another address (runs and tests here set 127.0.0.1).
     */
    public static String getBroadcastHost() {
        return System.getProperty("fkplayer.broadcast", "255.255.255.255");
    }

    /**
     * Only clears running, so the loop ends within one 50 ms sleep or one pass; the socket stays
     * bound until close.
     */
    public void cancel() {

        running = false;
        Logger.logInfo("UDP Cancel");
    }

    /**
     * Returns true whether or not the datagram went out, since broadcast swallows errors.
     */
    public boolean send(DataPacket p) {

        byte[] data = this.getProtocol().encode(p);
        broadcast(data, data.length);

        return true;

    }

    /**
     * Each open clears the parsers, so decoding restarts for every sender. If a previous channel
     * still holds port 11818, bind throws and open returns false after closing the new channel.
     * running is set before the thread starts so that the loop does not exit at once.
     */
    public boolean open() {

        parsers.clear();

        boolean ret = true;
        try {
            channel = DatagramChannel.open();
            channel.socket().setBroadcast(true);
            channel.socket().bind(new InetSocketAddress(11818));
            channel.configureBlocking(false);

            selector = Selector.open();
            channel.register(selector, SelectionKey.OP_READ);

            running = true;
            receiveThread = new ReceiveThread();
            receiveThread.start();


        } catch (Exception ex) {
            ret = false;
            if (channel != null) {

                try { channel.close(); } catch (Exception ex1) {}
                channel = null;
            }
        }

        return ret;
    }

    /**
     * running is cleared and the receive thread is joined before the channel is closed, so the
     * loop is no longer using it. A second call finds nothing to release and only logs.
     */
    public void close() {


        Logger.logInfo("UDP Stop");

        running = false;
        if ( receiveThread != null ) {
            try {
                receiveThread.join();
            } catch (Exception ex) {}
        }
        receiveThread = null;
        if (channel != null) {
            try {
                channel.disconnect();
                channel.close();
                selector.close(); // a channel still registered with it keeps its port bound until then
                channel = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        receiveThread = null;
        channel = null;
        Logger.logInfo("UDP Stop OK");
    }

    /**
     * selectNow never blocks, so a cleared running flag is seen promptly; when nothing is ready,
     * the loop sleeps 50 ms. A CommuCancelException from the listener, or any other exception,
     * ends the thread.
     */
    public void receiveLoop() {
        try {
            // 64 KiB exceeds the largest UDP payload, so each datagram is received whole.
            ByteBuffer byteBuffer = ByteBuffer.allocate(65536);

            while( running ){

                if (selector.selectNow() != 0){

                    Set<SelectionKey> keys = selector.selectedKeys();
                    java.util.Iterator<SelectionKey> iterator = keys.iterator();
                    while (iterator.hasNext()) {

                        SelectionKey key =iterator.next();
                        if (key.isReadable()){
                            Logger.logInfo("udp isReadable");
                            DatagramChannel ch = (DatagramChannel) key.channel();
                            byteBuffer.clear();
                            InetSocketAddress address = (InetSocketAddress) ch.receive(byteBuffer);
                            LinkedList responses = null;
                            PacketParser pp = null;

                            // Keyed by sender address and port, so a frame split across datagrams
                            // from one sender keeps its decoder, and different senders never share
                            // one.
                            String addrkey = address.toString();
                            if ( parsers.containsKey(addrkey) ) {
                                pp = (PacketParser)parsers.get(addrkey);
                            } else {
                                String host = address.getAddress().getHostAddress().toString();
                                int port = address.getPort();

                                pp = new PacketParser(host, port);
                                // hostAddress and remotePort are captured when this sender is
                                // first seen; later changes do not reach this parser.
                                pp.setTarget(hostAddress, remotePort);
                                parsers.put(addrkey, pp);
                            }
                            if ( pp != null ) {
                                byte[] buff = byteBuffer.array();
                                int len = byteBuffer.position();
                                Logger.logInfo( "########## udp recv " + len + " bytes from:" + addrkey);
                                responses = pp.parse(buff, len);
                            }
                            if ( responses != null && listener != null) {
                                listener.onPacketsReceived(responses);
                            }
                            key.interestOps(SelectionKey.OP_READ);
                        }
                        // The Selector does not remove selected keys itself, so skipping this
                        // would leave the key to be handled again.
                        iterator.remove();

                    }

                    // poll again without sleeping while data keeps arriving
                    continue;
                }

                try {
                    Thread.sleep(50L);
                } catch ( Exception ex) {

                }
            }

        } catch (CommuCancelException cce ) {
                Logger.logInfo("udp.rcvmsg cancel");
        } catch (Exception ex){
            ex.printStackTrace();
        }

        Logger.logInfo("udp recv thread end");

    }

}
