/*
 * Holds one card's reported status: card and device numbers, hardware, software and program
 * versions, card type and its display name, sent and error frame counts, run time, temperature and
 * humidity, plus a selection flag. Every member is a plain getter and setter with no checks or
 * derived values.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class RecvCardModel implements Serializable {
    /**
     * Numeric fields default to 0 and isSelected to false; cardTypeName starts as an empty string,
     * not null.
     */
    private int cardNo;
    private boolean isSelected = false;     //是否选中
    private int netNo;              //设备号
    private int hardVer;            //硬件版本
    private int softVer;            //软件版本
    private int programVer;         //程序版本
    private int cardType;           //功能卡类型
    /**
     * The two frame counts are longs, unlike the int fields around them, so they can exceed
     * Integer.MAX_VALUE; no ratio between them is computed here.
     */
    private long pktCnt;            //发送帧数
    private long errPktCnt;         //出错帧数
    private int runTime;            //运行时间
    private int tempe;              //卡上温度
    private int hum;                //湿度信息

    private String cardTypeName = "";    //功能卡类型名称

    public int getCardNo() {
        return cardNo;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCardTypeName(){ return cardTypeName; }

    public long getErrPktCnt() {
        return errPktCnt;
    }

    public int getHardVer() {
        return hardVer;
    }

    public int getHum() {
        return hum;
    }

    public int getNetNo() {
        return netNo;
    }

    public long getPktCnt() {
        return pktCnt;
    }

    public int getProgramVer() {
        return programVer;
    }

    public int getRunTime() {
        return runTime;
    }

    /**
     * Reads the isSelected field, though the accessor pair is named getSelected and setSelected.
     */
    public boolean getSelected() {
        return isSelected;
    }

    public int getSoftVer() {
        return softVer;
    }

    public int getTempe() {
        return tempe;
    }

    public void setCardNo(int cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Stores the name as given; it is not derived from cardType, so the two can disagree.
     */
    public void setCardTypeName(String name){
        this.cardTypeName = name;
    }

    public void setErrPktCnt(long errPktCnt) {
        this.errPktCnt = errPktCnt;
    }

    public void setHardVer(int hardVer) {
        this.hardVer = hardVer;
    }

    public void setHum(int hum) {
        this.hum = hum;
    }

    public void setNetNo(int netNo) {
        this.netNo = netNo;
    }

    public void setPktCnt(long pktCnt) {
        this.pktCnt = pktCnt;
    }

    public void setProgramVer(int programVer) {
        this.programVer = programVer;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSoftVer(int softVer) {
        this.softVer = softVer;
    }

    public void setTempe(int tempe) {
        this.tempe = tempe;
    }
}
