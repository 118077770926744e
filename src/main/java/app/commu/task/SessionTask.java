/*
 * Base for outgoing sessions. A subclass sets session fields in its constructor, and buildCommands
 * fills commands with CommandPacket objects. buildSession then turns those packets into command
 * models and stamps the version, send id and total byte count on the session. hasRoute and
 * clearSaveFlagIfUnrouted use the net and destination ids to decide whether the save flag is kept,
 * and copySession duplicates a session model.
 */
package app.commu.task;

import android.os.SystemClock;

import com.fk189.fkplayer.communication.model.FpgaCmdModel;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;

import java.util.ArrayList;
import java.util.List;

public abstract class SessionTask {
    protected FpgaSessionModel session;
    /**
     * A raw list; getTotalBytes and buildSession cast every element to CommandPacket.
     */
    protected List commands = null;

    // True only when no requested route carries a usable id
    public boolean hasRoute(boolean routeAfterStarted, boolean routeAfterFinished) {
        // With no session the check passes, and clearSaveFlagIfUnrouted returns early in that case
        // too.
        if (session == null)
            return true;

        boolean hasNetNum = false;
        boolean hasDstNum = false;

        // Passing false for a side counts that side as passed. For example, with both true, net 3
        // and destination 0, hasNetNum stays false, so the method returns false and
        // clearSaveFlagIfUnrouted sets the save flag to 0; net 255 with destination 65535 returns
        // true and keeps the flag.
        if (!routeAfterStarted || (session.getNetId() == 0) || (session.getNetId() == 255))
            hasNetNum = true;

        if (!routeAfterFinished || (session.getDstId() == 0) || (session.getDstId() == 65535))
            hasDstNum = true;

        return hasNetNum && hasDstNum;
    }

    /**
     * Subclass constructors call this after setting the ids, since the check reads them.
     */
    public void clearSaveFlagIfUnrouted(boolean routeAfterStarted, boolean routeAfterFinished) {
        if (session == null)
            return;

        if (!hasRoute(routeAfterStarted, routeAfterFinished)) {
            if (session.getSaveFlag() != 0)
                session.setSaveFlag(0);
        }
    }

    public SessionTask() {
        session = new FpgaSessionModel();
        commands = new ArrayList();
    }

    public static FpgaSessionModel copySession(FpgaSessionModel session) {
        FpgaSessionModel result = new FpgaSessionModel();
        // A Gson round trip builds new objects from the JSON; if it throws, the fields are instead
        // copied one by one through the setters below.
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String json = gson.toJson(session, FpgaSessionModel.class);
            result = gson.fromJson(json, FpgaSessionModel.class);
        } catch (Exception ex) {
            result.setVersion(session.getVersion());
            result.setSessionType(session.getSessionType());
            result.setId(session.getId());
            result.setOrderId(session.getOrderId());
            result.setCmdInterval(session.getCmdInterval());
            result.setSaveFlag(session.getSaveFlag());
            result.setSendSessionId(session.getSendSessionId());
            result.setSendSessionOrder(session.getSendSessionOrder());
            result.setSendStatus(session.getSendStatus());
            result.setRecvSessionId(session.getRecvSessionId());
            result.setRecvSessionOrder(session.getRecvSessionOrder());
            result.setRecvTotalBytes(session.getRecvTotalBytes());
            result.setRecvStatus(session.getRecvStatus());
            result.setNetId(session.getNetId());
            result.setDstId(session.getDstId());
            result.setCmds(session.getCmds());
            result.setSendProgress(session.getSendProgress());
            result.setRecvProgress(session.getRecvProgress());
            result.setSaveName(session.getSaveName());
            result.setSavePath(session.getSavePath());
            result.setPacketAckFlag(session.getPacketAckFlag());
            result.setPacketTimeout(session.getPacketTimeout());
            result.setPacketResendFlag(session.getPacketResendFlag());
            result.setPacketResendCount(session.getPacketResendCount());
            result.setPacketDiscardTime(session.getPacketDiscardTime());
            result.setPacketAck(session.getPacketAck());
            result.setPacketNak(session.getPacketNak());
            result.setUartBps(session.getUartBps());
        }

        return result;
    }

    public long getTotalBytes() {
        long result = 0;

        try {
            // An element that is not a CommandPacket throws ClassCastException, which is caught,
            // and the sum gathered so far is returned.
            for (Object object : commands) {
                CommandPacket cmd = (CommandPacket) object;
                if (cmd != null)
                    result += cmd.getByteCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public abstract boolean buildCommands();

    public FpgaSessionModel getSession() {
        return session;
    }

    public FpgaSessionModel buildSession() {

        // Commands must exist before they are converted and counted, so a failed build returns
        // null and leaves the session's command models untouched.
        if (!buildCommands())
            return null;

        List<FpgaCmdModel> cmdsModel = new ArrayList<FpgaCmdModel>();

        for (int i = 0; i < commands.size(); i++)
            cmdsModel.add(((CommandPacket) commands.get(i)).buildCmdModel());

        session.setVersion(65537);
        // Casting to int keeps the low 32 bits of the elapsed milliseconds as the send id.
        session.setSendSessionId((int) SystemClock.elapsedRealtime());
        session.setCmds(cmdsModel);
        // Counted from commands, not from the models just built.
        session.setSendTotalBytes(getTotalBytes());

        return session;
    }
}
