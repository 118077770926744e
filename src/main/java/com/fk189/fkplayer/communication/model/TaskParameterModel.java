/*
 * Holds one device's full parameter set as a plain mutable bean: identity strings, display size
 * and color settings, gamma and color correction values with optional tables, output control
 * values, four timed power slots, four timed brightness slots, and WiFi and wired network
 * settings. Apart from the serialization id, every field has exactly one getter that returns it
 * and one setter that overwrites it, with no check, conversion or side effect. No method reads a
 * second field, so callers may fill fields in any order. The object never keeps related fields
 * consistent by itself; that is left to whoever sets them.
 */
package com.fk189.fkplayer.communication.model;

/**
 * Subclass of TaskScheduleModel that adds only fields and their accessors; nothing in this class
 * calls an inherited member, so it adds no behavior to the superclass.
 */
public class TaskParameterModel  extends TaskScheduleModel{
	/**
	 * Fixed serialization version id, which Java serialization checks when reading a stream.
	 * Changing it makes previously written instances fail to load. If fields are added without
	 * changing it, old data still loads, but the new fields get Java zero values (0, false, null)
	 * rather than the initializers below, because deserialization skips this class's field
	 * initializers.
	 */
	private static final long serialVersionUID = 2792354706512635277L;
	/**
     * 工厂编号
     */
    private String factoryID = "100002";
    /**
     * 模组编号
     */
    private String moduleID = "100001";
    /**
     * 公司编号
     */
    private String companyID = "";

    /**
     * Starts false, and no method here reads it; it changes only through setSelected.
     */
    private boolean selected = false;
    /**
     * Starts false and is only read back through getReCreate; setting it triggers nothing inside
     * this class.
     */
    private boolean reCreate = false;

    /**
     * 创建设备的参数
     */
    private String deviceName = "FK-A41";
    /**
     * Starts as an empty string rather than null, unlike deviceName, which has a non-empty
     * default. A caller testing whether an address was assigned must compare against the empty
     * string.
     */
    private String deviceAddr = "";
    /**
     * 发送卡的类型
     */
    private int cardID = 3;
    /**
     * 显示数据格式
     */
    private byte colorType = 4;
    /**
     * 显示宽
     */
    private int width = 256;
    /**
     * 显示高
     */
    private int height = 256;
    /**
     * 显示灰度
     */
    private int grayLevel = 8;
    /**
     * 发送卡显示模式
     */
    private int displayMode = 0;

    /**
     * 扫描频率
     */
    private int refreshRate = 0;

    /**
     * 刷新倍数
     */
    private int refreshMultiple = 1;
    /**
     * 速度
     */
    private int clockFreq = 0;
    /**
     * 发送卡显示模式--浅黑模式
     */
    private int brightnessMode = 1;
    /**
     * 亮度
     */
    private int brightness = 1;

    /*********************
     * 发送卡校正参数
     ********************/
    /**
     * Gamma校正
     */
    private int gammaCorrection = 220;
    /**
     * 红色校正
     */
    private int redCorrection = 100;
    /**
     * 蓝色校正
     */
    private int blueCorrection = 100;
    /**
     * 绿色校正
     */
    private int greenCorrection = 100;

