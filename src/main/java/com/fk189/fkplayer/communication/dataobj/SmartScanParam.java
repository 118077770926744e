/*
 * Carries one smart-scan command together with module settings, scan parameters and an FPGA file
 * name. It converts between a SmartScanModel (converToModel and fromModel), a TaskSmartScanModel
 * for task code, and a binary form. The binary form has a fixed header, a counted parameter list
 * and a 64-byte file name field, and fromBytes and toBytes use the same field order and widths.
 */
package com.fk189.fkplayer.communication.dataobj;

import android.graphics.Color;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TaskSmartScanModel;
import com.fk189.fkplayer.control.SmartScanHelper;
import com.fk189.fkplayer.model.SmartScanModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;
import java.util.Arrays;

public class SmartScanParam implements Serializable {

    /**
     * Values for scanCmd; toTaskSmartScanModel treats CMD_SMART_SCAN_Text specially.
     */
    public static final int CMD_SMART_SCAN_DATA = 0;
    public static final int CMD_SMART_SCAN_OE   = 1;
    public static final int CMD_SMART_SCAN_RGB  = 2;
    public static final int CMD_SMART_SCAN_CtrlLine = 3;
    public static final int CMD_SMART_SCAN_ScanLine = 4;
    public static final int CMD_SMART_SCAN_Scan = 5;
    public static final int CMD_SMART_SCAN_ScanAuto = 6;
    public static final int CMD_SMART_SCAN_CheckFpgaFile = 7;
    public static final int CMD_SMART_SCAN_Text = 8;

    public static final int FpgaFileSize = 64;

    public int scanCmd;
    public int cmdParam1;
    public int cmdParam2;
    public int width;
    public int height;
    public int colorType;
    public int scanType;
    public int scanHeight;
    public int icType;
    public int decodeIcType;
    public int hubType;

    public  static final int ParamCount = 16;
    /**
     * Starts with 16 entries, but fromBytes replaces it with an array sized to the count read,
     * which can be larger, smaller or empty.
     */
    public int[] params = new int[ParamCount];
    public String fpagFile;
    public int drawOffset = 0;
    public int programId;

    public TaskSmartScanModel toTaskSmartScanModel() {
        TaskSmartScanModel model = new TaskSmartScanModel();
        model.setScanCmd(scanCmd);
        model.setCmdParam1(cmdParam1);
        model.setCmdParam2(cmdParam2);
        model.setWidth(width);
        model.setHeight(height);
        model.setColorType(colorType);
        model.setScanType(scanType);
        model.setScanHeight(scanHeight);
        model.setIcType(icType);
        model.setDecodeIcType(decodeIcType);
        model.setScanParams(getParamsDataStr());
        model.setFpgaFile(fpagFile);
        model.setHubType(hubType);
        model.setProgramId(programId);
        model.setDrawOffset(drawOffset);

        // The text command gets a fixed test string of digits and uppercase letters at size 16 in
        // white; every other command gets an empty text.
        if(scanCmd == SmartScanParam.CMD_SMART_SCAN_Text) {
            String showText = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            model.setShowText(showText);
            model.setTextFontSize(16);
            model.setTextColor(Color.WHITE);
        }
        else {
            model.setShowText("");
        }
        return model;
    }

    /**
     * Same join as ModuleParam. An empty params array, which a count of 0 from fromBytes
     * leaves, gives an empty string.
     */
    public String getParamsDataStr() {
        String result = "";
        if(params.length == 0)
            return result;
        int i = 0;
        for(i = 0; i < params.length - 1; i++)
            result += (params[i] + ",");
        result += params[i];

        return result;
    }

    public SmartScanModel converToModel() {
        SmartScanModel model = new SmartScanModel();
        model.setScanCmd(scanCmd);
        model.setCmdParam1(cmdParam1);
        model.setCmdParam2(cmdParam2);
        model.setWidth(width);
        model.setHeight(height);
        model.setColorType(colorType);
        model.setScanType(scanType);
        model.setScanHeight(scanHeight);
        model.setIcType(icType);
        model.setDecodeIcType(decodeIcType);
        model.setParams(params);

        model.setFpgaFile(fpagFile);
        model.setHubType(hubType);
        model.setProgramId(programId);
        model.setDrawOffset(drawOffset);
        return model;
    }

