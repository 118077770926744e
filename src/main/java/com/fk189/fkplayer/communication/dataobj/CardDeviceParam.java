/*
 * Carries the receiving-card display parameters and converts them two ways: to and from a fixed
 * binary layout through DataInputStream and ByteArrayOutputStream, and to and from a DeviceModel
 * through its getters and setters. The binary layout holds only a core subset, in this order:
 * fourteen ints, eight single-byte flags and values, a reserved block, then three length-prefixed
 * UTF-8 strings. The timing, output, afterglow and extension fields travel only through the
 * DeviceModel conversions. fromBytes and toBytes must keep the same field order, and both swallow
 * exceptions, reporting failure as false or as a partial byte array.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.model.DeviceModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

import app.util.StringUtils;

public class CardDeviceParam implements Serializable {
    public static final int ModuleIDSize = 64;
    public static final int FPGAFileSize = 64;
    public static final int UserInfoSize = 64;
    /**
     * Length of the reserved block that fromBytes skips and toBytes zero-fills.
     */
    public static final int ReserveSize = 64;
    public static final int MIN_STR_LEN = 8;
    /**
     * readUtf8String rejects a byte length of 128 or more, so 127 bytes is the longest string that
     * reads back.
     */
    public static final int MAX_STR_LEN = 128;

    public int width;    //显示屏宽
    public int height;   //显示屏高

    public  int  grayLevel;			//灰度
    public  int  displayMode;			//显示位数

    public  int  refreshRate;			//刷新率
    public  int  refreshMultiple;		//刷新倍频
    public  int  clockFreq;				//时钟频率
    public  int  brightnessMode;		//亮度模式
    
    public  int  gammaCorrect;			//输出伽马矫正数据
    public  int  redCorrect;			//红色矫正
    public  int  greenCorrect;			//绿色矫正
    public  int  blueCorrect;			//蓝色矫正

    public  boolean  dataPolarity;		//有效数据电平
    public  boolean  oePolarity	;		//OE端
    
    /**
     * Private, unlike the other settings, and not part of the byte layout; set and read back only
     * through the DeviceModel conversions.
     */
    private int mulDisplaySync = 0; //多屏同步
    private int syncTimeType = 0; //同步时间类型


    public  int   recvCardType;			//接收卡型号

    public boolean  useGammaTab;		//是否用 GAMMA 数据
    public boolean useRedCorrectionTab;		//是否用红色校正数据
    public boolean useGreenCorrectionTab;	//是否用绿色校正数据
    public boolean useBlueCorrectionTab;	//是否用蓝色校正数据
    public boolean useDotCorrectionTab;		//是否用坏点校正数据
    
    //时序相关
    public  int  gclkFreq; //GCLK频率
    /**
     * From gclkFreq through extendSetting, these fields are absent from the byte layout and are
     * filled only by fromCardDeviceModel and copied out by toCardDeviceModel.
     */
    public  int  blankingTime; //消隐时间
    public  int  lineOffset;			//扫描偏移
    public  int  lineChangeTime;		//换行时间
    public  int  outputDirection;       //输出IC方向
    public  int  outputMode;            //发送输出映射模式
    public  int  outputCount;           //每个通道的接收卡输出数
    public  int  currentType;           //电流类型/等级
    public  int  correctMode;			//校正模式
    public String outputExchange;       //接收卡输出口模组的显示比例交换

    public int displayDutyCycle;		//显示占空比
    public int lowGrayAdd; 				//低灰增强
    public int afterGlowControl;		//灭影消除
    public int afterGlowPolarity; 		//灭影时序信号的有效极性
    public int lastNoSignalMode; //手机断开后，最后保持画面的信号源

    public String extendSetting; //其他扩展配置


    /**
     * Start as empty strings. fromBytes replaces them with trimmed decoded text, and toBytes
     * writes a null or empty value as a zero length with no bytes after it.
     */
    public	String  moduleId = "";			//模块型号
    public  String  fpgaFile = "";			//FPGA文件

    public int hubType = 0;                 //HUB口类型

    public String userInfo = "";

    /**
     * The 512 defaults stay unless fromCardDeviceModel overwrites them; the byte layout and
     * toCardDeviceModel both leave these two fields out.
     */
    public int displayWidth = 512;
    public int displayHeight = 512;



    public CardDeviceParam(){

    }

    /**
     * Reads a length prefix through reverseInt, then that many bytes decoded as UTF-8 and trimmed.
     * Returns null when the length is 128 or more, or when reading fails; for example, a negative
     * length makes the array allocation throw, and a short stream makes readFully throw. fromBytes
     * treats null as failure.
     */
    private String readUtf8String(DataInputStream ins){
        String moduleID = null;
        try
        {
            int len = ins.readInt();
            len = ByteUtils.reverseInt(len);
            if (len >= MAX_STR_LEN)
            {
                return null;
            }

            byte[] bs = new byte[len];

            ins.readFully(bs);

            moduleID = new String(bs, "UTF-8");

            // trim drops leading and trailing characters up to and including space, zero bytes
            // among them, so the result can be shorter than len.
            moduleID = moduleID.trim();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return moduleID;
    }

    /**
     * Writes an int byte count followed by the UTF-8 bytes. Null, empty, or a string that converts
     * to null or zero bytes yields only a zero count, which readUtf8String reads back as an empty
     * string. Exceptions are printed and swallowed, so the caller cannot see a failed write.
     */
    private void writeLengthPrefixedString(ByteArrayOutputStream out, String value){
        try{
            if (StringUtils.isNullOrEmpty(value)){
                out.write(ByteUtils.intToBytes(0));
                return;
            }

            byte[] bs = ByteUtils.stringToBytes(value, "UTF-8");
            if(bs == null || bs.length <=0){
                out.write(ByteUtils.intToBytes(0));
            }else{
                out.write(ByteUtils.intToBytes(bs.length));
                out.write(bs);
            }

            return;

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Reads fourteen ints, each through reverseInt, then eight single bytes, then skips the 64
     * reserved bytes, 128 bytes in all, before the three strings. A flag is true only when its
     * byte is exactly 1, so a byte of 2 reads as false. Returns false if the stream ends or any
     * string fails, keeping whatever fields were already assigned.
     */
    public boolean fromBytes(DataInputStream ins){
        boolean result = false;

        try {
            this.width = ByteUtils.reverseInt(ins.readInt());
            this.height = ByteUtils.reverseInt(ins.readInt());

            this.grayLevel = ByteUtils.reverseInt(ins.readInt());
            this.displayMode = ByteUtils.reverseInt(ins.readInt());

            this.refreshRate = ByteUtils.reverseInt(ins.readInt());
            this.refreshMultiple = ByteUtils.reverseInt(ins.readInt());
            this.clockFreq = ByteUtils.reverseInt(ins.readInt());
            this.brightnessMode = ByteUtils.reverseInt(ins.readInt());

            this.gammaCorrect = ByteUtils.reverseInt(ins.readInt());
            this.redCorrect = ByteUtils.reverseInt(ins.readInt());
            this.greenCorrect = ByteUtils.reverseInt(ins.readInt());
            this.blueCorrect = ByteUtils.reverseInt(ins.readInt());

            this.recvCardType = ByteUtils.reverseInt(ins.readInt());
            this.hubType = ByteUtils.reverseInt(ins.readInt());

            this.useGammaTab = ins.readByte() == 1;
            this.dataPolarity = ins.readByte() == 1;
            this.oePolarity = ins.readByte() == 1;

            // Unlike its neighbours, currentType is a value rather than a flag, stored in the
            // fourth byte of the single-byte block.
            this.currentType = ins.readByte();

            this.useRedCorrectionTab = ins.readByte() == 1;
            this.useGreenCorrectionTab = ins.readByte() == 1;
            this.useBlueCorrectionTab = ins.readByte() == 1;

            this.useDotCorrectionTab = ins.readByte() == 1;

            // 跳过保留字节
            for(int i=0;i<ReserveSize;i++){
                ins.readByte();
            }

            // Strings come in the fixed order module ID, FPGA file, user info. A failure on one
            // returns before the next is read, so later fields keep their earlier values.
            this.moduleId = readUtf8String(ins);
            if(this.moduleId == null ) return  result;

            this.fpgaFile = readUtf8String(ins);
            if(this.fpgaFile == null ) return  result;

            this.userInfo = readUtf8String(ins);
            if(this.userInfo == null ) return  result;


            result = true;

        }catch (Exception ignored){

        }

        return  result;
    }

    /**
     * Mirrors fromBytes field for field. Booleans become 1 or 0, and currentType keeps only its
     * low 8 bits. If any write throws, the bytes gathered up to then are still returned; null
     * comes back only when toByteArray itself fails.
     */
    public byte[] toBytes(){
        ByteArrayOutputStream outs = new ByteArrayOutputStream(4096);

        try {
            outs.write(ByteUtils.intToBytes(this.width));
            outs.write(ByteUtils.intToBytes(this.height));

            outs.write(ByteUtils.intToBytes(this.grayLevel));
            outs.write(ByteUtils.intToBytes(this.displayMode));

            outs.write(ByteUtils.intToBytes(this.refreshRate));
            outs.write(ByteUtils.intToBytes(this.refreshMultiple));
            outs.write(ByteUtils.intToBytes(this.clockFreq));
            outs.write(ByteUtils.intToBytes(this.brightnessMode));

            outs.write(ByteUtils.intToBytes(this.gammaCorrect));
            outs.write(ByteUtils.intToBytes(this.redCorrect));
            outs.write(ByteUtils.intToBytes(this.greenCorrect));
            outs.write(ByteUtils.intToBytes(this.blueCorrect));

            outs.write(ByteUtils.intToBytes(this.recvCardType));
            outs.write(ByteUtils.intToBytes(this.hubType));

            outs.write(this.useGammaTab ? 1:0);
            outs.write(this.dataPolarity ? 1:0);
            outs.write(this.oePolarity ? 1:0);

            outs.write(this.currentType & 0XFF);

            outs.write(this.useRedCorrectionTab ? 1:0);
            outs.write(this.useGreenCorrectionTab ? 1:0);
            outs.write(this.useBlueCorrectionTab ? 1:0);
            outs.write(this.useDotCorrectionTab ? 1:0);


            // Writing exactly 64 zero bytes puts the strings at the offset fromBytes expects.
            for(int i=0;i<ReserveSize;i++){
                outs.write(0);
            }


            writeLengthPrefixedString(outs, this.moduleId);
            writeLengthPrefixedString(outs, this.fpgaFile);
            writeLengthPrefixedString(outs, this.userInfo);

        }catch (Exception ignored){

        }

        byte[] bs = null;
        try
        {
            bs = outs.toByteArray();
        }
        catch (Exception err)
        {
            return null;
        }

        try
        {
            outs.close();
        }
        catch (Exception ignored)
        {

        }

        return  bs;
    }

    /**
     * Copies every setting from the DeviceModel getters, including the timing and output fields
     * that the byte layout leaves out. Returns false if anything throws, for instance on a null
     * deviceModel, and fields copied before that point keep their new values.
     */
    public boolean fromCardDeviceModel(DeviceModel deviceModel){
        boolean result = false;

        try {
            this.width = deviceModel.getWidth();
            this.height = deviceModel.getHeight();

            this.grayLevel = deviceModel.getGrayLevel();
            this.displayMode = deviceModel.getDisplayMode();

            this.refreshRate = deviceModel.getRefreshRate();
            this.refreshMultiple = deviceModel.getRefreshMultiple();
            this.clockFreq = deviceModel.getClockFreq();
            this.brightnessMode = deviceModel.getBrightnessMode();

            this.gammaCorrect = deviceModel.getGammaCorrection();
            this.redCorrect = deviceModel.getRedCorrection();
            this.greenCorrect = deviceModel.getGreenCorrection();
            this.blueCorrect = deviceModel.getBlueCorrection();

            this.useGammaTab = deviceModel.getUseGammaTab();
            this.dataPolarity = deviceModel.getDataPolarity();
            this.oePolarity = deviceModel.getOEPolarity();

            this.currentType = deviceModel.getCurrentType();
            this.recvCardType = deviceModel.getRecvCardType();
            this.hubType = deviceModel.getHubType();
            this.moduleId = deviceModel.getModuleID();

            this.useRedCorrectionTab = deviceModel.getUseRedCorrectionTab();
            this.useBlueCorrectionTab = deviceModel.getUseBlueCorrectionTab();
            this.useGreenCorrectionTab = deviceModel.getUseGreenCorrectionTab();
            this.useDotCorrectionTab = deviceModel.getUseDotCorrectionTab();

            this.fpgaFile = deviceModel.getFpgaFile();
            this.userInfo = deviceModel.getUserInfo();

            this.displayWidth= deviceModel.getDisplayWidth();
            this.displayHeight  = deviceModel.getDisplayHeight();

            this.mulDisplaySync = deviceModel.getMulDisplaySync();
            this.syncTimeType = deviceModel.getSyncTimeType();

            this.gclkFreq = deviceModel.getGclkFreq();
            this.blankingTime = deviceModel.getBlankingTime();

            this.lineOffset = deviceModel.getLineOffset();
            this.lineChangeTime = deviceModel.getLineChangeTime();
            this.outputDirection = deviceModel.getOutputDirection();
            this.outputMode = deviceModel.getOutputMode();
            this.outputCount = deviceModel.getOutputCount();
            this.outputExchange = deviceModel.getOutputExchange();

            this.correctMode = deviceModel.getCorrectMode();

            this.displayDutyCycle = deviceModel.getDisplayDutyCycle();
            this.lowGrayAdd = deviceModel.getLowGrayAdd();
            this.afterGlowControl = deviceModel.getAfterGlowControl();
            this.afterGlowPolarity = deviceModel.getAfterGlowPolarity();

            this.lastNoSignalMode = deviceModel.getLastNoSignalMode();

            this.extendSetting = deviceModel.getExtendSetting();

            result = true;

        }catch (Exception ignored){

        }

        return  result;
    }

    /**
     * Pushes fields back through the DeviceModel setters, all except displayWidth and
     * displayHeight. currentType and hubType are masked and narrowed to a byte: 0x1FF becomes
     * 0xFF, stored as -1. Returns false on any exception, with setters called before that point
     * already applied.
     */
    public boolean toCardDeviceModel(DeviceModel deviceModel){
        boolean result = false;

        try {
            deviceModel.setWidth(this.width);
            deviceModel.setHeight(this.height);

            deviceModel.setGrayLevel(this.grayLevel);
            deviceModel.setDisplayMode(this.displayMode);

            deviceModel.setRefreshRate(this.refreshRate);
            deviceModel.setRefreshMultiple(this.refreshMultiple);
            deviceModel.setClockFreq(this.clockFreq);
            deviceModel.setBrightnessMode(this.brightnessMode);

            deviceModel.setGammaCorrection(this.gammaCorrect);
            deviceModel.setRedCorrection(this.redCorrect);
            deviceModel.setGreenCorrection(this.greenCorrect);
            deviceModel.setBlueCorrection(this.blueCorrect);

            deviceModel.setUseGammaTab(this.useGammaTab);
            deviceModel.setDataPolarity(this.dataPolarity);
            deviceModel.setOEPolarity(this.oePolarity);

            deviceModel.setCurrentType((byte) (this.currentType & 0XFF));
            deviceModel.setRecvCardType(this.recvCardType);
            deviceModel.setModuleID(this.moduleId);

            deviceModel.setUseRedCorrectionTab(this.useRedCorrectionTab);
            deviceModel.setUseGreenCorrectionTab(this.useGreenCorrectionTab);
            deviceModel.setUseBlueCorrectionTab(this.useBlueCorrectionTab);
            deviceModel.setUseDotCorrectionTab(this.useDotCorrectionTab);

            deviceModel.setFpgaFile(this.fpgaFile);
            deviceModel.setHubType((byte) (this.hubType & 0XFF));
            deviceModel.setUserInfo(this.userInfo);

            deviceModel.setMulDisplaySync(this.mulDisplaySync);
            deviceModel.setSyncTimeType(this.syncTimeType);

            deviceModel.setGclkFreq(this.gclkFreq);
            deviceModel.setBlankingTime(this.blankingTime);

            deviceModel.setLineOffset(this.lineOffset);
            deviceModel.setLineChangeTime(this.lineChangeTime);
            deviceModel.setOutputDirection(this.outputDirection);
            deviceModel.setOutputMode(this.outputMode);
            deviceModel.setOutputCount(this.outputCount);
            deviceModel.setOutputExchange(this.outputExchange);

            deviceModel.setCorrectMode(this.correctMode);

            deviceModel.setDisplayDutyCycle(this.displayDutyCycle);
            deviceModel.setLowGrayAdd(this.lowGrayAdd);
            deviceModel.setAfterGlowControl(this.afterGlowControl);
            deviceModel.setAfterGlowPolarity(this.afterGlowPolarity);
            deviceModel.setLastNoSignalMode(this.lastNoSignalMode);

            deviceModel.setExtendSetting(this.extendSetting);

            result = true;

        }catch (Exception ignored){

        }

        return  result;
    }


}
