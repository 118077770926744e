/*
 * Builds a one-packet session (id 17, order 18) for the given net and destination ids; it sends a
 * type 1906 packet with no payload and uses a packet timeout of 800.
 */
package app.commu.task;

public class ResetSession extends SessionTask {
    public ResetSession(int netId, int dstId) {
        session.setSaveFlag(0);
        session.setId(17);
        session.setOrderId(18);
        session.setNetId(netId);
        session.setDstId(dstId);
        session.setPacketTimeout(800);
        clearSaveFlagIfUnrouted(true, true);
    }

    @Override
    public boolean buildCommands() {

        commands.clear();
        commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                1906, 0, null));

        return true;
    }
}
