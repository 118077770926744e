/*
 * Describes a controller card: its identity, single and cluster resolution limits, storage sizes,
 * eight sensor flags and output capabilities. Most fields are plain accessors seeded by the
 * constructor. The BaseModel spare slots also carry packed data: setDummy0 parses a comma list
 * into four output fields, and setDummy1 and setDummy2 copy their text into videoSupport and
 * extendInterface. The link runs one way only, so the typed setters never rewrite the dummy
 * strings, and getDummy0 to getDummy2 can fall out of step after them.
 */
package com.fk189.fkplayer.model;

import app.util.StringUtils;

public class CardModel extends BaseModel {
    private int canUsedEMMC;
    private int cardID;
    private String cardName;
    private byte cardType;
    private int clusterHeight;
    private int clusterMaxHeight;
    private int clusterMaxWidth;
    private int clusterWidth;
    private int displayOut;
    private int dualMode;
    private String extendInterface;
    private String fpgaInfo;
    private int lcdMode;
    private int maxEMMC;
    private int memoryDDR3;
    private int orderNo;
    private boolean sensor0;
    private boolean sensor1;
    private boolean sensor2;
    private boolean sensor3;
    private boolean sensor4;
    private boolean sensor5;
    private boolean sensor6;
    private boolean sensor7;
    private String serial;
    private int singleHeight;
    private int singleMaxHeight;
    private int singleMaxTotalDot;
    private int singleMaxWidth;
    private int singleWidth;
    private int supportHdmiIn;
    private byte t75;
    private boolean tempHumidity;
    private String unsupportMime;
    private int version;
    private String videoSupport;

    /**
     * Defaults describe one card profile: single size 384×256 up to 1024×512, cluster 1024×512 up
     * to 4096×4096, all sensors off and every storage size 0.
     */
    public CardModel() {
        cardID = 3;
        cardName = "FK-A41";
        version = 0;
        serial = "A";
        singleWidth = 384;
        singleHeight = 256;
        singleMaxWidth = 1024;
        singleMaxHeight = 512;
        clusterWidth = 1024;
        clusterHeight = 512;
        clusterMaxWidth = 4096;
        clusterMaxHeight = 4096;
        maxEMMC = 0;
        canUsedEMMC = 0;
        memoryDDR3 = 0;
        sensor0 = false;
        sensor1 = false;
        sensor2 = false;
        sensor3 = false;
        sensor4 = false;
        sensor5 = false;
        sensor6 = false;
        sensor7 = false;
        cardType = 3;
        // Kept as its own limit; nothing here derives it from the width or height fields, so
        // changing those leaves it as it is.
        singleMaxTotalDot = 196608;
        fpgaInfo = "";
        unsupportMime = "";
        orderNo = 0;
        t75 = 0;
        // These four defaults remain in place when dummy0 is null, empty or has fewer items than
        // fields.
        displayOut = 1;
        dualMode = 0;
        lcdMode = 0;
        supportHdmiIn = 0;
        videoSupport = "";
        extendInterface = "";
        tempHumidity = false;
    }

    public int getCanUsedEMMC() {
        return canUsedEMMC;
    }

    public int getCardID() {
        return cardID;
    }

    public String getCardName() {
        return cardName;
    }

    public byte getCardType() {
        return cardType;
    }

    public int getClusterHeight() {
        return clusterHeight;
    }

    public int getClusterMaxHeight() {
        return clusterMaxHeight;
    }

    public int getClusterMaxWidth() {
        return clusterMaxWidth;
    }

    public int getClusterWidth() {
        return clusterWidth;
    }

    /**
     * Can hold the first item of the last non-empty string passed to setDummy0.
     */
    public int getDisplayOut() {
        return displayOut;
    }

    public int getDualMode() {
        return dualMode;
    }

    public String getExtendInterface() {
        return extendInterface;
    }

    public String getFpgaInfo() {
        return fpgaInfo;
    }

    public int getLcdMode() {
        return lcdMode;
    }

    public int getMaxEMMC() {
        return maxEMMC;
    }

