/*
 * Wraps one command and keeps a single FpgaCmdModel in step with it. The constructor fills the
 * model at once. buildCmdModel writes only the addressing, type and encoded frame, so other model
 * settings survive a rebuild.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.model.FpgaCmdModel;

/**
 * One FPGA command of a session: net id, destination id, command type, parameter and body. Its
 * model carries the encoded CommandFrame as decimal CSV in cmdData.
 */
public class CommandPacket {
    protected int netId;
    protected int dstId;
    protected int cmdType;
    protected int param;
    protected byte[] data;
    private FpgaCmdModel cmdModel = new FpgaCmdModel();

    public CommandPacket(int netId, int dstId, int cmdType, int param, byte[] data) {
        this.netId = netId;
        this.dstId = dstId;
        this.cmdType = cmdType;
        this.param = param;
        // The array is stored, not copied, so later changes to it reach the next buildCmdModel.
        this.data = data;
        buildCmdModel();
    }

    /** The model this packet fills; changes made to it (rspFlag, intervals) are kept. */
    public FpgaCmdModel getCmdModel() {
        return cmdModel;
    }

    public FpgaCmdModel buildCmdModel() {
        cmdModel.setNetId(netId);
        cmdModel.setDstId(dstId);
        cmdModel.setCmdType(cmdType);
        cmdModel.setCmdData(new CommandFrame(netId, dstId, cmdType, param, data).toCsv());
        return cmdModel;
    }

    /** Body bytes this command carries (the 36 padding bytes when it has none). */
    public long getByteCount() {
        // Example: no body or a 10-byte body gives 36; a 100-byte body gives 100.
        return (data == null || data.length == 0) ? 36 : Math.max(36, data.length);
    }
}
