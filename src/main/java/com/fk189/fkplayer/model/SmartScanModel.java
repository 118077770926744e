/*
 * Carries the parameters of one smart scan setup as a serializable bean: chip and hub types, scan
 * command and type, module size, two command parameters, decoding and colour types, an int
 * parameter array, a draw offset, a program ID and a file name. Each accessor reads or writes one
 * field, except setParams, which copies its input.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class SmartScanModel implements Serializable {
    private int icType;
    private int hubType;
    private int scanCmd;
    private int scanType;
    private int scanHeight;
    private int width;
    private int height;
    private int cmdParam1;
    private int cmdParam2;
    private int decodeIcType;
    private int colorType;
    /**
     * Stays null until setParams runs. getParams returns this internal array itself, so changes a
     * caller makes to the returned array show up here.
     */
    private int[] params;

    /**
     * drawOffset is the only field given an explicit start value. The other ints start at Java's
     * 0, and fpgaFile starts at null.
     */
    private int drawOffset = 0;
    private int programId;
    private String fpgaFile;

    public int getCmdParam1() {
        return cmdParam1;
    }

    public int getCmdParam2() {
        return cmdParam2;
    }

    public int getColorType() {
        return colorType;
    }

    public int getDecodeIcType() {
        return decodeIcType;
    }

    public int getDrawOffset() {
        return drawOffset;
    }

    public String getFpgaFile() {
        return fpgaFile;
    }

    public int getHeight() {
        return height;
    }

    public int getHubType() {
        return hubType;
    }

    public int getIcType() {
        return icType;
    }

    public int[] getParams() {
        return params;
    }

    public int getProgramId() {
        return programId;
    }

    public int getScanCmd() {
        return scanCmd;
    }

    public int getScanHeight() {
        return scanHeight;
    }

    public int getScanType() {
        return scanType;
    }

    public int getWidth() {
        return width;
    }

    public void setCmdParam1(int cmdParam1) {
        this.cmdParam1 = cmdParam1;
    }

    public void setCmdParam2(int cmdParam2) {
        this.cmdParam2 = cmdParam2;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setDecodeIcType(int decodeIcType) {
        this.decodeIcType = decodeIcType;
    }

    public void setDrawOffset(int drawOffset) {
        this.drawOffset = drawOffset;
    }

    public void setFpgaFile(String fpgaFile) {
        this.fpgaFile = fpgaFile;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHubType(int hubType) {
        this.hubType = hubType;
    }

    public void setIcType(int icType) {
        this.icType = icType;
    }

    public void setParams(int[] newParams) {
        // A fresh array is allocated and filled element by element, so later changes to the
        // caller's array do not reach this object. For example, passing {3,5} and then setting the
        // caller's [0] to 9 leaves params[0] at 3. A null argument throws NullPointerException at
        // newParams.length, and an empty array yields an empty, non-null params.
        params = new int[newParams.length];
        for (int i = 0; i < newParams.length; ++i) {
            params[i] = newParams[i];
        }
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setScanCmd(int scanCmd) {
        this.scanCmd = scanCmd;
    }

    public void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
