/*
 * Holds the inputs and result of a scan-setting task for a display. It covers color and IC types,
 * scan type and height, hub type, two int command parameters, the target size and program id, FPGA
 * options, and text to show with its font size and color. Each property has a plain getter and
 * setter, and the constructor does nothing, so values start from their field declarations. Most
 * numbers start at 0 and supportFpgaData at 1. showText starts empty, while scanParams,
 * useFpgaFile and fpgaFile start null.
 */
package com.fk189.fkplayer.communication.model;

public class TaskSmartScanModel extends TaskScheduleModel {

    private int scanCmd;

    /**
     * An int here, whereas TaskModuleModel stores its color type as a byte, so copying between the
     * two needs a conversion, and values above 127 wrap when narrowed.
     */
    private int colorType;

    private int icType;

    private int decodeIcType;

    private int scanType;

    private int scanHeight;

    private int hubType;

    private int cmdParam1;

    private int cmdParam2;

    private int width;

    private int height;

    /**
     * A long, so an id above 2147483647 is kept whole. Assigning it to an int would truncate it.
     */
    private long programId;

    private String scanParams;


    private int drawOffset;

    /**
     * The only numeric field here with a non-zero default, so a new instance reports 1 until
     * setSupportFpgaData changes it.
     */
    private int supportFpgaData = 1;

    /**
     * useFpgaFile is a String rather than a boolean and starts null like fpgaFile, so code reading
     * either must handle null.
     */
    private String useFpgaFile;

    private String fpgaFile;

    private String showText = "";

    /**
     * textFontSize, textColor and drawOffset all start at 0, and no range is checked on them.
     */
    private int textFontSize = 0; 

    private int textColor = 0; 

    /**
     * Defaults to 0, and the setter stores any int without checks.
     */
    private int fpgaResult = 0;


    /**
     * All starting state comes from the field declarations, so any work added here would change
     * every new instance.
     */
    public TaskSmartScanModel(){
        
    }

    public int getScanCmd() {
        return scanCmd;
    }

    public void setScanCmd(int scanCmd) {
        this.scanCmd = scanCmd;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getIcType() {
        return icType;
    }

    public void setIcType(int icType) {
        this.icType = icType;
    }

    public int getDecodeIcType() {
        return decodeIcType;
    }

    public void setDecodeIcType(int decodeIcType) {
        this.decodeIcType = decodeIcType;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public int getHubType() {
        return hubType;
    }

    public void setHubType(int hubType) {
        this.hubType = hubType;
    }

    public int getCmdParam1() {
        return cmdParam1;
    }

    public void setCmdParam1(int cmdParam1) {
        this.cmdParam1 = cmdParam1;
    }


    public int getCmdParam2() {
        return cmdParam2;
    }

    public void setCmdParam2(int cmdParam2) {
        this.cmdParam2 = cmdParam2;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public int getDrawOffset() {
        return drawOffset;
    }

    public void setDrawOffset(int drawOffset) {
        this.drawOffset = drawOffset;
    }

    public String getScanParams() {
        return scanParams;
    }

    public void setScanParams(String scanParams) {
        this.scanParams = scanParams;
    }


    public int getSupportFpgaData() {
        return supportFpgaData;
    }

    public void setSupportFpgaData(int supportFpgaData) {
        this.supportFpgaData = supportFpgaData;
    }


    public String getUseFpgaFile() {
        return useFpgaFile;
    }

    public void setUseFpgaFile(String useFpgaFile) {
        this.useFpgaFile = useFpgaFile;
    }

    public String getFpgaFile() {
        return fpgaFile;
    }

    public void setFpgaFile(String fpgaFile) {
        this.fpgaFile = fpgaFile;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public int getScanHeight() {
        return scanHeight;
    }

    public void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public void setTextFontSize(int textFontSize) {
        this.textFontSize = textFontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getFpgaResult() {
        return fpgaResult;
    }

    public void setFpgaResult(int fpgaResult) {
        this.fpgaResult = fpgaResult;
    }
}