    /***
     * 发送卡控制效果
     */
    /**
     * 换行处理方式
     */
    private int outputMode;
    /**
     * 上次无信号处理
     */
    private int lastNoSignalMode;
    /**
     * 输出消隐时间
     */
    private int blankingTime;
    /**
     * 灰度增加值
     */
    private int lowGrayAdd;
    /**
     * 换行延时
     */
    private int lineChangeTime;
    /**
     * 校正模式
     */
    private int correctMode;
    /**
     * 后辉控制
     */
    private int afterGlowControl;
    /**
     * 后辉极性
     */
    private int afterGlowPolarity;
    /**
     * 列扩展输出模式
     */
    private int outputDirection;
    /**
     * 列扩展交换模式
     */
    private String outputExchange;
    /**
     * 行交换
     */
    private int outputCount;
    /**
     * 行偏移
     */
    private int lineOffset;
    /**
     * GCLK频率
     */
    private int gclkFreq;
    /**
     * 扩展设置
     */
    private String extendSetting;
    /**
     * 使用gamma表
     */
    private boolean useGammaTab = false;
    /**
     * 使用红色表
     */
    private boolean useRedCorrectionTab = false;
    /**
     * 使用蓝色表
     */
    private boolean useBlueCorrectionTab = false;
    /**
     * 使用绿色表
     */
    private boolean useGreenCorrectionTab = false;
    /**
     * 使用DOT表
     */
    private boolean useDotCorrectionTab = false;
    /**
     * OE极性
     */
    private boolean oePolarity = false;
    /**
     * 数据极性
     */
    private boolean dataPolarity = true;
    /**
     * 电流类型
     */
    private byte currentType = 0;
    /**
     * 接收卡类型
     */
    private int recvCardType = 0;
    /**
     * 显示占空比
     */
    private int displayDutyCycle;
    /**
     * gamma表
     */
    private String gammaTable = "";
    /**
     * red校正表
     */
    private String redCorrectionTable = "";
    /**
     * blue校正表
     */
    private String blueCorrectionTable = "";
    /**
     * green校正表
     */
    private String greenCorrectionTable = "";
    /**
     * dot校正表
     */
    private String dotCorrectionTable = "";

    /**
     * 定时开关机
     *
     */
    private boolean powerSelectMode = false;

    /**
     * This is the only power flag that defaults to true, so a fresh instance reports power on with
     * no timed slot selected.
     */
    private boolean powerStatus = true; // 主页面（电源）

    /**
     * Separate from the four numbered select flags; setting it leaves powerTimeSelect1 through
     * powerTimeSelect4 untouched.
     */
    private boolean powerTimeSelect = false; // 定时开关机-日期选择

    /**
     * Slot 1 of four identically shaped groups. Each slot is three independent fields, and the
     * time values start at 0 with no unit or range enforced by this class.
     */
    private boolean powerTimeSelect1 = false; // 定时开关机1-日期选择
    private int powerTimeOn1 = 0; // 定时开关机1-开机
    /**
     * The setters accept any int, so an off time earlier than the on time, or a negative value, is
     * stored unchanged.
     */
    private int powerTimeOff1 = 0; // 定时开关机1-关机

    /**
     * Slot 2 mirrors slot 1 field for field; any change to the slot layout has to be repeated in
     * all four groups and their accessors.
     */
    private boolean powerTimeSelect2 = false; // 定时开关机2-日期选择
    private int powerTimeOn2 = 0; // 定时开关机2-开机
    private int powerTimeOff2 = 0; // 定时开关机2-关机

    /**
     * Slot 3, same shape and defaults as slots 1 and 2.
     */
    private boolean powerTimeSelect3 = false; // 定时开关机3-日期选择
    private int powerTimeOn3 = 0; // 定时开关机3-开机
    private int powerTimeOff3 = 0; // 定时开关机3-关机

    /**
     * Slot 4, the last group; there is no array or collection, so adding a fifth slot means new
     * fields plus new getters and setters.
     */
    private boolean powerTimeSelect4 = false; // 定时开关机4-日期选择
    private int powerTimeOn4 = 0; // 定时开关机4-开机
    private int powerTimeOff4 = 0; // 定时开关机4-关机

    /**
     * 浅黑开关
     */
    private boolean lightSelectMode = false;

    /**
     * Stored as a byte, so Java's signed range of -128 to 127 applies. The default of 100 fits,
     * but a percentage above 127 cast from an int, such as (byte)150, is stored as -106.
     */
    private byte lightMenuValue = 100; // 浅黑菜单-显示亮度百分比（主页面）

