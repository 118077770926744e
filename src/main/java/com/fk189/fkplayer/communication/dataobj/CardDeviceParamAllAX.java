/*
 * Moves display and module settings between a device's stored models and the task parameter
 * objects. On the way out, getTaskModuleModel, getTaskParameterModel and getTaskSendParameterModel
 * read the DeviceModel field inherited from CardDeviceParamAll and build fresh task models. The
 * module is looked up through a Device. On the way in, callers assign the public AX* fields, and
 * toCardDeviceModel and toModuleModel write them back. toNewDeviceModel applies them to a
 * Gson-made copy, so the caller's model is left as it was. Failures are printed and reported as
 * null or false rather than thrown.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.model.TaskModuleModel;
import com.fk189.fkplayer.communication.model.TaskParameterModel;
import com.fk189.fkplayer.communication.model.TaskSendParameterModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.google.gson.Gson;

import app.util.StringUtils;

/**
 * Outbound results depend only on DeviceModel and inbound ones only on the AX* fields. A caller
 * can therefore fill the AX* fields from one read and apply them to any model.
 */
public class CardDeviceParamAllAX extends CardDeviceParamAll {
    /**
     * Gates every inbound device write: while this is null, toCardDeviceModel changes nothing,
     * returns false and applies none of the tables below.
     */
    public TaskParameterModel AXDisplayParam = null;
    /**
     * Source for toModuleModel; while it is null, that method returns false and leaves the module
     * untouched.
     */
    public TaskModuleModel AXModuleParam = null;
    /**
     * This and the tables below are copied into the device model only when the string is non-empty
     * and the matching use flag in AXDisplayParam is true. Otherwise the model keeps the table it
     * already had.
     */
    public String AXGammaTab = null;
    public String AXRedCorrectTab = null;
    public String AXGreenCorrectTab = null;
    public String AXBlueCorrectTab = null;
    public String AXDotCorrectTab = null;
    public String AXConnectSetting = null;
    public TaskSendParameterModel AXSenderParam = null;

    public CardDeviceParamAllAX() {

    }

    /**
     * DeviceId comes from the device's own model, but DeviceModel is the argument, so the two
     * describe different models if the caller passes another one.
     */
    public CardDeviceParamAllAX(Device device, DeviceModel deviceModel) {
        this.DeviceId = device.getDeviceModel().getDeviceID();
        this.DeviceModel = deviceModel;
    }

    // Deep copy through a JSON round trip
    private DeviceModel copyDeviceModel(DeviceModel deviceModel) {
        // A null result tells toNewDeviceModel the copy failed. Any field Gson skips, such as a
        // transient one, is not carried into the copy.
        DeviceModel newModel = null;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(deviceModel);
            newModel = gson.fromJson(json, DeviceModel.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            newModel = null;
        }

        return newModel;
    }

