/*
 * Holds the settings of one display controller as a mutable bean: identity and selection flags,
 * panel size and timing, color and gamma correction, four-slot power and brightness schedules,
 * Wi-Fi and wired network parameters, and assorted output options. The fields are private and
 * exposed through one-line getters and setters that pass values straight through. No method reads
 * one field to compute another, so related values stay in step only if callers write each one.
 * Examples are the three width and height pairs, and the Wi-Fi fixed and set groups. No setter
 * checks range, sign or null, and no call order is required.
 */
package com.fk189.fkplayer.model;

/**
 * Declares no constructor, so a new instance takes its starting values only from the field
 * initializers below. Fields without an initializer start at zero, or null for the two strings
 * that have none.
 */
public class DeviceModel extends BaseModel {
    private static final int GammaTabSize = 256;

    /**
     * Starts with a nonempty code while deviceID starts empty, so a fresh model has a company
     * value but no device identity until setDeviceID is called.
     */
    private String companyID = "10000";
    private String deviceID = "";      // 设备ID
    /**
     * Both flags start false and change only through their setters. The class never clears them
     * itself, so a caller that sets one is also responsible for resetting it.
     */
    private boolean selected = false;
    private boolean reCreate = false;

    private String deviceName = "";
    private String deviceAddr = "";
    /**
     * Integer codes such as this one are stored exactly as given. Nothing here maps them to names
     * or limits their range, so any value an int can hold is accepted.
     */
    private int cardID = 3;
    /**
     * Held as a byte, so only -128 to 127 fit. A caller passing an int must cast, and a cast of
     * 200 stores -56.
     */
    private byte colorType = 4;
    // 显示屏的宽度和高度
    private int width = 256;
    /**
     * Width and height both start at 256, while the controller pair starts at 1024 by 512 and the
     * UI pair likewise. The three pairs are separate fields, and setting one never changes
     * another.
     */
    private int height = 256;
    /**
     * These timing and level values start at fixed defaults, for example refreshRate 240 and
     * refreshMultiple 2. No method combines them, so any derived figure has to be computed by the
     * caller.
     */
    private int grayLevel = 8;
    private int displayMode = 0;
    private int refreshRate = 240;
    private int refreshMultiple = 2;
    private int clockFreq = 6;
    private int brightnessMode = 0;
    private int brightness = 16;
    private int gammaCorrection = 220;      // 亮度矫正
    /**
     * The three channel corrections start equal at 100, so a fresh model holds the same value for
     * red, green and blue until one of their setters runs.
     */
    private int redCorrection = 100;
    private int blueCorrection = 100;
    private int greenCorrection = 100;
    /**
     * Each use...Tab flag pairs with the matching ...Table string further down. Both start false
     * and empty, and their setters are independent, so a flag can be true while its table string
     * is still empty.
     */
    private boolean useGammaTab = false;
    private boolean useRedCorrectionTab = false;
    private boolean useBlueCorrectionTab = false;
    private boolean useGreenCorrectionTab = false;
    private boolean useDotCorrectionTab = false;
    /**
     * The two polarity flags start opposite, oEPolarity false and dataPolarity true, so copying
     * one default onto the other would invert a setting.
     */
    private boolean oEPolarity = false;
    private boolean dataPolarity = true;
    /**
     * Another byte-sized code starting at 0, with the same -128 to 127 limit as colorType.
     */
    private byte currentType = 0;
    /**
     * Has no initializer, so it starts at 0 like outputCount below.
     */
    private int outputDirection;
    private int recvCardType = 0;
    /**
     * A nonempty default string, unlike most string settings here, which start empty.
     */
    private String moduleID = "100001";
    /**
     * The correction tables are kept as opaque strings. Nothing in this class parses them or
     * checks their length or format.
     */
    private String gammaTable = "";
    private String redCorrectionTable = "";
    private String blueCorrectionTable = "";
    private String greenCorrectionTable = "";
    private String dotCorrectionTable = "";
    /**
     * Has no initializer, so getOutputExchange returns null on a fresh instance, whereas most
     * other string settings start as an empty string. Code calling methods on the result must
     * allow for null.
     */
    private String outputExchange;
    private int outputCount;                // 输出的组数量