    /**
     * Brightness slot 1 holds a select flag, a time value starting at 0, and a byte brightness
     * starting at 100; the three are set and read independently.
     */
    private boolean lightSelect1 = false; // 浅黑开关1-日期选择
    private int lightTimeValue1 = 0; // 浅黑开关1-时间
    private byte lightValue1 = 100; // 浅黑开关1-显示亮度百分比

    /**
     * Slot 2 repeats slot 1's shape and defaults.
     */
    private boolean lightSelect2 = false; // 浅黑开关2-日期选择
    private int lightTimeValue2 = 0; // 浅黑开关2-时间
    private byte lightValue2 = 100; // 浅黑开关2-显示亮度百分比

    /**
     * Slot 3 repeats the same shape and defaults.
     */
    private boolean lightSelect3 = false; // 浅黑开关3-日期选择
    private int lightTimeValue3 = 0; // 浅黑开关3-时间
    private byte lightValue3 = 100; // 浅黑开关3-显示亮度百分比

    /**
     * Slot 4, the last of the fixed set of brightness slots.
     */
    private boolean lightSelect4 = false; // 浅黑开关4-日期选择
    private int lightTimeValue4 = 0; // 浅黑开关4-时间
    private byte lightValue4 = 100; // 浅黑开关4-显示亮度百分比

    /**
     * WiFi参数
     */
    private String wiFiCardMac = ""; // WiFi-卡MAC地址
    /**
     * Has a non-empty default, unlike wiFiSetRouterPwd, so a fresh instance already carries a card
     * password before any caller sets one.
     */
    private String wiFiCardPwd = "88888888"; // WiFi-卡密码
    /**
     * Starts empty; nothing here derives it from wiFiCardMac or any other field.
     */
    private String wiFiCardWiFiName = ""; // WiFi-卡名称（相当于卡AP的名称）

    /**
     * Byte-typed mode that starts at 0; its setter takes a byte, so int mode values need a cast at
     * the call site.
     */
    private byte wiFiConnectMode = 0; // WiFi-连接模式

    private String wiFiFixedDomainName = ""; // WiFi-固定域名
    /**
     * The domain name, this select flag and the port are independent fields, so turning the flag
     * off does not clear wiFiFixedDomainName.
     */
    private boolean wiFiFixedDomainSelect = false; // WiFi-固定域名选择
    /**
     * Shares its default with wiFiSetPort but is stored separately, so updating one port leaves
     * the other unchanged.
     */
    private int wiFiFixedPort = 1818; // WiFi-固定域名端口

    private boolean wiFiSelectMode = false; // WiFi-连接模式选择

    /**
     * Has the same default as wiFiSetCardIP, yet the two are separate strings, and setting one
     * does not update the other.
     */
    private String wiFiFixedCardIP = "192.168.1.188"; // WiFi-卡IP地址

    /**
     * Router name and password start empty and are kept as plain strings, returned exactly as
     * stored by their getters.
     */
    private String wiFiSetRouterPwd = ""; // WiFi设置-路由器密码
    private String wiFiSetRouterWiFiName = ""; // WiFi设置-路由器WiFi名称（相当于路由器AP的名称）
    /**
     * The WiFi address, mask, gateway and DNS fields start with non-empty dotted strings, while
     * the netSet group below starts empty. Neither group is parsed or format-checked here.
     */
    private String wiFiSetCardIP = "192.168.1.188"; // WiFi设置-卡IP地址
    private String wiFiSetSubnetIP = "255.255.255.0"; // WiFi设置-子网掩码
    private String wiFiSetGatewayIP = "192.168.1.1"; // WiFi设置-网关
    private int wiFiSetPort = 1818; // WiFi设置-监听端口

    /**
     * This flag and wiFiSetServerDomainSelect are separate booleans, so both can be true at once;
     * nothing here makes them mutually exclusive.
     */
    private boolean wiFiSetServerSelect = false; // WiFi设置-服务器IP地址选择
    private String wiFiSetServerIP = "192.168.1.1"; // WiFi设置-服务器IP地址

