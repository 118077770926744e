/*
 * Builds a one-packet session (id 18, order 19) aimed at the ids held in ConnectSettingChecker;
 * its packet has type 1907, no payload and its response flag set.
 */
package app.commu.task;

public class AckSession extends SessionTask {
    public AckSession() {
        session.setId(18);
        session.setOrderId(19);
        session.setNetId(ConnectSettingChecker.netId);
        session.setDstId(ConnectSettingChecker.dstId);
        // Runs after the ids are set, because the check reads them.
        clearSaveFlagIfUnrouted(true, true);
    }

    @Override
    public boolean buildCommands() {
        CommandPacket packet = new CommandPacket(session.getNetId(), session.getDstId(),
                1907, 0, null);
        packet.getCmdModel().setRspFlag(1);

        commands.clear();
        commands.add(packet);

        return true;
    }
}
