/*
 * Builds the receiver-card query session for one net and destination and produces its single
 * command packet.
 */
package app.commu.task;

/**
 * Asks the receiver cards behind netId/dstId to report themselves (session id 4; the answer is
 * read by RecvCardTaskResult).
 */
public class SessionRequest extends SessionTask {
    public SessionRequest(int netId, int dstId) {
        session.setSaveFlag(0);
        session.setId(4);
        session.setOrderId(4);
        session.setNetId(netId);
        session.setDstId(dstId);
        // Runs after netId and dstId are set, since its routing check reads them.
        clearSaveFlagIfUnrouted(true, true);
    }

    @Override
    public boolean buildCommands() {
        // Cleared first so that repeated builds do not pile up packets.
        commands.clear();
        // Uses the session's ids at build time, so later changes to netId or dstId are picked up.
        CommandPacket packet = new CommandPacket(session.getNetId(), session.getDstId(),
                1905, 0, null);
        packet.getCmdModel().setRspFlag(1);
        commands.add(packet);
        return true;
    }
}