    private boolean wiFiSetServerDomainSelect = false; // WiFi设置-固定域名选择
    private String wiFiSetServerDomainName = ""; // WiFi设置-固定域名

    /**
     * The server port, like the other port fields, is a plain int with no range check on set.
     */
    private int wiFiSetServerPort = 7878; // WiFi设置-服务器端口
    private String wiFiSetDnsServerIP = "192.168.1.1"; // WiFi设置-DNS服务器IP地址
    /**
     * Starts at 60. Its unit is not fixed by this class, and the setter also accepts zero or
     * negative values.
     */
    private int wiFiSetServerCycle = 60; // WiFi设置-上传服务器参数时间周期

    /**
     * View flag that starts false; toggling it changes no network field.
     */
    private boolean wiFiSetView = false; // WiFi设置页面
    /**
     * Also starts false, like wiFiSetView, and is independent of it.
     */
    private boolean advancedSetView = false;

    /**
     * DHCP defaults to true while the static address fields start empty. The static fields keep
     * whatever was set even while DHCP is true.
     */
    private boolean netSetDhcp = true; // 网口设置-DHCP
    private String netSetCardIP = ""; // 网口设置-卡IP地址
    private String netSetSubnetIP = ""; // 网口设置-子网掩码
    private String netSetGatewayIP = ""; // 网口设置-网关

    /**
     * Defaults to true; setting it does not clear netSetDnsServerIP, which keeps its own value.
     */
    private boolean netSetDnsAuto = true; // 网口设置-DNS自动
    private String netSetDnsServerIP = ""; // 网口设置-DNS服务器IP地址

    /**
     * Starts empty and is stored exactly as given.
     */
    private String fpgaFile = "";
    /**
     * Byte-typed, so the same signed -128 to 127 range applies as for the other byte fields.
     */
    private byte hubType = 0;
    /**
     * Starts at 0; no unit or range is enforced here.
     */
    private int timeOffset = 0;// 时间偏移
    private String userInfo = "";

    /**
     * Int mode that starts at 0, stored as given.
     */
    private int mulDisplaySync = 0; // 多屏防撕裂

    /**
     * Int type that starts at 0, stored as given.
     */
    private int syncTimeType = 0; // 同步时间类型

    /**
     * Boolean accessors here are named getX, not isX; code that looks up accessors by name must
     * use the get form.
     */
    public boolean getAdvancedSetView() {
        return advancedSetView;
    }

    /**
     * Returns 0 on a fresh instance. This field and the other control ints from outputMode through
     * gclkFreq, plus displayDutyCycle, have no initializer, so they hold the Java default.
     */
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
     * Returns a byte; a caller widening it to int gets sign extension, so a value set by casting
     * 200 comes back as -56.
     */
    public byte getColorType() {
        return colorType;
    }

