/*
 * Reads a device's connect setting JSON once with Gson and answers questions about its entries by
 * index: their count, and whether an entry has a region to send. It always holds one current
 * ConnectSettingSession. That session starts on DEFAULT_TARGET and is rebuilt each time select or
 * setTargetNetId picks a net port. Callers pick an entry, may change the save flag on
 * getCurrentSession(), and then call buildSession to get the built model. The many same-result
 * methods are aliases of getCount, getFlag, select, getCurrentSession and buildSession.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.model.FpgaSessionModel;
import com.fk189.fkplayer.model.ConnectModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.google.gson.Gson;

import app.util.StringUtils;

/**
 * Walks the entries of a device's connect setting JSON. Entry 0 is the whole screen; entries 1..
 * are the net ports. select(i) makes the current session the ConnectSettingSession that sends
 * entry i's region to its net port.
 */
public class ConnectSettingParser {
    /**
     * Kept so that every later session is built from the same JSON text as the first one.
     */
    private String json;
    /**
     * Stays null when the JSON is null, empty or fails to parse, and every index method then acts
     * as if there were zero entries.
     */
    private ConnectSettingModel model = null;
    /**
     * Set in the constructor and only ever replaced, never cleared, so later calls can always read
     * its session.
     */
    private ConnectSettingSession current;

    public ConnectSettingParser(String json) {
        this.json = json;
        if (!StringUtils.isNullOrEmpty(json)) {
            try {
                // A parse failure is caught below and only printed, so a bad JSON gives a parser
                // with no entries instead of a thrown exception.
                model = new Gson().fromJson(json, ConnectSettingModel.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The first session has save flag 0 and the default target, and its last argument is the
        // entry count minus one, which is -1 when there are no entries.
        current = new ConnectSettingSession(json, 0, DEFAULT_TARGET, getCount() - 1);
    }

    private static final int DEFAULT_TARGET = 0xFF;

    public int getCount() {
        // Null-safe on both the model and its list, so an absent "connect list" counts as 0.
        return (model == null || model.getConnectList() == null) ? 0 : model.getConnectList().size();
    }

    public int getConnectCount() {
        return getCount();
    }

    private ConnectModel entry(int i) {
        // Returns null for a negative index or one past the end, and callers treat that as "no
        // entry".
        return (i >= 0 && i < getCount()) ? model.getConnectList().get(i) : null;
    }

    /** 1 when entry i has a region to send, else 0. */
    public int getFlag(int i) {
        ConnectModel c = entry(i);
        // An entry needs both a positive width and a positive height; for example width 64 with
        // height 0 gives 0, and so does a missing entry.
        return (c != null && c.getControlWidth() > 0 && c.getControlHeight() > 0) ? 1 : 0;
    }

    public int isConnectEnabled(int i) {
        return getFlag(i);
    }

    public int getConnectFlag(int i) {
        return getFlag(i);
    }

    public int isEnabled(int i) {
        return getFlag(i);
    }

    /** Selects entry i; the new session keeps the save flag the current one has. */
    public void select(int i) {
        ConnectModel c = entry(i);
        // When there is no entry i, the index itself is used as the net id; with 3 entries,
        // select(5) targets net 5.
        setTargetNetId(c != null ? c.getNetId() : i);
    }

    public void selectConnect(int i) {
        select(i);
    }

    /** The session goes to the given net port; the save flag of the current session is kept. */
    public void setTargetNetId(int netId) {
        // The flag is read before current is replaced, so a value set through
        // getCurrentSession().setSaveFlag survives the switch to another port.
        int saveFlag = current.getSession().getSaveFlag();
        current = new ConnectSettingSession(json, saveFlag, netId, getCount() - 1);
    }

    /** The current session's model (its save flag can be changed before a snapshot). */
    public FpgaSessionModel getCurrentSession() {
        // Returns the live model of the current session, so changes made to it affect the next
        // buildSession until select or setTargetNetId replaces the session.
        return current.getSession();
    }

    public FpgaSessionModel currentSession() {
        return getCurrentSession();
    }

    public FpgaSessionModel getSessionModel() {
        return getCurrentSession();
    }

    public FpgaSessionModel getSession() {
        return getCurrentSession();
    }

    /** Builds the current session's commands and returns its model (null if nothing to send). */
    public FpgaSessionModel buildSession() {
        // Builds from whichever session was selected last; before any select this is the
        // default-target session made in the constructor.
        return current.buildSession();
    }

    public FpgaSessionModel snapshotSession() {
        return buildSession();
    }

    public FpgaSessionModel getSelected() {
        return buildSession();
    }

    public FpgaSessionModel buildSessionModel() {
        return buildSession();
    }

    public FpgaSessionModel getSessionData() {
        return buildSession();
    }
}
