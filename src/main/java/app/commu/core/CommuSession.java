/*
 * Request and response layer over one CommuChannel, which the constructor wires back to this
 * session as its PacketListener. onPacketsReceived, called by the channel with decoded packets,
 * converts each packet to a GenericCommand and queues it. peekResponse, on the caller's side,
 * takes the oldest queued response and waits on lock in between. One cancelled flag, set by cancel
 * and cleared by resume and tryConnect, makes the calls that check it throw CommuCancelException.
 */
package app.commu.core;

import app.net.Logger;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.command.CommandFactory;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.command.OutgoingCommand;

import java.util.Iterator;
import java.util.LinkedList;

public class CommuSession implements PacketListener {

    private CommuChannel channel;
    private String host = "";
    private int port = 0;
    private String deviceName = "";
    private LinkedList responses = new LinkedList();
    private boolean cancelled = false;
    /**
     * Used only as a wait/notify monitor; the responses queue is locked on its own monitor.
     */
    Object lock = new Object();

    /**
     * Packets that CommandFactory cannot convert are logged and dropped. The cancel check after
     * each packet abandons the rest of the batch, and the exception propagates to the channel's
     * receive loop; in UdpChannel that ends the receive thread.
     */
    @Override
    public void onPacketsReceived(LinkedList packets) throws CommuCancelException {

        if (cancelled){
            Logger.logInfo("TTTTTTT CommuSession.OnNetPacketRecieved cancel");
            throw new CommuCancelException();
        }

        Logger.logInfo("OnNetPacketRecieved: pkt size:" + packets.size());

        Iterator it = packets.iterator();
        while (it.hasNext()) {
            DataPacket dp = (DataPacket)it.next();
            GenericCommand rsp = CommandFactory.fromFrame(dp);
            if ( rsp != null ) {
                Logger.logInfo("OnNetPacketRecieved recv rsp:" + rsp.getType());
                synchronized (responses) {
                    responses.addLast(rsp);
                    Logger.logInfo("OnNetPacketRecieved rsp size:" + responses.size());
                }

                synchronized (lock) {
                    lock.notifyAll();
                }
            } else {
                Logger.logDebug("OnNetPacketRecieved create  rsp failed:");
            }
            if (cancelled){
                Logger.logInfo("TTTTTTT CommuSession.OnNetPacketRecieved cancel");
                throw new CommuCancelException();
            }
        }
    }

    /**
     * Sets the flag before cancelling the channel; UdpChannel's cancel stops its receive loop. The
     * session stays unusable until resume or tryConnect clears the flag.
     */
    public void cancel() {

        cancelled = true;
        channel.cancel();
    }

    public void clearResponses() throws CommuCancelException
    {
        if (cancelled){
            Logger.logInfo("TTTTTTT CommuSession.DropResponse cancel");
            throw new CommuCancelException();
        }
        synchronized (responses) {
            responses.clear();
        }

    }


    public String getHost() {
        return host;
    }

    /**
     * Returns the oldest response, or null when none arrives in time or the wait is interrupted;
     * with timeout 0 it returns at once. Waiting uses 10 ms slices on lock and counts each slice
     * as 10 ms even if a notify ends it early. With timeout 25 it waits three slices (at 0, 10 and
     * 20, all below 25) before returning null.
     */
    public GenericCommand peekResponse(int timeout) throws CommuCancelException {

        if (cancelled){
            Logger.logInfo("TTTTTTT CommuSession.PeekResponse cancel");
            throw new CommuCancelException();
        }

        GenericCommand rsp = null;
        int sleepTime = 10;
        boolean isSleep = true;
        int sleptTime = 0;
        while (!cancelled) {
            if (responses.size() > 0) {
                Logger.logInfo("OnNetPacketRecieved peek first rsp:" + responses.size());
                synchronized (responses) {
                    rsp = (GenericCommand) responses.pollFirst();
                }
                isSleep = false;
            } else if (sleptTime < timeout) {


                try {
                    synchronized (lock) {

                        lock.wait(sleepTime);

                        sleptTime += sleepTime;
                    }
                } catch (Exception ex) {
                    isSleep = false;
                }
            } else {
                isSleep = false;
            }
            if (!isSleep) return rsp;
        }

        Logger.logInfo("TTTTTTT CommuSession.PeekResponse cancel");
        throw new CommuCancelException();
    }

    /**
     * Returns false without sending when channel or cmd is null; otherwise it returns the
     * channel's result, which UdpChannel reports as true regardless of delivery.
     */
    public boolean sendCommand(OutgoingCommand cmd) throws CommuCancelException {
        if (cancelled){
            Logger.logInfo("TTTTTTT CommuSession.SendCommand cancel");
            throw new CommuCancelException();
        }
        return (channel != null && cmd != null) ? channel
                .send(cmd.toFrame()) : false;
    }

    public void setTimeout(int timeout) {
        if (channel != null) {
            channel.setTimeout(timeout);
        }
    }

    public void setDeviceName(String name) {
        deviceName = name;
        if (channel != null) {
            channel.setHostAddress(name);
        }
    }

    public void setEndpoint(String aHost, int aPort) {
        host = aHost;
        port = aPort;
        if (channel != null) {
            channel.setEndpoint(aHost, aPort);
        }
    }

    /**
     * Resends the stored host together with the new port.
     */
    public void setPort(int aPort) {
        port = aPort;
        if (channel != null) {
            channel.setEndpoint(host, port);
        }
    }

    /**
     * Clears the flag and reopens the channel; UdpChannel.open also empties its per-sender parser
     * table.
     */
    public boolean resume() {
        cancelled = false;
        return channel != null && channel.open();
    }

    public void close() {
        if (channel != null) {
            channel.close();
        }
    }

    public boolean tryConnect(int timeout) throws CommuCancelException {
        boolean ret = false;

        // Cleared before connecting, so a cancel that arrives during connect is detected
        // afterwards and thrown even if the connection succeeded.
        cancelled = false;
        if (channel != null) {
            ret = channel.connect(timeout);
        }
        if (cancelled){
            Logger.logInfo("TTTTTTT CommuSession.SendCommand cancel");
            throw new CommuCancelException();
        }
        return ret;
    }


    /**
     * A null channel is accepted: sends then return false, resume returns false and the setters
     * only store values.
     */
    public CommuSession(CommuChannel ch) {
        channel = ch;
        if (channel != null) {
            channel.setListener(this);
        }
    }
}
