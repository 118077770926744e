/*
 * Carries packets to one card over TCP. connect always tears down the previous socket and reader
 * first, then starts a daemon thread that blocks on reads and hands parsed packets to the
 * listener. send writes encoded packets from the caller's thread. Only the volatile running flag,
 * cleared by cancel and close, tells the reader to stop, and close also closes the socket so a
 * blocked read ends.
 */
package app.commu.core;

import app.net.Logger;
import com.fk189.fkplayer.communication.CommuCancelException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

/**
 * TCP transport to one card (remoteHost:remotePort). open and connect make a blocking connect,
 * then a reader thread feeds the received bytes through one PacketParser into the listener.
 */
public class TcpChannel extends CommuChannel {
    private Socket socket = null;
    private Thread readThread = null;
    private volatile boolean running = false;
    /**
     * Connect timeout in ms, used when a call gives none; setTimeout ignores values of 0 or less.
     */
    private int timeout = 5000;

    public TcpChannel() {
    }

    @Override
    public void setTimeout(int timeout) {
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    @Override
    public boolean open() {
        return connect(timeout);
    }

    /**
     * Closes any earlier connection, then connects with the given timeout in ms and starts the
     * reader thread. Returns false when the card cannot be reached.
     */
    @Override
    public boolean connect(int timeout) {
        // Closing first ends the earlier socket and reader so they are not left running beside the
        // new ones.
        close();
        try {
            Socket s = new Socket();
            // Turns off Nagle batching so each small packet leaves at once.
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(remoteHost, remotePort), timeout > 0 ? timeout : this.timeout);
            socket = s;
        } catch (Exception ex) {
            Logger.logDebug("TCP connect " + remoteHost + ":" + remotePort + " failed: " + ex.getMessage());
            socket = null;
            return false;
        }
        running = true;
        // The reader keeps its own reference, so later changes to the socket field do not move it
        // onto another connection.
        final Socket s = socket;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop(s);
            }
        });
        // A daemon thread does not keep the process from exiting.
        readThread.setDaemon(true);
        readThread.start();
        return true;
    }

    private void receiveLoop(Socket s) {
        // One parser serves the whole connection, with this socket's local port as the target.
        PacketParser pp = new PacketParser(remoteHost, remotePort);
        pp.setTarget(hostAddress, s.getLocalPort());
        byte[] buff = new byte[65536];
        try {
            InputStream in = s.getInputStream();
            while (running) {
                // Blocks until data arrives, and -1 means the card closed the stream, which ends
                // the loop. running is only checked between reads, so cancel alone does not wake a
                // blocked read.
                int len = in.read(buff);
                if (len < 0) {
                    break;
                }
                LinkedList packets = pp.parse(buff, len);
                // Listeners are only called with non-empty batches.
                if (packets.size() > 0 && listener != null) {
                    listener.onPacketsReceived(packets);
                }
            }
        } catch (CommuCancelException cce) {
            Logger.logInfo("tcp.rcvmsg cancel");
        } catch (Exception ex) {
            // After close, running is false and the exception from the closed socket is expected,
            // so it is not logged.
            if (running) {
                Logger.logDebug("tcp recv end: " + ex.getMessage());
            }
        }
        Logger.logInfo("tcp recv thread end");
    }

    @Override
    public boolean send(DataPacket p) {
        // Reading the field once means a concurrent close cannot null it between the check and the
        // write. Returns false with no socket, when encoding gives null, or on any write error.
        Socket s = socket;
        if (s == null) {
            return false;
        }
        try {
            byte[] data = getProtocol().encode(p);
            if (data == null) {
                return false;
            }
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
            return true;
        } catch (Exception ex) {
            Logger.logDebug("tcp send failed: " + ex.getMessage());
            return false;
        }
    }

    @Override
    public void cancel() {
        // Only the flag is cleared and the socket stays open, so a blocked read returns only with
        // data, end of stream or a later close.
        running = false;
    }

    @Override
    public void close() {
        // Clearing the flag first makes the reader treat the exception caused by closing the
        // socket as shutdown.
        running = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ex) {
            }
        }
        Thread t = readThread;
        readThread = null;
        // Waits up to 2 s for the reader to end. When close runs on the reader thread itself, for
        // example from the listener, joining would only stall for the full timeout, so it is
        // skipped.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * True when a TCP connection to host:port can be made within ms milliseconds. The test
     * connection is closed at once.
     */
    public static boolean isReachable(String host, int port, int ms) {
        Socket s = new Socket();
        try {
            // A timeout of 0 waits without limit, as Socket.connect defines; the probe socket is
            // closed in every case.
            s.connect(new InetSocketAddress(host, port), ms);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                s.close();
            } catch (Exception ex) {
            }
        }
    }
}