    /**
     * Returns null when either input is missing or the device finds no module for DeviceModel's
     * module id; otherwise it returns a new TaskModuleModel that mirrors the module.
     */
    @Override
    public TaskModuleModel getTaskModuleModel(Device deviceInfo) {
        if (deviceInfo == null || DeviceModel == null) {
            return null;
        }

        TaskModuleModel taskModel = new TaskModuleModel();
        try {
            // An exception from this lookup or from any setter below is caught and printed, and
            // the TaskModuleModel created above is still returned, empty or partly filled.
            ModuleModel moduleModel = deviceInfo.loadModule(DeviceModel.getModuleID());
            if (moduleModel == null) {
                return null;
            }

            taskModel.setUnitWidth(moduleModel.getUnitWidth());
            taskModel.setUnitHeight(moduleModel.getUnitHeight());
            taskModel.setColorType(moduleModel.getColorType());
            taskModel.setScanType(moduleModel.getScanType());
            taskModel.setScanHeight(moduleModel.getScanHeight());
            taskModel.setScanData(moduleModel.getScanData());
            taskModel.setScanParams(moduleModel.getScanParams());
            taskModel.setiCTypeID(moduleModel.getICTypeID());
            taskModel.setiCParams(moduleModel.getICParams());
            taskModel.setiCExtendParams(moduleModel.getICExtendParams());
            taskModel.setiCCmdParams(moduleModel.getICCmdParams());
            taskModel.setPerforParams(moduleModel.getPerforParams());
            taskModel.setDecodeIcType(moduleModel.getDecodeIcType());
            taskModel.setDecodeIcParams(moduleModel.getDecodeIcParams());
            taskModel.setDecodeIcExtendParams(moduleModel.getDecodeIcExtendParams());
            taskModel.setDecodeIcCmdParams(moduleModel.getDecodeIcCmdParams());
            taskModel.setOrderNo(moduleModel.getOrderNo());
            taskModel.setOrderBy(moduleModel.getOrderBy());
            taskModel.setModuleName(moduleModel.getModuleName());
            taskModel.setModuleID(moduleModel.getModuleID());
            taskModel.setFactoryID(moduleModel.getFactoryID());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return taskModel;
    }

    /**
     * Copies DeviceModel's display settings into a new TaskParameterModel, or returns null when
     * there is no model. The correction tables and UserInfo are not copied here, although
     * toCardDeviceModel reads UserInfo back.
     */
    @Override
    public TaskParameterModel getTaskParameterModel() {
        DeviceModel deviceModel = this.DeviceModel;
        if (deviceModel == null) {
            return null;
        }

        TaskParameterModel taskModel = new TaskParameterModel();
        taskModel.setWidth(deviceModel.getWidth());
        taskModel.setHeight(deviceModel.getHeight());
        taskModel.setGrayLevel(deviceModel.getGrayLevel());
        taskModel.setDisplayMode(deviceModel.getDisplayMode());
        taskModel.setRefreshRate(deviceModel.getRefreshRate());
        taskModel.setRefreshMultiple(deviceModel.getRefreshMultiple());
        taskModel.setClockFreq(deviceModel.getClockFreq());
        taskModel.setBrightnessMode(deviceModel.getBrightnessMode());
        taskModel.setGammaCorrection(deviceModel.getGammaCorrection());
        taskModel.setRedCorrection(deviceModel.getRedCorrection());
        taskModel.setGreenCorrection(deviceModel.getGreenCorrection());
        taskModel.setBlueCorrection(deviceModel.getBlueCorrection());
        taskModel.setUseGammaTab(deviceModel.getUseGammaTab());
        taskModel.setDataPolarity(deviceModel.getDataPolarity());
        taskModel.setOePolarity(deviceModel.getOEPolarity());
        // Masking with 0xFF keeps the low eight bits before narrowing. A current type of 0x1A3
        // becomes 0xA3 and is stored as byte -93, while values 0 to 127 pass through unchanged.
        taskModel.setCurrentType((byte) (deviceModel.getCurrentType() & 0xFF));
        taskModel.setRecvCardType(deviceModel.getRecvCardType());
        taskModel.setModuleID(deviceModel.getModuleID());
        taskModel.setUseRedCorrectionTab(deviceModel.getUseRedCorrectionTab());
        taskModel.setUseGreenCorrectionTab(deviceModel.getUseGreenCorrectionTab());
        taskModel.setUseBlueCorrectionTab(deviceModel.getUseBlueCorrectionTab());
        taskModel.setUseDotCorrectionTab(deviceModel.getUseDotCorrectionTab());
        taskModel.setFpgaFile(deviceModel.getFpgaFile());
        // Narrowed to its low byte in the same way as the current type above.
        taskModel.setHubType((byte) (deviceModel.getHubType() & 0xFF));
        taskModel.setMulDisplaySync(deviceModel.getMulDisplaySync());
        taskModel.setSyncTimeType(deviceModel.getSyncTimeType());
        taskModel.setGclkFreq(deviceModel.getGclkFreq());
        taskModel.setBlankingTime(deviceModel.getBlankingTime());
        taskModel.setLineOffset(deviceModel.getLineOffset());
        taskModel.setLineChangeTime(deviceModel.getLineChangeTime());
        taskModel.setOutputDirection(deviceModel.getOutputDirection());
        taskModel.setOutputMode(deviceModel.getOutputMode());
        taskModel.setOutputCount(deviceModel.getOutputCount());
        taskModel.setOutputExchange(deviceModel.getOutputExchange());
        taskModel.setCorrectMode(deviceModel.getCorrectMode());
        taskModel.setDisplayDutyCycle(deviceModel.getDisplayDutyCycle());
        taskModel.setLowGrayAdd(deviceModel.getLowGrayAdd());

        taskModel.setAfterGlowControl(deviceModel.getAfterGlowControl());
        taskModel.setAfterGlowPolarity(deviceModel.getAfterGlowPolarity());
        taskModel.setLastNoSignalMode(deviceModel.getLastNoSignalMode());

        return taskModel;
    }

    /**
     * Builds the sender settings from DeviceModel: display and UI sizes, a receive-card flag and
     * the network packet settings; returns null when there is no model.
     */
    @Override
    public TaskSendParameterModel getTaskSendParameterModel() {
        DeviceModel deviceModel = this.DeviceModel;
        if (deviceModel == null) {
            return null;
        }

        TaskSendParameterModel sendParamModel = new TaskSendParameterModel();
        sendParamModel.setDisplayWidth(deviceModel.getDisplayWidth());
        sendParamModel.setDisplayHeight(deviceModel.getDisplayHeight());
        sendParamModel.setUiDisplayWidth(deviceModel.getUiDisplayWidth());
        sendParamModel.setUiDisplayHeight(deviceModel.getUiDisplayHeight());

        // Receive-card flag derived from the device's current type
        switch (deviceModel.getCurrentType()) {
            // Current type 0 maps to flag 2 and type 1 maps to flag 0. Type 3 and every other
            // value, for example 2, give flag 1, so case 3 gives the same result as the default.
            case 0:
                sendParamModel.setRecvCardFlag(2);
                break;
            case 1:
                sendParamModel.setRecvCardFlag(0);
                break;
            case 3:
                sendParamModel.setRecvCardFlag(1);
                break;
            default:
                sendParamModel.setRecvCardFlag(1);
                break;
        }

        // Packet delay and packet size are passed through unchanged.
        sendParamModel.setNetPacketDelay(deviceModel.getNetPacketDelay());
        sendParamModel.setNetPacketBytes(deviceModel.getNetPacketBytes());

        return sendParamModel;
    }

    /**
     * Writes the AX* values into the given model in place and returns true only when
     * AXDisplayParam is set. A null model with AXDisplayParam set throws on the first setter; that
     * exception is caught and the method yields false. An exception partway through leaves the
     * fields written before it already changed.
     */
    public boolean toCardDeviceModel(DeviceModel deviceModel) {
        boolean ret = false;
        try {
            if (AXDisplayParam != null) {
                deviceModel.setWidth(AXDisplayParam.getWidth());
                deviceModel.setHeight(AXDisplayParam.getHeight());
                deviceModel.setGrayLevel(AXDisplayParam.getGrayLevel());
                deviceModel.setDisplayMode(AXDisplayParam.getDisplayMode());
                deviceModel.setRefreshRate(AXDisplayParam.getRefreshRate());
                deviceModel.setRefreshMultiple(AXDisplayParam.getRefreshMultiple());
                deviceModel.setClockFreq(AXDisplayParam.getClockFreq());
                deviceModel.setBrightnessMode(AXDisplayParam.getBrightnessMode());
                deviceModel.setGammaCorrection(AXDisplayParam.getGammaCorrection());
                deviceModel.setRedCorrection(AXDisplayParam.getRedCorrection());
                deviceModel.setGreenCorrection(AXDisplayParam.getGreenCorrection());
                deviceModel.setBlueCorrection(AXDisplayParam.getBlueCorrection());
                deviceModel.setUseGammaTab(AXDisplayParam.getUseGammaTab());
                deviceModel.setDataPolarity(AXDisplayParam.getDataPolarity());
                deviceModel.setOEPolarity(AXDisplayParam.getOePolarity());
                // Uses the same low-byte narrowing as getTaskParameterModel, so values 0 to 255
                // keep their bit pattern through a write and a read.
                deviceModel.setCurrentType((byte) (AXDisplayParam.getCurrentType() & 0xFF));
                deviceModel.setRecvCardType(AXDisplayParam.getRecvCardType());
                deviceModel.setModuleID(AXDisplayParam.getModuleID());
                deviceModel.setUseRedCorrectionTab(AXDisplayParam.getUseRedCorrectionTab());
                deviceModel.setUseGreenCorrectionTab(AXDisplayParam.getUseGreenCorrectionTab());
                deviceModel.setUseBlueCorrectionTab(AXDisplayParam.getUseBlueCorrectionTab());
                deviceModel.setUseDotCorrectionTab(AXDisplayParam.getUseDotCorrectionTab());
                deviceModel.setFpgaFile(AXDisplayParam.getFpgaFile());
                deviceModel.setHubType((byte) (AXDisplayParam.getHubType() & 0xFF));
                deviceModel.setUserInfo(AXDisplayParam.getUserInfo());
                deviceModel.setMulDisplaySync(AXDisplayParam.getMulDisplaySync());
                deviceModel.setSyncTimeType(AXDisplayParam.getSyncTimeType());
                deviceModel.setGclkFreq(AXDisplayParam.getGclkFreq());
                deviceModel.setBlankingTime(AXDisplayParam.getBlankingTime());
                deviceModel.setLineOffset(AXDisplayParam.getLineOffset());
                deviceModel.setLineChangeTime(AXDisplayParam.getLineChangeTime());
                deviceModel.setOutputDirection(AXDisplayParam.getOutputDirection());
                deviceModel.setOutputMode(AXDisplayParam.getOutputMode());
                deviceModel.setOutputCount(AXDisplayParam.getOutputCount());
                deviceModel.setOutputExchange(AXDisplayParam.getOutputExchange());
                deviceModel.setCorrectMode(AXDisplayParam.getCorrectMode());
                deviceModel.setDisplayDutyCycle(AXDisplayParam.getDisplayDutyCycle());
                deviceModel.setLowGrayAdd(AXDisplayParam.getLowGrayAdd());
                deviceModel.setAfterGlowControl(AXDisplayParam.getAfterGlowControl());
                deviceModel.setAfterGlowPolarity(AXDisplayParam.getAfterGlowPolarity());
                deviceModel.setLastNoSignalMode(AXDisplayParam.getLastNoSignalMode());

                ret = true;
            }

            // Once ret is true, AXDisplayParam is known to be non-null, so its use flags can be
            // read without a separate check. Each table needs both a non-empty string and its
            // flag, and setting ret to true again does not change its value.
            if (ret && !StringUtils.isNullOrEmpty(AXGammaTab) && AXDisplayParam.getUseGammaTab()) {
                deviceModel.setGammaTable(AXGammaTab);
                ret = true;
            }

            if (ret && !StringUtils.isNullOrEmpty(AXRedCorrectTab) && AXDisplayParam.getUseRedCorrectionTab()) {
                deviceModel.setRedCorrectionTable(AXRedCorrectTab);
                ret = true;
            }

            if (ret && !StringUtils.isNullOrEmpty(AXGreenCorrectTab) && AXDisplayParam.getUseGreenCorrectionTab()) {
                deviceModel.setGreenCorrectionTable(AXGreenCorrectTab);
                ret = true;
            }

            if (ret && !StringUtils.isNullOrEmpty(AXBlueCorrectTab) && AXDisplayParam.getUseBlueCorrectionTab()) {
                deviceModel.setBlueCorrectionTable(AXBlueCorrectTab);
                ret = true;
            }

            if (ret && !StringUtils.isNullOrEmpty(AXDotCorrectTab) && AXDisplayParam.getUseDotCorrectionTab()) {
                deviceModel.setDotCorrectionTable(AXDotCorrectTab);
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Copies every AXModuleParam value into the given module in place. Returns false for a null
     * module or a null AXModuleParam. If a setter throws, it prints the trace and returns false,
     * and the fields set before it stay changed.
     */
    public boolean toModuleModel(ModuleModel moduleModel) {
        if (moduleModel == null) {
            return false;
        }

        boolean ret = false;
        try {
            if (AXModuleParam == null) {
                return false;
            }

            moduleModel.setUnitWidth(AXModuleParam.getUnitWidth());
            moduleModel.setUnitHeight(AXModuleParam.getUnitHeight());
            moduleModel.setColorType(AXModuleParam.getColorType());
            moduleModel.setScanType(AXModuleParam.getScanType());
            moduleModel.setScanHeight(AXModuleParam.getScanHeight());
            moduleModel.setScanData(AXModuleParam.getScanData());
            moduleModel.setScanParams(AXModuleParam.getScanParams());
            moduleModel.setICTypeID(AXModuleParam.getiCTypeID());
            moduleModel.setICParams(AXModuleParam.getiCParams());
            moduleModel.setICExtendParams(AXModuleParam.getiCExtendParams());
            moduleModel.setICCmdParams(AXModuleParam.getiCCmdParams());
            moduleModel.setPerforParams(AXModuleParam.getPerforParams());
            moduleModel.setDecodeIcType(AXModuleParam.getDecodeIcType());
            moduleModel.setDecodeIcParams(AXModuleParam.getDecodeIcParams());
            moduleModel.setDecodeIcExtendParams(AXModuleParam.getDecodeIcExtendParams());
            moduleModel.setDecodeIcCmdParams(AXModuleParam.getDecodeIcCmdParams());
            moduleModel.setOrderNo(AXModuleParam.getOrderNo());
            moduleModel.setOrderBy(AXModuleParam.getOrderBy());
            moduleModel.setModuleName(AXModuleParam.getModuleName());
            moduleModel.setModuleID(AXModuleParam.getModuleID());
            moduleModel.setFactoryID(AXModuleParam.getFactoryID());

            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Returns a changed copy and leaves the argument as it was. The result is null when the copy
     * fails or when toCardDeviceModel returns false, for instance because AXDisplayParam is null.
     */
    public DeviceModel toNewDeviceModel(DeviceModel deviceModel) {
        DeviceModel newModel = null;
        try {
            // copyDeviceModel prints and swallows its own exceptions, so a failed copy reaches
            // here only as null.
            newModel = copyDeviceModel(deviceModel);
            if (newModel == null) {
                return null;
            }

            if (!toCardDeviceModel(newModel)) {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newModel;
    }
}
