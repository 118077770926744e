/*
 * Holds the status and geometry a card reports about itself, filled either from a TaskDetectModel
 * or by parsing a binary reply. fromBytes reads ten 32-bit ints, each passed through
 * ByteUtils.reverseInt, and then three length-prefixed strings. The order of those reads is the
 * layout it expects. fromTaskDetectModel uses the display size as the UI size when either UI
 * dimension is zero. fromBytes leaves the UI size at zero.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TaskDetectModel;

import java.io.DataInputStream;
import java.io.Serializable;

public class DeviceInfoParam implements Serializable {
    public static final int DeviceIdSize = 16 * 8;
    public static final int DeviceNameSize = 16 * 8;
    public static final int MIN_STR_LEN = 8;
    /**
     * readString rejects a length of 128 or more, so the longest string it accepts is 127 bytes.
     */
    public static final int MAX_STR_LEN = 128;

    private int mConfigStatus = 0;
    private int mDisplayStatus = 0;
    private int mLcdWidth = 0;
    private int mLcdHeight = 0;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mUIDisplayWidth = 0;
    private int mUIDisplayHeight = 0;
    private int mProgramWidth = 0;
    private int mProgramHeight = 0;
    private int mCardId = 0;
    private String mDeviceId = "";
    private String mCardName = "";
    private int mCurrentType = 0;
    private String mProductDate = "";

    public DeviceInfoParam() {

    }

    // Reads a length-prefixed UTF-8 string
    private String readString(DataInputStream inputStream) {
        String ret = null;
        try {
            // The length prefix goes through reverseInt, the same as the int fields in fromBytes.
            int len = ByteUtils.reverseInt(inputStream.readInt());
            // For a rejected length, the method returns null before reading any of the string
            // bytes.
            if (len >= MAX_STR_LEN) {
                return null;
            }

            // A negative length makes this allocation throw, which the catch below turns into a
            // null result.
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            // trim drops leading and trailing characters up to the space character, so zero bytes
            // padding a fixed field are removed as well.
            ret = new String(buffer, "UTF-8").trim();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Copies every detected field into a new param, including the device name, which is stored as
     * the card name.
     */
    public static DeviceInfoParam fromTaskDetectModel(TaskDetectModel taskDetectModel) {
        DeviceInfoParam param = new DeviceInfoParam();
        param.setConfigStatus(taskDetectModel.getConfigStatus());
        param.setCardId(taskDetectModel.getCardId());
        param.setCurrentType(taskDetectModel.getCurrentType());
        param.setDeviceId(taskDetectModel.getDeviceId());
        param.setCardName(taskDetectModel.getDeviceName());
        param.setDisplayHeight(taskDetectModel.getDisplayHeight());
        param.setDisplayStatus(taskDetectModel.getDisplayStatus());
        param.setDisplayWidth(taskDetectModel.getDisplayWidth());
        param.setLcdHeight(taskDetectModel.getLcdHeight());
        param.setLcdWidth(taskDetectModel.getLcdWidth());
        param.setProductDate(taskDetectModel.getProductDate());
        param.setProgramHeight(taskDetectModel.getProgramHeight());
        param.setProgramWidth(taskDetectModel.getProgramWidth());

        // Both UI dimensions must be non-zero. UI 640 by 0 falls back to the display width and
        // height as a pair, not just the missing height.
        if (taskDetectModel.getUiDisplayWidth() != 0 && taskDetectModel.getUiDisplayHeight() != 0) {
            param.setUIDisplayWidth(taskDetectModel.getUiDisplayWidth());
            param.setUIDisplayHeight(taskDetectModel.getUiDisplayHeight());
        } else {
            param.setUIDisplayWidth(taskDetectModel.getDisplayWidth());
            param.setUIDisplayHeight(taskDetectModel.getDisplayHeight());
        }

        return param;
    }

    /**
     * Returns false when any int read throws, for example at end of stream, and keeps the fields
     * read before that point. readString catches its own errors, so a bad string only leaves that
     * field null and the method still returns true.
     */
    public boolean fromBytes(DataInputStream inputStream) {
        try {
            mConfigStatus = ByteUtils.reverseInt(inputStream.readInt());
            mDisplayStatus = ByteUtils.reverseInt(inputStream.readInt());
            mCardId = ByteUtils.reverseInt(inputStream.readInt());
            mLcdWidth = ByteUtils.reverseInt(inputStream.readInt());
            mLcdHeight = ByteUtils.reverseInt(inputStream.readInt());
            mDisplayWidth = ByteUtils.reverseInt(inputStream.readInt());
            mDisplayHeight = ByteUtils.reverseInt(inputStream.readInt());
            mProgramWidth = ByteUtils.reverseInt(inputStream.readInt());
            mProgramHeight = ByteUtils.reverseInt(inputStream.readInt());
            mCurrentType = ByteUtils.reverseInt(inputStream.readInt());

            // Read in the order device id, card name, product date, matching the reply layout.
            mDeviceId = readString(inputStream);
            mCardName = readString(inputStream);
            mProductDate = readString(inputStream);
        } catch (Exception ignored) {
            return false;
        }

        return true;
    }

    public int getCardId() {
        return mCardId;
    }

    public void setCardId(int mCardId) {
        this.mCardId = mCardId;
    }

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(String mCardName) {
        this.mCardName = mCardName;
    }

    public int getConfigStatus() {
        return mConfigStatus;
    }

    public void setConfigStatus(int mConfigStatus) {
        this.mConfigStatus = mConfigStatus;
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    public void setCurrentType(int mCurrentType) {
        this.mCurrentType = mCurrentType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    public void setDisplayHeight(int mDisplayHeight) {
        this.mDisplayHeight = mDisplayHeight;
    }

    public int getDisplayStatus() {
        return mDisplayStatus;
    }

    public void setDisplayStatus(int mDisplayStatus) {
        this.mDisplayStatus = mDisplayStatus;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public void setDisplayWidth(int mDisplayWidth) {
        this.mDisplayWidth = mDisplayWidth;
    }

    public int getLcdHeight() {
        return mLcdHeight;
    }

    public void setLcdHeight(int mLcdHeight) {
        this.mLcdHeight = mLcdHeight;
    }

    public int getLcdWidth() {
        return mLcdWidth;
    }

    public void setLcdWidth(int mLcdWidth) {
        this.mLcdWidth = mLcdWidth;
    }

    public String getProductDate() {
        return mProductDate;
    }

    public void setProductDate(String mProductDate) {
        this.mProductDate = mProductDate;
    }

    public int getProgramHeight() {
        return mProgramHeight;
    }

    public void setProgramHeight(int mProgramHeight) {
        this.mProgramHeight = mProgramHeight;
    }

    public int getProgramWidth() {
        return mProgramWidth;
    }

    public void setProgramWidth(int mProgramWidth) {
        this.mProgramWidth = mProgramWidth;
    }

    public int getUIDisplayHeight() {
        return mUIDisplayHeight;
    }

    public void setUIDisplayHeight(int mUIDisplayHeight) {
        this.mUIDisplayHeight = mUIDisplayHeight;
    }

    /**
     * Stays zero after fromBytes alone, since only fromTaskDetectModel or the setter assigns it.
     */
    public int getUIDisplayWidth() {
        return mUIDisplayWidth;
    }

    public void setUIDisplayWidth(int mUIDisplayWidth) {
        this.mUIDisplayWidth = mUIDisplayWidth;
    }
}
