/*
 * Holds the settings and live counters for one data session with a device: addressing ids, a list
 * of commands, packet acknowledgement, timeout and resend settings, and separate send and receive
 * progress and status. It has no logic of its own, since every method is a plain getter or setter,
 * so callers must keep related fields consistent, such as progress against total bytes. The
 * command list starts as an empty ArrayList that getCmds hands out live. setCmds replaces that
 * reference, so the list is shared with whoever passed it in.
 */
package com.fk189.fkplayer.communication.model;

import java.util.ArrayList;
import java.util.List;

public class FpgaSessionModel {
    private int version;                // 版本号
    private int id;                     // 会话id
    private int orderId;                // 顺序id
    /**
     * Defaults 255 and 65535 are the largest values of an unsigned 8-bit and an unsigned 16-bit
     * field, so both ids start at the top of their ranges until a caller sets them.
     */
    private int netId = 255;            // 网络id
    private int dstId = 65535;          // 目标id
    private int sessionType;            // 会话类型

    // 数据转化命令
    private List<FpgaCmdModel> cmds = new ArrayList<>();

    /**
     * Default 600, stored as a plain int with no unit fixed by this class.
     */
    private int cmdInterval = 600;

    // 包确认标记
    private int packetAckFlag = 1;
    /**
     * Default 500. With packetAckFlag defaulting to 1, a new session starts with acknowledgement
     * switched on.
     */
    private int packetTimeout = 500;

    // 数据包重发的标记，0代表 不重发，1代表需要重发
    private int packetResendFlag = 1;
    /**
     * Default 3, paired with packetResendFlag defaulting to 1, so resending is on by default; no
     * setter ties the count to the flag.
     */
    private int packetResendCount = 3;

    /**
     * Default 500, a separate setting from packetTimeout even though both start at the same value.
     */
    private int packetDiscardTime = 500;

    // 肯定应答的数据
    private String packetAck = "70,4,0,1,1,1,0,3,0,75";

    // 否定应答的数据
    private String packetNak = "70,4,0,1,1,0,0,2,0,75";

    private int sendSessionId; // 发送的会话id
    private int sendSessionOrder; // 发送会话的id顺序
    private String savePath; // 保存的路径
    private String saveName; // 保存的名称

    /**
     * Both send counters are long, so byte totals above Integer.MAX_VALUE fit. Nothing here keeps
     * sendProgress at or below sendTotalBytes.
     */
    private long sendTotalBytes;   // 发送总字节数
    private long sendProgress; // 发送的进度

    private int sendStatus;  // 数据发送的状态


    private  int recvSessionId; // 接收的会话id
    private int recvSessionOrder; // 接收的会话顺序

    /**
     * Receive counters mirror the send ones but are tracked separately, so one session object can
     * report both directions at once.
     */
    private long recvTotalBytes; // 接收总字节数
    private long recvProgress; // 接收的进度

    private int recvStatus;  // 数据接收的状态


    private int saveFlag;  // 存储标记, 0-代表直接覆盖处理，1-代表先查是否在控制卡中存在

    private int uartBps = 1500000;  // 串口波特率，uart才有，默认为1500000

    public int getCmdInterval() {
        return cmdInterval;
    }

    public List<FpgaCmdModel> getCmds() {
        return cmds;
    }

    public int getDstId() {
        return dstId;
    }

    public int getId() {
        return id;
    }

    public int getNetId() {
        return netId;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getPacketAck() {
        return packetAck;
    }

    public int getPacketAckFlag() {
        return packetAckFlag;
    }

    public int getPacketDiscardTime() {
        return packetDiscardTime;
    }

    public String getPacketNak() {
        return packetNak;
    }

    public int getPacketResendCount() {
        return packetResendCount;
    }

    public int getPacketResendFlag() {
        return packetResendFlag;
    }

    public int getPacketTimeout() {
        return packetTimeout;
    }

    public long getRecvProgress() {
        return recvProgress;
    }

    public int getRecvSessionId() {
        return recvSessionId;
    }

    public int getRecvSessionOrder() {
        return recvSessionOrder;
    }

    public int getRecvStatus() {
        return recvStatus;
    }

    public long getRecvTotalBytes() {
        return recvTotalBytes;
    }

    public int getSaveFlag() {
        return saveFlag;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getSendProgress() {
        return sendProgress;
    }

    public int getSendSessionId() {
        return sendSessionId;
    }

    public int getSendSessionOrder() {
        return sendSessionOrder;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public long getSendTotalBytes() {
        return sendTotalBytes;
    }

    public int getSessionType() {
        return sessionType;
    }

    public int getUartBps() {
        return uartBps;
    }

    public int getVersion() {
        return version;
    }

    public void setCmdInterval(int cmdInterval) {
        this.cmdInterval = cmdInterval;
    }

    /**
     * Stores the given reference as is; passing null makes getCmds return null instead of an empty
     * list.
     */
    public void setCmds(List<FpgaCmdModel> cmds) {
        this.cmds = cmds;
    }

    public void setDstId(int dstId) {
        this.dstId = dstId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNetId(int netId) {
        this.netId = netId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setPacketAck(String packetAck) {
        this.packetAck = packetAck;
    }

    public void setPacketAckFlag(int packetAckFlag) {
        this.packetAckFlag = packetAckFlag;
    }

    public void setPacketDiscardTime(int packetDiscardTime) {
        this.packetDiscardTime = packetDiscardTime;
    }

    public void setPacketNak(String packetNak) {
        this.packetNak = packetNak;
    }

    public void setPacketResendCount(int packetResendCount) {
        this.packetResendCount = packetResendCount;
    }

    public void setPacketResendFlag(int packetResendFlag) {
        this.packetResendFlag = packetResendFlag;
    }

    public void setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
    }

    public void setRecvProgress(long recvProgress) {
        this.recvProgress = recvProgress;
    }

    public void setRecvSessionId(int recvSessionId) {
        this.recvSessionId = recvSessionId;
    }

    public void setRecvSessionOrder(int recvSessionOrder) {
        this.recvSessionOrder = recvSessionOrder;
    }

    public void setRecvStatus(int recvStatus) {
        this.recvStatus = recvStatus;
    }

    public void setRecvTotalBytes(long recvTotalBytes) {
        this.recvTotalBytes = recvTotalBytes;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setSendProgress(long sendProgress) {
        this.sendProgress = sendProgress;
    }

    public void setSendSessionId(int sendSessionId) {
        this.sendSessionId = sendSessionId;
    }

    public void setSendSessionOrder(int sendSessionOrder) {
        this.sendSessionOrder = sendSessionOrder;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setSendTotalBytes(long sendTotalBytes) {
        this.sendTotalBytes = sendTotalBytes;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setUartBps(int uartBps) {
        this.uartBps = uartBps;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