    // Power
    private boolean powerSelectMode = false;
    /**
     * Starts true while every power schedule flag starts false, so a fresh model reports power on
     * with no timed slot enabled.
     */
    private boolean powerStatus = true;
    private boolean powerTimeSelect = false;
    /**
     * The schedule is four fixed slots, each a select flag with an on and an off time, all
     * starting at false and 0. The fields are independent, so nothing keeps an on time before its
     * off time or stops two slots from overlapping.
     */
    private boolean powerTimeSelect1 = false;
    private int powerTimeOn1 = 0;
    private int powerTimeOff1 = 0;
    private boolean powerTimeSelect2 = false;
    private int powerTimeOn2 = 0;
    private int powerTimeOff2 = 0;
    private boolean powerTimeSelect3 = false;
    private int powerTimeOn3 = 0;
    private int powerTimeOff3 = 0;
    private boolean powerTimeSelect4 = false;
    private int powerTimeOn4 = 0;
    private int powerTimeOff4 = 0;

    // Light
    private boolean lightSelectMode = false;
    /**
     * Brightness values here are bytes starting at 100. Since a byte tops out at 127, a caller
     * casting an int of 128 would store -128.
     */
    private byte lightMenuValue = 100;
    /**
     * Four light slots mirror the power slots: a select flag, a time and a byte value each, all
     * set independently with no ordering or overlap check between slots.
     */
    private boolean lightSelect1 = false;
    private int lightTimeValue1 = 0;
    private byte lightValue1 = 100;
    private boolean lightSelect2 = false;
    private int lightTimeValue2 = 0;
    private byte lightValue2 = 100;
    private boolean lightSelect3 = false;
    private int lightTimeValue3 = 0;
    private byte lightValue3 = 100;
    private boolean lightSelect4 = false;
    private int lightTimeValue4 = 0;
    private byte lightValue4 = 100;

    // WiFi
    private String wiFiCardMac = "";
    private String wiFiCardPwd = "88888888";
    private String wiFiCardWiFiName = "";
    /**
     * A byte code starting at 0. Only the raw value is stored, and the class attaches no meaning
     * to it.
     */
    private byte wiFiConnectMode = 0;
    private String wiFiFixedDomainName = "";
    private boolean wiFiFixedDomainSelect = false;
    /**
     * The fixed group and the set group start with the same port and the same card address, but
     * they are separate fields. Calling setWiFiSetPort leaves wiFiFixedPort unchanged, and the
     * reverse also holds.
     */
    private int wiFiFixedPort = 1818;
    private boolean wiFiSelectMode = false;
    /**
     * Addresses and masks are kept as plain strings. No setter parses or validates them, so a
     * malformed string is stored as is.
     */
    private String wiFiFixedCardIP = "192.168.1.188";
    private String wiFiSetRouterPwd = "";
    private String wiFiSetRouterWiFiName = "";
    private String wiFiSetCardIP = "192.168.1.188";
    private String wiFiSetSubnetIP = "255.255.255.0";
    private String wiFiSetGatewayIP = "192.168.1.1";
    private int wiFiSetPort = 1818;
    /**
     * The server can be named by address or by domain, each with its own select flag, both
     * starting false. The class does not stop both flags from being true, or require the chosen
     * field to be filled.
     */
    private boolean wiFiSetServerSelect = false;
    private String wiFiSetServerIP = "192.168.1.1";
    private boolean wiFiSetServerDomainSelect = false;
    private String wiFiSetServerDomainName = "";
    private int wiFiSetServerPort = 7878;
    private String wiFiSetDnsServerIP = "192.168.1.1";
    /**
     * Starts at 60 and accepts any int, including zero or negative values.
     */
    private int wiFiSetServerCycle = 60;
    /**
     * Two view flags starting false. They are stored alongside the device settings but take part
     * in no other method.
     */
    private boolean wiFiSetView = false;
    private boolean advancedSetView = false;

