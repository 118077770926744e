/*
 * Callback for a batch of decoded DataPackets; it may throw CommuCancelException to stop the
 * caller.
 */
package app.commu.core;

import com.fk189.fkplayer.communication.CommuCancelException;

import java.util.LinkedList;

public interface PacketListener {
    void onPacketsReceived(LinkedList packets) throws CommuCancelException;
}
