/*
 * Plain holder for one command's target, type, code, data, response fields and three timing
 * values, and nothing here sends or interprets it.
 */
package com.fk189.fkplayer.communication.model;

public class FpgaCmdModel {
    /**
     * The int fields that are not set below stay 0, and cmdData stays null, until their setters
     * run.
     */
    private int dstId;
    private int cmdType;
    private int cmd;
    private int netId;
    private String cmdData;
    private int rspFlag;
    private int cmdRsp;
    private int sendInterval;
    private int recvInterval;
    private int rspTimeout;

    public FpgaCmdModel()
    {
        // Only these three fields get non-zero defaults: 300, 10 and 600.
        sendInterval = 300;
        recvInterval = 10;
        rspTimeout = 600;
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * This returns null if setCmdData was never called.
     */
    public String getCmdData() {
        return cmdData;
    }

    public int getCmdRsp() {
        return cmdRsp;
    }

    public int getCmdType() {
        return cmdType;
    }

    public int getDstId() {
        return dstId;
    }

    public int getNetId() {
        return netId;
    }

    public int getRecvInterval() {
        return recvInterval;
    }

    public int getRspFlag() {
        return rspFlag;
    }

    public int getRspTimeout() {
        return rspTimeout;
    }

    public int getSendInterval() {
        return sendInterval;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    /**
     * The string reference is stored as given, and null is accepted.
     */
    public void setCmdData(String cmdData) {
        this.cmdData = cmdData;
    }

    public void setCmdRsp(int cmdRsp) {
        this.cmdRsp = cmdRsp;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public void setDstId(int dstId) {
        this.dstId = dstId;
    }

    public void setNetId(int netId) {
        this.netId = netId;
    }

    /**
     * No setter checks its input, so zero or negative intervals and timeouts are stored as given.
     */
    public void setRecvInterval(int recvInterval) {
        this.recvInterval = recvInterval;
    }

    public void setRspFlag(int rspFlag) {
        this.rspFlag = rspFlag;
    }

    /**
     * Any int replaces the 600 default here.
     */
    public void setRspTimeout(int rspTimeout) {
        this.rspTimeout = rspTimeout;
    }

    public void setSendInterval(int sendInterval) {
        this.sendInterval = sendInterval;
    }
}