    // NetSet
    private boolean netSetDhcp = true;
    /**
     * With DHCP and automatic DNS both starting true, the static address fields start empty.
     * Turning DHCP back on does not clear them, so earlier addresses remain readable.
     */
    private String netSetCardIP = "";
    private String netSetSubnetIP = "";
    private String netSetGatewayIP = "";
    private boolean netSetDnsAuto = true;
    private String netSetDnsServerIP = "";

    /**
     * Starts as an empty string, and the setter stores any string, including null.
     */
    private String fpgaFile = "";
    private byte hubType = 0;
    private int timeOffset = 0;
    /**
     * Both storage counters start at 128 and are independent. setLeftEmmc does not check that the
     * value stays at or below maxUsedEmmc.
     */
    private int maxUsedEmmc = 128;
    private int leftEmmc = 128;
    private String userInfo = "";
    private int displayWidth = 1024;        // 控制器宽度
    private int displayHeight = 512;
    private int uiDisplayWidth = 1024;      // UI上的显示宽度和高度
    private int uiDisplayHeight = 512;
    /**
     * Starts at 1 rather than 0, unlike most integer flags in this class.
     */
    private int recvCardFlag = 1;
    /**
     * Packet delay starts at 10 and packet size at 960. Neither is checked against any bound when
     * set.
     */
    private int netPacketDelay = 10;
    private int netPacketBytes = 960;
    /**
     * Has no initializer, so it starts at 0.
     */
    private int lastNoSignalMode;

    private int mulDisplaySync = 0;
    private int syncTimeType = 0;
    private int gclkFreq = 2;
    /**
     * These four fields have no initializer and so start at 0. blankingTime, by contrast, starts
     * at 12.
     */
    private int displayDutyCycle;
    private int afterGlowControl;
    private int afterGlowPolarity;
    private int lowGrayAdd;
    private int blankingTime = 12;
    private int lineOffset = 0;
    private int lineChangeTime = 0;
    private int outputMode = 0;
    private int gammaMode = 0;
    /**
     * The gamma name starts empty and gammaMode starts at 0. The two are set separately, with
     * nothing tying a name to a mode.
     */
    private String gammaName = "";
    /**
     * Starts at 0 by default because no initializer is given.
     */
    private int correctMode;
    /**
     * These three setting strings start empty, while extendSetting below has no initializer and
     * starts null.
     */
    private String playModeSetting = "";
    private String hdmiInConfig = "";

    private String connectSetting = "";
    private String extendSetting;

    /**
     * Boolean getters in this class use the get prefix rather than is, so code looking them up by
     * name must use getX.
     */
    public boolean getAdvancedSetView() {
        return advancedSetView;
    }

    public int getAfterGlowControl() {
        return afterGlowControl;
    }

    public int getAfterGlowPolarity() {
        return afterGlowPolarity;
    }

    public int getBlankingTime() {
        return blankingTime;
    }

    public int getBlueCorrection() {
        return blueCorrection;
    }