    public int getMemoryDDR3() {
        return memoryDDR3;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public boolean getSensor0() {
        return sensor0;
    }

    public boolean getSensor1() {
        return sensor1;
    }

    public boolean getSensor2() {
        return sensor2;
    }

    public boolean getSensor3() {
        return sensor3;
    }

    public boolean getSensor4() {
        return sensor4;
    }

    public boolean getSensor5() {
        return sensor5;
    }

    public boolean getSensor6() {
        return sensor6;
    }

    public boolean getSensor7() {
        return sensor7;
    }

    public String getSerial() {
        return serial;
    }

    public int getSingleHeight() {
        return singleHeight;
    }

    public int getSingleMaxHeight() {
        return singleMaxHeight;
    }

    public int getSingleMaxTotalDot() {
        return singleMaxTotalDot;
    }

    public int getSingleMaxWidth() {
        return singleMaxWidth;
    }

    public int getSingleWidth() {
        return singleWidth;
    }

    public int getSupportHdmiIn() {
        return supportHdmiIn;
    }

    public byte getT75() {
        return t75;
    }

    public boolean getTempHumidity() {
        return tempHumidity;
    }

    public String getUnsupportMime() {
        return unsupportMime;
    }

    public int getVersion() {
        return version;
    }

    public String getVideoSupport() {
        return videoSupport;
    }

    public void setCanUsedEMMC(int canUsedEMMC) {
        this.canUsedEMMC = canUsedEMMC;
    }

    public void setCardID(int cardID) {
        this.cardID = cardID;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public void setClusterHeight(int clusterHeight) {
        this.clusterHeight = clusterHeight;
    }

    public void setClusterMaxHeight(int clusterMaxHeight) {
        this.clusterMaxHeight = clusterMaxHeight;
    }

    public void setClusterMaxWidth(int clusterMaxWidth) {
        this.clusterMaxWidth = clusterMaxWidth;
    }

    public void setClusterWidth(int clusterWidth) {
        this.clusterWidth = clusterWidth;
    }

    public void setDisplayOut(int displayOut) {
        this.displayOut = displayOut;
    }

    public void setDualMode(int dualMode) {
        this.dualMode = dualMode;
    }

    /**
     * Stores the raw string first, then splits it on commas and parses each item present with
     * Integer.parseInt, in the order displayOut, dualMode, lcdMode, supportHdmiIn. For example,
     * "2,1" sets displayOut to 2 and dualMode to 1 and leaves lcdMode and supportHdmiIn as they
     * were. Items past the fourth are ignored.
     */
    @Override
    public void setDummy0(String value) {
        super.setDummy0(value);
        if (!StringUtils.isNullOrEmpty(value)) {
            String[] dataDummy = value.split(",");
            // parseInt does not trim, so " 1" or an empty middle item as in "2,,1" throws
            // NumberFormatException; by then the raw string is stored and fields parsed before the
            // bad item keep their new values. split drops trailing empties, so "2,," has length 1.
            if (dataDummy.length > 0)
                this.displayOut = Integer.parseInt(dataDummy[0]);
            if (dataDummy.length > 1)
                this.dualMode = Integer.parseInt(dataDummy[1]);
            if (dataDummy.length > 2)
                this.lcdMode = Integer.parseInt(dataDummy[2]);
            if (dataDummy.length > 3)
                this.supportHdmiIn = Integer.parseInt(dataDummy[3]);
        }
    }

    /**
     * Copies the raw value, null included, into videoSupport, so both getters agree after this
     * call.
     */
    @Override
    public void setDummy1(String value) {
        super.setDummy1(value);
        this.videoSupport = value;
    }

    /**
     * Same copying as setDummy1, here into extendInterface.
     */
    @Override
    public void setDummy2(String value) {
        super.setDummy2(value);
        this.extendInterface = value;
    }

    /**
     * Leaves dummy2 as it is, so getDummy2 keeps the last value set through setDummy2.
     */
    public void setExtendInterface(String extendInterface) {
        this.extendInterface = extendInterface;
    }

    public void setFpgaInfo(String fpgaInfo) {
        this.fpgaInfo = fpgaInfo;
    }

    public void setLcdMode(int lcdMode) {
        this.lcdMode = lcdMode;
    }

    public void setMaxEMMC(int maxEMMC) {
        this.maxEMMC = maxEMMC;
    }

    public void setMemoryDDR3(int memoryDDR3) {
        this.memoryDDR3 = memoryDDR3;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Each of the eight sensor flags is independent and defaults to false.
     */
    public void setSensor0(boolean sensor0) {
        this.sensor0 = sensor0;
    }

    public void setSensor1(boolean sensor1) {
        this.sensor1 = sensor1;
    }

    public void setSensor2(boolean sensor2) {
        this.sensor2 = sensor2;
    }

    public void setSensor3(boolean sensor3) {
        this.sensor3 = sensor3;
    }

    public void setSensor4(boolean sensor4) {
        this.sensor4 = sensor4;
    }

    public void setSensor5(boolean sensor5) {
        this.sensor5 = sensor5;
    }

    public void setSensor6(boolean sensor6) {
        this.sensor6 = sensor6;
    }

    public void setSensor7(boolean sensor7) {
        this.sensor7 = sensor7;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setSingleHeight(int singleHeight) {
        this.singleHeight = singleHeight;
    }

    public void setSingleMaxHeight(int singleMaxHeight) {
        this.singleMaxHeight = singleMaxHeight;
    }

    public void setSingleMaxTotalDot(int singleMaxTotalDot) {
        this.singleMaxTotalDot = singleMaxTotalDot;
    }

    public void setSingleMaxWidth(int singleMaxWidth) {
        this.singleMaxWidth = singleMaxWidth;
    }

    public void setSingleWidth(int singleWidth) {
        this.singleWidth = singleWidth;
    }

    /**
     * Like the setters of the other three fields parsed from dummy0, this leaves dummy0 unchanged,
     * so the two can disagree.
     */
    public void setSupportHdmiIn(int supportHdmiIn) {
        this.supportHdmiIn = supportHdmiIn;
    }

    public void setT75(byte t75) {
        this.t75 = t75;
    }

    public void setTempHumidity(boolean tempHumidity) {
        this.tempHumidity = tempHumidity;
    }

    public void setUnsupportMime(String unsupportMime) {
        this.unsupportMime = unsupportMime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Leaves dummy1 as it is; only setDummy1 keeps the two in step.
     */
    public void setVideoSupport(String videoSupport) {
        this.videoSupport = videoSupport;
    }
}