    public String getCompanyID() {
        return companyID;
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

    public String getDeviceName() {
        return deviceName;
    }

    public int getDisplayDutyCycle() {
        return displayDutyCycle;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getDotCorrectionTable() {
        return dotCorrectionTable;
    }

    /**
     * Returns null until setExtendSetting is called. This field has no initializer, unlike most
     * string fields here, which start as empty strings.
     */
    public String getExtendSetting() {
        return extendSetting;
    }

    public String getFactoryID() {
        return factoryID;
    }

    public String getFpgaFile() {
        return fpgaFile;
    }

    /**
     * Defaults to 220 and is kept independently of gammaTable and useGammaTab; this class does not
     * choose between the value and the table.
     */
    public int getGammaCorrection() {
        return gammaCorrection;
    }

    /**
     * Returns the table as one string, empty by default; its format is whatever the caller stored,
     * since nothing is parsed here.
     */
    public String getGammaTable() {
        return gammaTable;
    }

    public int getGclkFreq() {
        return gclkFreq;
    }

    /**
     * Defaults to 8 and is not tied to colorType or any other display field.
     */
    public int getGrayLevel() {
        return grayLevel;
    }

    public int getGreenCorrection() {
        return greenCorrection;
    }

    public String getGreenCorrectionTable() {
        return greenCorrectionTable;
    }

    /**
     * Width and height both default to 256 and are independent; nothing requires them to be
     * positive.
     */
    public int getHeight() {
        return height;
    }

    public byte getHubType() {
        return hubType;
    }

    public int getLastNoSignalMode() {
        return lastNoSignalMode;
    }

    /**
     * Returns the byte as stored; the default of 100 means a fresh instance reports the same value
     * for the menu and for all four slots.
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

    public String getModuleID() {
        return moduleID;
    }

    public int getMulDisplaySync() {
        return mulDisplaySync;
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

    public boolean getOePolarity() {
        return oePolarity;
    }

    public int getOutputCount() {
        return outputCount;
    }

    public int getOutputDirection() {
        return outputDirection;
    }

    /**
     * Like getExtendSetting, returns null on a fresh instance because the field has no
     * initializer.
     */
    public String getOutputExchange() {
        return outputExchange;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public boolean getPowerSelectMode() {
        return powerSelectMode;
    }

    /**
     * Reflects only the stored flag; it is not recomputed from the timed slots.
     */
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

    public int getRecvCardType() {
        return recvCardType;
    }

    public int getRedCorrection() {
        return redCorrection;
    }

    public String getRedCorrectionTable() {
        return redCorrectionTable;
    }

    /**
     * Defaults to 1, while refreshRate defaults to 0; the two are stored independently.
     */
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

    public boolean getUseBlueCorrectionTab() {
        return useBlueCorrectionTab;
    }

    public boolean getUseDotCorrectionTab() {
        return useDotCorrectionTab;
    }

    /**
     * Reports the flag only; it does not check that gammaTable is non-empty.
     */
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

    /**
     * The setters from here on only assign. None validates, notifies or touches another field, so
     * keeping fields consistent with each other is left to the caller.
     */
    public void setAdvancedSetView(boolean advancedSetView) {
        this.advancedSetView = advancedSetView;
    }

    public void setAfterGlowControl(int afterGlowControl) {
        this.afterGlowControl = afterGlowControl;
    }

    public void setAfterGlowPolarity(int afterGlowPolarity) {
        this.afterGlowPolarity = afterGlowPolarity;
    }

    public void setBlankingTime(int blankingTime) {
        this.blankingTime = blankingTime;
    }

    public void setBlueCorrection(int blueCorrection) {
        this.blueCorrection = blueCorrection;
    }

    public void setBlueCorrectionTable(String blueCorrectionTable) {
        this.blueCorrectionTable = blueCorrectionTable;
    }

    /**
     * Accepts any int, including negatives; no clamp is applied.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setBrightnessMode(int brightnessMode) {
        this.brightnessMode = brightnessMode;
    }

    public void setCardID(int cardID) {
        this.cardID = cardID;
    }

    public void setClockFreq(int clockFreq) {
        this.clockFreq = clockFreq;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setCorrectMode(int correctMode) {
        this.correctMode = correctMode;
    }

    public void setCurrentType(byte currentType) {
        this.currentType = currentType;
    }

    public void setDataPolarity(boolean dataPolarity) {
        this.dataPolarity = dataPolarity;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDisplayDutyCycle(int displayDutyCycle) {
        this.displayDutyCycle = displayDutyCycle;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setDotCorrectionTable(String dotCorrectionTable) {
        this.dotCorrectionTable = dotCorrectionTable;
    }

    /**
     * Passing null returns this field to its initial state.
     */
    public void setExtendSetting(String extendSetting) {
        this.extendSetting = extendSetting;
    }

    public void setFactoryID(String factoryID) {
        this.factoryID = factoryID;
    }

    public void setFpgaFile(String fpgaFile) {
        this.fpgaFile = fpgaFile;
    }

    public void setGammaCorrection(int gammaCorrection) {
        this.gammaCorrection = gammaCorrection;
    }

    public void setGammaTable(String gammaTable) {
        this.gammaTable = gammaTable;
    }

    public void setGclkFreq(int gclkFreq) {
        this.gclkFreq = gclkFreq;
    }

    public void setGrayLevel(int grayLevel) {
        this.grayLevel = grayLevel;
    }

    public void setGreenCorrection(int greenCorrection) {
        this.greenCorrection = greenCorrection;
    }

    public void setGreenCorrectionTable(String greenCorrectionTable) {
        this.greenCorrectionTable = greenCorrectionTable;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHubType(byte hubType) {
        this.hubType = hubType;
    }

    public void setLastNoSignalMode(int lastNoSignalMode) {
        this.lastNoSignalMode = lastNoSignalMode;
    }

    /**
     * Takes a byte, so an int percentage needs a cast, and values above 127 wrap to negative.
     */
    public void setLightMenuValue(byte lightMenuValue) {
        this.lightMenuValue = lightMenuValue;
    }

    public void setLightSelect1(boolean lightSelect1) {
        this.lightSelect1 = lightSelect1;
    }

    public void setLightSelect2(boolean lightSelect2) {
        this.lightSelect2 = lightSelect2;
    }

    public void setLightSelect3(boolean lightSelect3) {
        this.lightSelect3 = lightSelect3;
    }

    public void setLightSelect4(boolean lightSelect4) {
        this.lightSelect4 = lightSelect4;
    }

    public void setLightSelectMode(boolean lightSelectMode) {
        this.lightSelectMode = lightSelectMode;
    }

    public void setLightTimeValue1(int lightTimeValue1) {
        this.lightTimeValue1 = lightTimeValue1;
    }

    public void setLightTimeValue2(int lightTimeValue2) {
        this.lightTimeValue2 = lightTimeValue2;
    }

    public void setLightTimeValue3(int lightTimeValue3) {
        this.lightTimeValue3 = lightTimeValue3;
    }

    public void setLightTimeValue4(int lightTimeValue4) {
        this.lightTimeValue4 = lightTimeValue4;
    }

    public void setLightValue1(byte lightValue1) {
        this.lightValue1 = lightValue1;
    }

    public void setLightValue2(byte lightValue2) {
        this.lightValue2 = lightValue2;
    }

    public void setLightValue3(byte lightValue3) {
        this.lightValue3 = lightValue3;
    }

    public void setLightValue4(byte lightValue4) {
        this.lightValue4 = lightValue4;
    }

    public void setLineChangeTime(int lineChangeTime) {
        this.lineChangeTime = lineChangeTime;
    }

    public void setLineOffset(int lineOffset) {
        this.lineOffset = lineOffset;
    }

    public void setLowGrayAdd(int lowGrayAdd) {
        this.lowGrayAdd = lowGrayAdd;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public void setMulDisplaySync(int mulDisplaySync) {
        this.mulDisplaySync = mulDisplaySync;
    }

    public void setNetSetCardIP(String netSetCardIP) {
        this.netSetCardIP = netSetCardIP;
    }

    public void setNetSetDhcp(boolean netSetDhcp) {
        this.netSetDhcp = netSetDhcp;
    }

    public void setNetSetDnsAuto(boolean netSetDnsAuto) {
        this.netSetDnsAuto = netSetDnsAuto;
    }

    public void setNetSetDnsServerIP(String netSetDnsServerIP) {
        this.netSetDnsServerIP = netSetDnsServerIP;
    }

    public void setNetSetGatewayIP(String netSetGatewayIP) {
        this.netSetGatewayIP = netSetGatewayIP;
    }

    public void setNetSetSubnetIP(String netSetSubnetIP) {
        this.netSetSubnetIP = netSetSubnetIP;
    }

    public void setOePolarity(boolean oePolarity) {
        this.oePolarity = oePolarity;
    }

    public void setOutputCount(int outputCount) {
        this.outputCount = outputCount;
    }

    public void setOutputDirection(int outputDirection) {
        this.outputDirection = outputDirection;
    }

    /**
     * Accepts null, which matches the field's state on a fresh instance.
     */
    public void setOutputExchange(String outputExchange) {
        this.outputExchange = outputExchange;
    }

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    public void setPowerSelectMode(boolean powerSelectMode) {
        this.powerSelectMode = powerSelectMode;
    }

    public void setPowerStatus(boolean powerStatus) {
        this.powerStatus = powerStatus;
    }

    public void setPowerTimeOff1(int powerTimeOff1) {
        this.powerTimeOff1 = powerTimeOff1;
    }

    public void setPowerTimeOff2(int powerTimeOff2) {
        this.powerTimeOff2 = powerTimeOff2;
    }

    public void setPowerTimeOff3(int powerTimeOff3) {
        this.powerTimeOff3 = powerTimeOff3;
    }

    public void setPowerTimeOff4(int powerTimeOff4) {
        this.powerTimeOff4 = powerTimeOff4;
    }

    public void setPowerTimeOn1(int powerTimeOn1) {
        this.powerTimeOn1 = powerTimeOn1;
    }

    public void setPowerTimeOn2(int powerTimeOn2) {
        this.powerTimeOn2 = powerTimeOn2;
    }

    public void setPowerTimeOn3(int powerTimeOn3) {
        this.powerTimeOn3 = powerTimeOn3;
    }

    public void setPowerTimeOn4(int powerTimeOn4) {
        this.powerTimeOn4 = powerTimeOn4;
    }

    public void setPowerTimeSelect(boolean powerTimeSelect) {
        this.powerTimeSelect = powerTimeSelect;
    }

    public void setPowerTimeSelect1(boolean powerTimeSelect1) {
        this.powerTimeSelect1 = powerTimeSelect1;
    }

    public void setPowerTimeSelect2(boolean powerTimeSelect2) {
        this.powerTimeSelect2 = powerTimeSelect2;
    }

    public void setPowerTimeSelect3(boolean powerTimeSelect3) {
        this.powerTimeSelect3 = powerTimeSelect3;
    }

    public void setPowerTimeSelect4(boolean powerTimeSelect4) {
        this.powerTimeSelect4 = powerTimeSelect4;
    }

    /**
     * Only stores the flag; nothing happens in this class when it becomes true.
     */
    public void setReCreate(boolean reCreate) {
        this.reCreate = reCreate;
    }

    public void setRecvCardType(int recvCardType) {
        this.recvCardType = recvCardType;
    }

    public void setRedCorrection(int redCorrection) {
        this.redCorrection = redCorrection;
    }

    public void setRedCorrectionTable(String redCorrectionTable) {
        this.redCorrectionTable = redCorrectionTable;
    }

    /**
     * A value of 0 is stored as given; nothing here guards against it.
     */
    public void setRefreshMultiple(int refreshMultiple) {
        this.refreshMultiple = refreshMultiple;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSyncTimeType(int syncTimeType) {
        this.syncTimeType = syncTimeType;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setUseBlueCorrectionTab(boolean useBlueCorrectionTab) {
        this.useBlueCorrectionTab = useBlueCorrectionTab;
    }

    public void setUseDotCorrectionTab(boolean useDotCorrectionTab) {
        this.useDotCorrectionTab = useDotCorrectionTab;
    }

    public void setUseGammaTab(boolean useGammaTab) {
        this.useGammaTab = useGammaTab;
    }

    public void setUseGreenCorrectionTab(boolean useGreenCorrectionTab) {
        this.useGreenCorrectionTab = useGreenCorrectionTab;
    }

    public void setUseRedCorrectionTab(boolean useRedCorrectionTab) {
        this.useRedCorrectionTab = useRedCorrectionTab;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setWiFiCardMac(String wiFiCardMac) {
        this.wiFiCardMac = wiFiCardMac;
    }

    /**
     * Replaces the non-empty default; an empty string or null is stored as is.
     */
    public void setWiFiCardPwd(String wiFiCardPwd) {
        this.wiFiCardPwd = wiFiCardPwd;
    }

    public void setWiFiCardWiFiName(String wiFiCardWiFiName) {
        this.wiFiCardWiFiName = wiFiCardWiFiName;
    }

    public void setWiFiConnectMode(byte wiFiConnectMode) {
        this.wiFiConnectMode = wiFiConnectMode;
    }

    public void setWiFiFixedCardIP(String wiFiFixedCardIP) {
        this.wiFiFixedCardIP = wiFiFixedCardIP;
    }

    public void setWiFiFixedDomainName(String wiFiFixedDomainName) {
        this.wiFiFixedDomainName = wiFiFixedDomainName;
    }

    public void setWiFiFixedDomainSelect(boolean wiFiFixedDomainSelect) {
        this.wiFiFixedDomainSelect = wiFiFixedDomainSelect;
    }

    public void setWiFiFixedPort(int wiFiFixedPort) {
        this.wiFiFixedPort = wiFiFixedPort;
    }

    public void setWiFiSelectMode(boolean wiFiSelectMode) {
        this.wiFiSelectMode = wiFiSelectMode;
    }

    public void setWiFiSetCardIP(String wiFiSetCardIP) {
        this.wiFiSetCardIP = wiFiSetCardIP;
    }

    public void setWiFiSetDnsServerIP(String wiFiSetDnsServerIP) {
        this.wiFiSetDnsServerIP = wiFiSetDnsServerIP;
    }

    public void setWiFiSetGatewayIP(String wiFiSetGatewayIP) {
        this.wiFiSetGatewayIP = wiFiSetGatewayIP;
    }

    public void setWiFiSetPort(int wiFiSetPort) {
        this.wiFiSetPort = wiFiSetPort;
    }

    public void setWiFiSetRouterPwd(String wiFiSetRouterPwd) {
        this.wiFiSetRouterPwd = wiFiSetRouterPwd;
    }

    public void setWiFiSetRouterWiFiName(String wiFiSetRouterWiFiName) {
        this.wiFiSetRouterWiFiName = wiFiSetRouterWiFiName;
    }

    public void setWiFiSetServerCycle(int wiFiSetServerCycle) {
        this.wiFiSetServerCycle = wiFiSetServerCycle;
    }

    public void setWiFiSetServerDomainName(String wiFiSetServerDomainName) {
        this.wiFiSetServerDomainName = wiFiSetServerDomainName;
    }

    public void setWiFiSetServerDomainSelect(boolean wiFiSetServerDomainSelect) {
        this.wiFiSetServerDomainSelect = wiFiSetServerDomainSelect;
    }

    public void setWiFiSetServerIP(String wiFiSetServerIP) {
        this.wiFiSetServerIP = wiFiSetServerIP;
    }

    public void setWiFiSetServerPort(int wiFiSetServerPort) {
        this.wiFiSetServerPort = wiFiSetServerPort;
    }

    public void setWiFiSetServerSelect(boolean wiFiSetServerSelect) {
        this.wiFiSetServerSelect = wiFiSetServerSelect;
    }

    public void setWiFiSetSubnetIP(String wiFiSetSubnetIP) {
        this.wiFiSetSubnetIP = wiFiSetSubnetIP;
    }

    public void setWiFiSetView(boolean wiFiSetView) {
        this.wiFiSetView = wiFiSetView;
    }

    /**
     * Like setHeight, stores the value directly, so a zero or negative width is kept.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