    public String getBlueCorrectionTable() {
        return blueCorrectionTable;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getBrightnessMode() {
        return brightnessMode;
    }

    public int getCardID() {
        return cardID;
    }

    public int getClockFreq() {
        return clockFreq;
    }

    /**
     * Returns the raw byte. Widening it to int keeps the sign, so a stored -56 reads back as -56.
     * Masking with 0xFF recovers 200.
     */
    public byte getColorType() {
        return colorType;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getConnectSetting() {
        return connectSetting;
    }

    public int getCorrectMode() {
        return correctMode;
    }

    public byte getCurrentType() {
        return currentType;
    }

    public boolean getDataPolarity() {
        return dataPolarity;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDisplayDutyCycle() {
        return displayDutyCycle;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public String getDotCorrectionTable() {
        return dotCorrectionTable;
    }

    /**
     * Returns null on a fresh instance, since the field has no initializer.
     */
    public String getExtendSetting() {
        return extendSetting;
    }

    public String getFpgaFile() {
        return fpgaFile;
    }

    public int getGammaCorrection() {
        return gammaCorrection;
    }

    public int getGammaMode() {
        return gammaMode;
    }

    public String getGammaName() {
        return gammaName;
    }

    public String getGammaTable() {
        return gammaTable;
    }

    public int getGclkFreq() {
        return gclkFreq;
    }

    public int getGrayLevel() {
        return grayLevel;
    }

    public int getGreenCorrection() {
        return greenCorrection;
    }

    public String getGreenCorrectionTable() {
        return greenCorrectionTable;
    }

    public String getHdmiInConfig() {
        return hdmiInConfig;
    }

    public int getHeight() {
        return height;
    }

    public byte getHubType() {
        return hubType;
    }

    public int getLastNoSignalMode() {
        return lastNoSignalMode;
    }

    public int getLeftEmmc() {
        return leftEmmc;
    }

    /**
     * Same sign rule as getColorType: a stored byte of -128 widens to -128, not 128.
     */
    public byte getLightMenuValue() {
        return lightMenuValue;
    }

    public boolean getLightSelect1() {
        return lightSelect1;
    }

    public boolean getLightSelect2() {
        return lightSelect2;
    }

    public boolean getLightSelect3() {
        return lightSelect3;
    }

    public boolean getLightSelect4() {
        return lightSelect4;
    }

    public boolean getLightSelectMode() {
        return lightSelectMode;
    }

    public int getLightTimeValue1() {
        return lightTimeValue1;
    }

    public int getLightTimeValue2() {
        return lightTimeValue2;
    }

    public int getLightTimeValue3() {
        return lightTimeValue3;
    }

    public int getLightTimeValue4() {
        return lightTimeValue4;
    }

    public byte getLightValue1() {
        return lightValue1;
    }

    public byte getLightValue2() {
        return lightValue2;
    }

    public byte getLightValue3() {
        return lightValue3;
    }

    public byte getLightValue4() {
        return lightValue4;
    }

    public int getLineChangeTime() {
        return lineChangeTime;
    }

    public int getLineOffset() {
        return lineOffset;
    }

    public int getLowGrayAdd() {
        return lowGrayAdd;
    }

    public int getMaxUsedEmmc() {
        return maxUsedEmmc;
    }

    public String getModuleID() {
        return moduleID;
    }

    public int getMulDisplaySync() {
        return mulDisplaySync;
    }

    public int getNetPacketBytes() {
        return netPacketBytes;
    }

    public int getNetPacketDelay() {
        return netPacketDelay;
    }

    public String getNetSetCardIP() {
        return netSetCardIP;
    }

    public boolean getNetSetDhcp() {
        return netSetDhcp;
    }

    public boolean getNetSetDnsAuto() {
        return netSetDnsAuto;
    }

    public String getNetSetDnsServerIP() {
        return netSetDnsServerIP;
    }

    public String getNetSetGatewayIP() {
        return netSetGatewayIP;
    }

    public String getNetSetSubnetIP() {
        return netSetSubnetIP;
    }

    public boolean getOEPolarity() {
        return oEPolarity;
    }

    public int getOutputCount() {
        return outputCount;
    }

    public int getOutputDirection() {
        return outputDirection;
    }

    /**
     * May return null until setOutputExchange has been called.
     */
    public String getOutputExchange() {
        return outputExchange;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public String getPlayModeSetting() {
        return playModeSetting;
    }

    public boolean getPowerSelectMode() {
        return powerSelectMode;
    }

    public boolean getPowerStatus() {
        return powerStatus;
    }

    public int getPowerTimeOff1() {
        return powerTimeOff1;
    }

    public int getPowerTimeOff2() {
        return powerTimeOff2;
    }

    public int getPowerTimeOff3() {
        return powerTimeOff3;
    }

    public int getPowerTimeOff4() {
        return powerTimeOff4;
    }

    public int getPowerTimeOn1() {
        return powerTimeOn1;
    }

    public int getPowerTimeOn2() {
        return powerTimeOn2;
    }

    public int getPowerTimeOn3() {
        return powerTimeOn3;
    }

    public int getPowerTimeOn4() {
        return powerTimeOn4;
    }

    public boolean getPowerTimeSelect() {
        return powerTimeSelect;
    }

    public boolean getPowerTimeSelect1() {
        return powerTimeSelect1;
    }

    public boolean getPowerTimeSelect2() {
        return powerTimeSelect2;
    }

    public boolean getPowerTimeSelect3() {
        return powerTimeSelect3;
    }

    public boolean getPowerTimeSelect4() {
        return powerTimeSelect4;
    }

    public boolean getReCreate() {
        return reCreate;
    }

    public int getRecvCardFlag() {
        return recvCardFlag;
    }

    public int getRecvCardType() {
        return recvCardType;
    }

    public int getRedCorrection() {
        return redCorrection;
    }

    public String getRedCorrectionTable() {
        return redCorrectionTable;
    }

    public int getRefreshMultiple() {
        return refreshMultiple;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public boolean getSelected() {
        return selected;
    }

    public int getSyncTimeType() {
        return syncTimeType;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public int getUiDisplayHeight() {
        return uiDisplayHeight;
    }

    public int getUiDisplayWidth() {
        return uiDisplayWidth;
    }

    public boolean getUseBlueCorrectionTab() {
        return useBlueCorrectionTab;
    }

    public boolean getUseDotCorrectionTab() {
        return useDotCorrectionTab;
    }

    public boolean getUseGammaTab() {
        return useGammaTab;
    }

    public boolean getUseGreenCorrectionTab() {
        return useGreenCorrectionTab;
    }

    public boolean getUseRedCorrectionTab() {
        return useRedCorrectionTab;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getWiFiCardMac() {
        return wiFiCardMac;
    }

    public String getWiFiCardPwd() {
        return wiFiCardPwd;
    }

    public String getWiFiCardWiFiName() {
        return wiFiCardWiFiName;
    }

    public byte getWiFiConnectMode() {
        return wiFiConnectMode;
    }

    public String getWiFiFixedCardIP() {
        return wiFiFixedCardIP;
    }

    public String getWiFiFixedDomainName() {
        return wiFiFixedDomainName;
    }

    public boolean getWiFiFixedDomainSelect() {
        return wiFiFixedDomainSelect;
    }

    public int getWiFiFixedPort() {
        return wiFiFixedPort;
    }

    public boolean getWiFiSelectMode() {
        return wiFiSelectMode;
    }

    public String getWiFiSetCardIP() {
        return wiFiSetCardIP;
    }

    public String getWiFiSetDnsServerIP() {
        return wiFiSetDnsServerIP;
    }

    public String getWiFiSetGatewayIP() {
        return wiFiSetGatewayIP;
    }

    public int getWiFiSetPort() {
        return wiFiSetPort;
    }

    public String getWiFiSetRouterPwd() {
        return wiFiSetRouterPwd;
    }

    public String getWiFiSetRouterWiFiName() {
        return wiFiSetRouterWiFiName;
    }

    public int getWiFiSetServerCycle() {
        return wiFiSetServerCycle;
    }

    public String getWiFiSetServerDomainName() {
        return wiFiSetServerDomainName;
    }

    public boolean getWiFiSetServerDomainSelect() {
        return wiFiSetServerDomainSelect;
    }

    public String getWiFiSetServerIP() {
        return wiFiSetServerIP;
    }

    public int getWiFiSetServerPort() {
        return wiFiSetServerPort;
    }

    public boolean getWiFiSetServerSelect() {
        return wiFiSetServerSelect;
    }

    public String getWiFiSetSubnetIP() {
        return wiFiSetSubnetIP;
    }

    public boolean getWiFiSetView() {
        return wiFiSetView;
    }

    public int getWidth() {
        return width;
    }

    public void setAdvancedSetView(boolean value) {
        advancedSetView = value;
    }

    public void setAfterGlowControl(int value) {
        afterGlowControl = value;
    }

    public void setAfterGlowPolarity(int value) {
        afterGlowPolarity = value;
    }

    public void setBlankingTime(int value) {
        blankingTime = value;
    }

    public void setBlueCorrection(int value) {
        blueCorrection = value;
    }

    public void setBlueCorrectionTable(String value) {
        blueCorrectionTable = value;
    }

    public void setBrightness(int value) {
        brightness = value;
    }

    public void setBrightnessMode(int value) {
        brightnessMode = value;
    }

    public void setCardID(int value) {
        cardID = value;
    }

    public void setClockFreq(int value) {
        clockFreq = value;
    }

    /**
     * Stores the byte as given. Any narrowing from int happens in the caller's cast, before this
     * method runs.
     */
    public void setColorType(byte value) {
        colorType = value;
    }

    public void setCompanyID(String value) {
        companyID = value;
    }

    /**
     * Stores the reference as given, including null.
     */
    public void setConnectSetting(String connectSetting) {
        this.connectSetting = connectSetting;
    }

    public void setCorrectMode(int value) {
        correctMode = value;
    }

    public void setCurrentType(byte value) {
        currentType = value;
    }

    public void setDataPolarity(boolean value) {
        dataPolarity = value;
    }

    public void setDeviceAddr(String value) {
        deviceAddr = value;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceName(String value) {
        deviceName = value;
    }

    public void setDisplayDutyCycle(int value) {
        displayDutyCycle = value;
    }

    /**
     * Changes only displayHeight. height and uiDisplayHeight keep their own values.
     */
    public void setDisplayHeight(int value) {
        displayHeight = value;
    }

    public void setDisplayMode(int value) {
        displayMode = value;
    }

    public void setDisplayWidth(int value) {
        displayWidth = value;
    }

    public void setDotCorrectionTable(String value) {
        dotCorrectionTable = value;
    }

    public void setExtendSetting(String extendSetting) {
        this.extendSetting = extendSetting;
    }

    public void setFpgaFile(String fpgaFile) {
        this.fpgaFile = fpgaFile;
    }

    public void setGammaCorrection(int gammaCorrection) {
        this.gammaCorrection = gammaCorrection;
    }

    public void setGammaMode(int value) {
        gammaMode = value;
    }

    public void setGammaName(String value) {
        gammaName = value;
    }

    /**
     * Replaces the table string without touching useGammaTab, so enabling the table is a separate
     * call.
     */
    public void setGammaTable(String gammaTable) {
        this.gammaTable = gammaTable;
    }

    public void setGclkFreq(int gclkFreq) {
        this.gclkFreq = gclkFreq;
    }

    public void setGrayLevel(int value) {
        grayLevel = value;
    }

    public void setGreenCorrection(int value) {
        greenCorrection = value;
    }

    public void setGreenCorrectionTable(String value) {
        greenCorrectionTable = value;
    }

    public void setHdmiInConfig(String hdmiInConfig) {
        this.hdmiInConfig = hdmiInConfig;
    }

    public void setHeight(int value) {
        height = value;
    }

    public void setHubType(byte hubType) {
        this.hubType = hubType;
    }

    public void setLastNoSignalMode(int value) {
        lastNoSignalMode = value;
    }

    /**
     * Accepts any int, including values above maxUsedEmmc or below zero.
     */
    public void setLeftEmmc(int leftEmmc) {
        this.leftEmmc = leftEmmc;
    }

    public void setLightMenuValue(byte value) {
        lightMenuValue = value;
    }

    public void setLightSelect1(boolean value) {
        lightSelect1 = value;
    }

    public void setLightSelect2(boolean value) {
        lightSelect2 = value;
    }

    public void setLightSelect3(boolean value) {
        lightSelect3 = value;
    }

    public void setLightSelect4(boolean value) {
        lightSelect4 = value;
    }

    public void setLightSelectMode(boolean value) {
        lightSelectMode = value;
    }

    public void setLightTimeValue1(int value) {
        lightTimeValue1 = value;
    }

    public void setLightTimeValue2(int value) {
        lightTimeValue2 = value;
    }

    public void setLightTimeValue3(int value) {
        lightTimeValue3 = value;
    }

    public void setLightTimeValue4(int value) {
        lightTimeValue4 = value;
    }

    public void setLightValue1(byte value) {
        lightValue1 = value;
    }

    public void setLightValue2(byte value) {
        lightValue2 = value;
    }

    public void setLightValue3(byte value) {
        lightValue3 = value;
    }

    public void setLightValue4(byte value) {
        lightValue4 = value;
    }

    public void setLineChangeTime(int value) {
        lineChangeTime = value;
    }

    public void setLineOffset(int value) {
        lineOffset = value;
    }

    public void setLowGrayAdd(int value) {
        lowGrayAdd = value;
    }

    public void setMaxUsedEmmc(int maxUsedEmmc) {
        this.maxUsedEmmc = maxUsedEmmc;
    }

    public void setModuleID(String value) {
        moduleID = value;
    }

    public void setMulDisplaySync(int value) {
        mulDisplaySync = value;
    }

    public void setNetPacketBytes(int netPacketBytes) {
        this.netPacketBytes = netPacketBytes;
    }

    public void setNetPacketDelay(int netPacketDelay) {
        this.netPacketDelay = netPacketDelay;
    }

    public void setNetSetCardIP(String value) {
        netSetCardIP = value;
    }

    /**
     * Flips only the DHCP flag. The static address fields keep whatever was last written to them.
     */
    public void setNetSetDhcp(boolean value) {
        netSetDhcp = value;
    }

    public void setNetSetDnsAuto(boolean value) {
        netSetDnsAuto = value;
    }

    public void setNetSetDnsServerIP(String value) {
        netSetDnsServerIP = value;
    }

    public void setNetSetGatewayIP(String value) {
        netSetGatewayIP = value;
    }

    public void setNetSetSubnetIP(String value) {
        netSetSubnetIP = value;
    }

    public void setOEPolarity(boolean value) {
        oEPolarity = value;
    }

    /**
     * Accepts zero or negative counts, since nothing checks the value.
     */
    public void setOutputCount(int value) {
        outputCount = value;
    }

    public void setOutputDirection(int value) {
        outputDirection = value;
    }

    public void setOutputExchange(String value) {
        outputExchange = value;
    }

    public void setOutputMode(int value) {
        outputMode = value;
    }

    public void setPlayModeSetting(String value) {
        playModeSetting = value;
    }

    public void setPowerSelectMode(boolean value) {
        powerSelectMode = value;
    }

    public void setPowerStatus(boolean value) {
        powerStatus = value;
    }

    public void setPowerTimeOff1(int value) {
        powerTimeOff1 = value;
    }

    public void setPowerTimeOff2(int value) {
        powerTimeOff2 = value;
    }

    public void setPowerTimeOff3(int value) {
        powerTimeOff3 = value;
    }

    public void setPowerTimeOff4(int value) {
        powerTimeOff4 = value;
    }

    public void setPowerTimeOn1(int value) {
        powerTimeOn1 = value;
    }

    public void setPowerTimeOn2(int value) {
        powerTimeOn2 = value;
    }

    public void setPowerTimeOn3(int value) {
        powerTimeOn3 = value;
    }

    public void setPowerTimeOn4(int value) {
        powerTimeOn4 = value;
    }

    /**
     * Sets only the overall schedule flag. The four slot flags keep their own values.
     */
    public void setPowerTimeSelect(boolean value) {
        powerTimeSelect = value;
    }

    public void setPowerTimeSelect1(boolean value) {
        powerTimeSelect1 = value;
    }

    public void setPowerTimeSelect2(boolean value) {
        powerTimeSelect2 = value;
    }

    public void setPowerTimeSelect3(boolean value) {
        powerTimeSelect3 = value;
    }

    public void setPowerTimeSelect4(boolean value) {
        powerTimeSelect4 = value;
    }

    public void setReCreate(boolean reCreate) {
        this.reCreate = reCreate;
    }

    public void setRecvCardFlag(int recvCardFlag) {
        this.recvCardFlag = recvCardFlag;
    }

    public void setRecvCardType(int value) {
        recvCardType = value;
    }

    public void setRedCorrection(int value) {
        redCorrection = value;
    }

    public void setRedCorrectionTable(String value) {
        redCorrectionTable = value;
    }

    public void setRefreshMultiple(int value) {
        refreshMultiple = value;
    }

    public void setRefreshRate(int value) {
        refreshRate = value;
    }

    /**
     * Overwrites the selection flag directly, with no effect on any other field.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSyncTimeType(int syncTimeType) {
        this.syncTimeType = syncTimeType;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setUiDisplayHeight(int uiDisplayHeight) {
        this.uiDisplayHeight = uiDisplayHeight;
    }

    public void setUiDisplayWidth(int uiDisplayWidth) {
        this.uiDisplayWidth = uiDisplayWidth;
    }

    public void setUseBlueCorrectionTab(boolean value) {
        useBlueCorrectionTab = value;
    }

    public void setUseDotCorrectionTab(boolean value) {
        useDotCorrectionTab = value;
    }

    /**
     * Does not check that gammaTable holds anything, so the flag can be true with an empty table.
     */
    public void setUseGammaTab(boolean value) {
        useGammaTab = value;
    }

    public void setUseGreenCorrectionTab(boolean value) {
        useGreenCorrectionTab = value;
    }

    public void setUseRedCorrectionTab(boolean value) {
        useRedCorrectionTab = value;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setWiFiCardMac(String value) {
        wiFiCardMac = value;
    }

    public void setWiFiCardPwd(String value) {
        wiFiCardPwd = value;
    }

    public void setWiFiCardWiFiName(String value) {
        wiFiCardWiFiName = value;
    }

    /**
     * Takes a byte, so callers holding an int must cast, and anything above 127 wraps to a
     * negative value.
     */
    public void setWiFiConnectMode(byte value) {
        wiFiConnectMode = value;
    }

    public void setWiFiFixedCardIP(String value) {
        wiFiFixedCardIP = value;
    }

    public void setWiFiFixedDomainName(String value) {
        wiFiFixedDomainName = value;
    }

    public void setWiFiFixedDomainSelect(boolean value) {
        wiFiFixedDomainSelect = value;
    }

    public void setWiFiFixedPort(int value) {
        wiFiFixedPort = value;
    }

    public void setWiFiSelectMode(boolean value) {
        wiFiSelectMode = value;
    }

    /**
     * Stores the address string unparsed and leaves wiFiFixedCardIP as it was.
     */
    public void setWiFiSetCardIP(String value) {
        wiFiSetCardIP = value;
    }

    public void setWiFiSetDnsServerIP(String value) {
        wiFiSetDnsServerIP = value;
    }

    public void setWiFiSetGatewayIP(String value) {
        wiFiSetGatewayIP = value;
    }

    public void setWiFiSetPort(int value) {
        wiFiSetPort = value;
    }

    public void setWiFiSetRouterPwd(String value) {
        wiFiSetRouterPwd = value;
    }

    public void setWiFiSetRouterWiFiName(String value) {
        wiFiSetRouterWiFiName = value;
    }

    /**
     * Any int is stored, so a cycle of 0 is kept as 0.
     */
    public void setWiFiSetServerCycle(int value) {
        wiFiSetServerCycle = value;
    }

    public void setWiFiSetServerDomainName(String value) {
        wiFiSetServerDomainName = value;
    }

    public void setWiFiSetServerDomainSelect(boolean value) {
        wiFiSetServerDomainSelect = value;
    }

    public void setWiFiSetServerIP(String value) {
        wiFiSetServerIP = value;
    }

    public void setWiFiSetServerPort(int value) {
        wiFiSetServerPort = value;
    }

    public void setWiFiSetServerSelect(boolean value) {
        wiFiSetServerSelect = value;
    }

    public void setWiFiSetSubnetIP(String value) {
        wiFiSetSubnetIP = value;
    }

    public void setWiFiSetView(boolean value) {
        wiFiSetView = value;
    }

    /**
     * Changes only width. height, displayWidth and uiDisplayWidth are left unchanged.
     */
    public void setWidth(int value) {
        width = value;
    }

}