    /**
     * Zeroes params before copying so entries past the model's count do not keep old values. It
     * then copies min(params.length, model param count) values through SmartScanHelper.getParam.
     * Any exception, such as a null model, returns false with the earlier fields already set.
     */
    public boolean fromModel(SmartScanModel model) {
        boolean result = false;
        try {
            int len = 0;

            scanCmd = model.getScanCmd();
            cmdParam1 = model.getCmdParam1();
            cmdParam2 = model.getCmdParam2();

            width = model.getWidth();
            height = model.getHeight();
            colorType = model.getColorType();
            scanType = model.getScanType();
            scanHeight = model.getScanHeight();

            icType = model.getIcType();
            decodeIcType = model.getDecodeIcType();
            hubType = model.getHubType();

            for(int i = 0; i < params.length; i++)
                params[i] = 0;

            SmartScanHelper helper = new SmartScanHelper(model);

            len = Math.min(params.length, model.getParams().length);
            for(int i = 0; i < len; i++)
                params[i] = helper.getParam(i);

            programId = model.getProgramId();
            fpagFile = model.getFpgaFile();
            drawOffset = model.getDrawOffset();

            result = true;
        }
        catch (Exception ex) { }

        return result;
    }

    public boolean fromBytes(DataInputStream is) {
        boolean result = false;
        try {
            scanCmd = is.readInt();
            scanCmd = ByteUtils.reverseInt(scanCmd);
            cmdParam1 = is.readShort();
            cmdParam1 = ByteUtils.reverseShort((short)cmdParam1);
            cmdParam2 = is.readShort();
            cmdParam2 = ByteUtils.reverseShort((short)cmdParam2);

            // Four reserved bytes are read and dropped; toBytes writes them as zero.
            is.readInt();

            width = is.readShort();
            width = ByteUtils.reverseShort((short)width);
            height = is.readShort();
            height = ByteUtils.reverseShort((short)height);
            colorType = is.readShort();
            colorType = ByteUtils.reverseShort((short)colorType);
            scanType = is.readShort();
            scanType = ByteUtils.reverseShort((short)scanType);
            scanHeight = is.readShort();
            scanHeight = ByteUtils.reverseShort((short)scanHeight);
            icType = is.readShort();
            icType = ByteUtils.reverseShort((short)icType);
            decodeIcType = is.readShort();
            decodeIcType = ByteUtils.reverseShort((short)decodeIcType);
            hubType = is.readInt();
            hubType = ByteUtils.reverseInt(hubType);

            int len = is.readInt();
            len = ByteUtils.reverseInt(len);

            if(len < 0)
                return false;

            // Grows the array by doubling from min(len,16) up to len, so a count of 40 goes 16,
            // 32, 40. Memory then grows with the values actually read, not with the claimed count.
            int[] values = new int[Math.min(len, ParamCount)];
            for(int i = 0; i < len; i++) {
                if(i == values.length)
                    values = Arrays.copyOf(values, (int)Math.min((long)len, (long)values.length * 2));
                int par = is.readInt();
                values[i] = ByteUtils.reverseInt(par);
            }
            // params is replaced only after every value is read, so a stream that ends early keeps
            // the old array.
            params = values;
            // The file name is a fixed 64-byte UTF-8 field. trim removes padding because it strips
            // every char up to U+0020, NUL included.
            byte[] fpgaStr = new byte[FpgaFileSize];
            is.read(fpgaStr);
            fpagFile = new String(fpgaStr, "UTF-8").trim();

            result = true;
        }
        catch (Exception ex) { }
        return result;
    }

    /**
     * Writes the layout that fromBytes reads. Size and type fields are narrowed to shorts, so
     * values outside the short range lose their high bits. A null or empty params writes a count
     * of 0 and no values.
     */
    public byte[] toBytes() {
        byte[] result = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(4096);
        try {
            stream.write(ByteUtils.intToBytes(scanCmd));
            stream.write(ByteUtils.shortToBytes((short)cmdParam1));
            stream.write(ByteUtils.shortToBytes((short)cmdParam2));

            stream.write(ByteUtils.intToBytes(0));

            stream.write(ByteUtils.shortToBytes((short)width));
            stream.write(ByteUtils.shortToBytes((short)height));
            stream.write(ByteUtils.shortToBytes((short)colorType));
            stream.write(ByteUtils.shortToBytes((short)scanType));
            stream.write(ByteUtils.shortToBytes((short)scanHeight));
            stream.write(ByteUtils.shortToBytes((short)icType));
            stream.write(ByteUtils.shortToBytes((short)decodeIcType));
            stream.write(ByteUtils.intToBytes(hubType));

            int len = 0;
            if(params != null && params.length > 0)
                len = params.length;

            stream.write(ByteUtils.intToBytes(len));
            for(int i = 0; i < len; i++) {
                stream.write(ByteUtils.intToBytes(params[i]));
            }
            // The size 64 matches FpgaFileSize, the number of bytes fromBytes reads back for the
            // name.
            byte[] fpgaBytes = ByteUtils.stringToFixedBytes(fpagFile, "UTF-8", FpgaFileSize);
            stream.write(fpgaBytes);
        }
        catch (Exception ex) { }
        try {
            result = stream.toByteArray();
        }
        catch (Exception ex) {
            return null;
        }

        try {
            stream.close();
        }
        catch (Exception ex) {}
        return result;
    }
}
