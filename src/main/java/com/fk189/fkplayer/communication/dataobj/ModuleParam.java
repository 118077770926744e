/*
 * Describes a unit board: its size, color and scan type, IC type, 32 driver parameters, 1024 bytes
 * of scan data, several IC byte arrays and three name strings. The data moves two ways: to and
 * from a ModuleModel, which holds the arrays as comma-separated decimal strings, and to and from a
 * binary stream, where numbers go through ByteUtils and strings are length-prefixed UTF-8. The
 * get...Str methods build those strings for toModuleModel, and the set... methods parse them for
 * fromModuleModel. The binary form carries only the scalar fields, params, scanData and the three
 * strings, not the IC or perforation arrays.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.model.ModuleModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

import app.util.StringUtils;

public class ModuleParam implements Serializable {
    /**
     * 最大参数个数
     */
    public static final int ParamCount = 32;
    public static final int ScanDataSize = 1024;

    public int width;      ///< 单元板宽度
    public int height;     ///< 单元板高度
    public int colorType;  ///< 颜色类型
    public int scanType;   ///< 扫描方式
    public int scanHeight; ///< 扫描高度

    public int icType;     ///< IC类型

    /**
     * Always 32 entries after setParams; fromBytes fills at most the first 32 in place and never
     * resizes it.
     */
    public int[] params = new int[ParamCount];  ///< 驱动参数

    public byte[] iCParams;      ///< 驱动IC参数
    public byte[] iCExtendParams; ///< 驱动IC扩展参数
    public byte[] iCCmdParams;    ///< 驱动IC命令扩展参数
    /**
     * Must be non-null for getScanDataStr and toBytes. setScanData always makes it 1024 bytes,
     * while fromBytes can make it shorter.
     */
    public byte[] scanData;        ///< 扫描方式扩展参数
    public byte[] perforParams;    ///< 穿孔屏参数

    public String name;        ///< 单元板名称
    public String id;          ///< 单元板ID
    public String factoryId;   ///< 厂商ID

    /**
     * Returns false for a null target or when any getter throws, for example on a null scanData in
     * getScanDataStr. Setters called before the failure have already changed dst.
     */
    public boolean toModuleModel(ModuleModel dst) {
        boolean result = false;
        if(dst == null)
            return false;

        try {
            dst.setUnitWidth(this.width);
            dst.setUnitHeight(this.height);

            dst.setColorType((byte)colorType);
            dst.setScanType(this.scanType);
            dst.setScanHeight(this.scanHeight);
            dst.setICTypeID(this.icType);

            dst.setModuleName(this.name);
            dst.setModuleID(this.id);
            dst.setFactoryID(this.factoryId);

            dst.setScanParams(getParamsDataStr());
            dst.setICParams(getICParamsStr());

            dst.setICExtendParams(getICExtendParamsStr());
            dst.setICCmdParams(getICCmdParamsStr());

            dst.setPerforParams(getPerforParamsStr());
            dst.setScanData(getScanDataStr());

            result = true;
        }
        catch (Exception ex) { }
        return result;
    }

    /**
     * Copies the scalars first, then parses the string fields. setScanData has no catch of its
     * own, so a bad or null scan string lands in this catch: the method returns false, and the IC
     * arrays, name, id and factoryId are left unchanged.
     */
    public boolean fromModuleModel(ModuleModel src) {
        boolean result = false;
        if(src == null)
            return false;

        try {
            this.width = src.getUnitWidth();
            this.height = src.getUnitHeight();
            this.colorType = src.getColorType();
            this.scanType = src.getScanType();
            this.scanHeight = src.getScanHeight();
            this.icType = src.getICTypeID();

            this.setParams(src.getScanParams());
            this.setScanData(src.getScanData());
            this.setICParamsData(src.getICParams());
            this.setICExtendParams(src.getICExtendParams());
            this.setICCmdParams(src.getICCmdParams());

            this.setPerforParams(src.getPerforParams());

            this.name = src.getModuleName();
            this.id = src.getModuleID();
            this.factoryId = src.getFactoryID();

            result = true;
        }
        catch (Exception ex) { }
        return result;
    }

    /**
     * Joins every entry with commas, zeros included: params {3,5,0,...} gives "3,5,0,...,0" with
     * 32 numbers.
     */
    public String getParamsDataStr() {
        String result = "";
        int i = 0;
        for(i = 0; i < params.length - 1; i++)
            result += (params[i] + ",");
        result += params[i];

        return result;
    }
    public String getICParamsStr() {
        if(iCParams == null || iCParams.length <= 0)
            return "";

        return StringUtils.bytesToString(iCParams);
    }
    public String getICExtendParamsStr() {
        String result = "";
        if(iCExtendParams == null || iCExtendParams.length <= 0)
            return result;

        int i = 0;
        // Each byte is masked to 0..255 so negative Java bytes print unsigned: {0x10, (byte)0xFF}
        // gives "16,255".
        for(; i < iCExtendParams.length - 1; i++) {
            int value = iCExtendParams[i];
            value = value & 0x0ff;
            result += (value + ",");
        }
        int value = iCExtendParams[i];
        value = value & 0x0ff;

        result += value;
        return result;
    }

    public String getICCmdParamsStr() {
        if(iCCmdParams == null || iCCmdParams.length <= 0)
            return "";

        return StringUtils.bytesToString(iCCmdParams);
    }

    /**
     * Same unsigned join as getICExtendParamsStr but with no null check; after setScanData the
     * result has 1024 numbers.
     */
    public String getScanDataStr() {
        String result = "";
        int i = 0;
        for(; i < scanData.length - 1; i++) {
            int value = scanData[i];
            value = (value & 0x0ff);

            result += (value + ",");
        }
        int value = scanData[i];
        value = (value & 0x0ff);

        result += value;
        return result;
    }

    public String getPerforParamsStr() {
        if(perforParams == null || perforParams.length <= 0)
            return "";

        return StringUtils.bytesToString(perforParams);
    }

    /**
     * Starts from a fresh 32-entry zero array. Pieces beyond 32 are ignored, and the first
     * unparsable piece ends parsing: "5,x,7" leaves params[0]=5 and the rest 0.
     */
    public void setParams(String str) {
        params = new int[ParamCount];

        try {
            if(!StringUtils.isNullOrEmpty(str)) {
                String[] strArr = str.split(",");
                int length = Math.min(params.length, strArr.length);

                for (int i = 0; i < length; i++)
                    params[i] = Integer.parseInt(strArr[i]);
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Sizes the array to the number of comma pieces. Empty or unparsable pieces stay 0, and each
     * value keeps only its low 8 bits, so "300" becomes 44. A null or empty string keeps the
     * previous array. String.split drops trailing empty pieces, so "1,2," gives two bytes.
     */
    public void setICParamsData(String str) {
        if(StringUtils.isNullOrEmpty(str))
            return;

        String[] paramsStrArr = str.split(",");
        iCParams = new byte[paramsStrArr.length];

        int index = 0;
        for(String item : paramsStrArr) {
            if(item.length() > 0) {
                try {
                    int value = Integer.parseInt(item);
                    value = value & 0x00ff;
                    iCParams[index] = (byte)value;
                }
                catch (Exception ex) { }
            }
            index++;
        }
    }

    /**
     * Same parsing rules as setICParamsData, applied to iCExtendParams.
     */
    public void setICExtendParams(String str) {
        if(StringUtils.isNullOrEmpty(str))
            return;

        String[] paramsStrArr = str.split(",");
        iCExtendParams = new byte[paramsStrArr.length];

        int index = 0;
        for(String item : paramsStrArr) {
            if(item.length() > 0) {
                try {
                    int value = Integer.parseInt(item);
                    value = value & 0x00ff;
                    iCExtendParams[index] = (byte)value;
                }
                catch (Exception ex) { }
            }
            index++;
        }
    }

    /**
     * A null or empty string keeps the previous array; otherwise StringUtils.parseBytes builds a
     * new one.
     */
    public void setICCmdParams(String str) {
        if(StringUtils.isNullOrEmpty(str))
            return;

        iCCmdParams = StringUtils.parseBytes(str, ",");
    }

    public void setPerforParams(String str) {
        if(StringUtils.isNullOrEmpty(str))
            return;

        perforParams = StringUtils.parseBytes(str, ",");
    }

    /**
     * Always allocates 1024 bytes and fills from the start, leaving the tail 0; pieces beyond 1024
     * are ignored. Unlike the other setters it has no null check or catch, so a null string or a
     * bad number throws to the caller.
     */
    public void setScanData(String str) {
        scanData = new byte[ScanDataSize];
        String[] strArr = str.split(",");
        int length = Math.min(scanData.length, strArr.length);

        for(int i = 0; i < length; i++) {
            int value = Integer.parseInt(strArr[i]);
            value = value & 0x00ff;
            scanData[i] = (byte)value;
        }
    }

    /**
     * Layout: width and height as ints, colorType and scanType as shorts, scanHeight and icType as
     * ints, then the param count and each param, then a scan-data length and block, then name, id
     * and factoryId through writeString.
     */
    public byte[] toBytes() {
        byte[] result = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(4096);
        try {
            stream.write(ByteUtils.intToBytes(width));
            stream.write(ByteUtils.intToBytes(height));
            stream.write(ByteUtils.shortToBytes((short)colorType));
            stream.write(ByteUtils.shortToBytes((short)scanType));
            stream.write(ByteUtils.intToBytes(scanHeight));
            stream.write(ByteUtils.intToBytes(icType));

            stream.write(ByteUtils.intToBytes(params.length));
            for(int i = 0; i < params.length; i++)
                stream.write(ByteUtils.intToBytes(params[i]));

            // The scan block is always written as exactly 1024 bytes with a length field of 1024.
            // Longer data is cut and shorter data is padded with zeros, so 600 bytes become 600
            // data bytes followed by 424 zeros.
            byte[] scanData_bytes = new byte[ScanDataSize];

            if(scanData.length == ScanDataSize) {
                stream.write(ByteUtils.intToBytes(scanData.length));
                stream.write(scanData);
            }
            else if(scanData.length > ScanDataSize) {
                System.arraycopy(scanData, 0, scanData_bytes, 0, ScanDataSize);
                stream.write(ByteUtils.intToBytes(scanData_bytes.length));
                stream.write(scanData_bytes);
            }
            else {
                System.arraycopy(scanData, 0, scanData_bytes, 0, scanData.length);
                stream.write(ByteUtils.intToBytes(scanData_bytes.length));
                stream.write(scanData_bytes);
            }

            writeString(stream, name);
            writeString(stream, id);
            writeString(stream, factoryId);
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

    /**
     * Writes a 4-byte length and then the UTF-8 bytes. A null or empty string, or a null or empty
     * conversion result, writes only a length of 0.
     */
    private void writeString(ByteArrayOutputStream stream, String value) {
        try {
            if(!StringUtils.isNullOrEmpty(value)) {
                byte[] value_bytes = ByteUtils.stringToBytes(value, "UTF-8");
                if(value_bytes != null && value_bytes.length > 0) {
                    stream.write(ByteUtils.intToBytes(value_bytes.length));
                    stream.write(value_bytes);
                }
                else {
                    stream.write(ByteUtils.intToBytes(0));
                }
            }
            else {
                stream.write(ByteUtils.intToBytes(0));
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    public static final int MAX_STR_LEN = 128;
    /**
     * Reads a length through reverseInt, then that many bytes as UTF-8, trimmed. A length of 128
     * or more gives null. A negative length or a read error is caught and also gives null.
     */
    private String readString(DataInputStream is) {
        String result = null;

        try {
            int length = is.readInt();
            length = ByteUtils.reverseInt(length);

            if(length >= MAX_STR_LEN)
                return null;

            byte[] data = new byte[length];
            is.read(data);
            result = new String(data, "UTF-8").trim();
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }

    /**
     * Reads the layout that toBytes writes, with ints through reverseInt and shorts through
     * reverseShort. Returns false on a negative scan length or any stream error, and fields read
     * before the failure keep their new values.
     */
    public boolean fromBytes(DataInputStream is) {
        boolean result = false;
        try {
            width = ByteUtils.reverseInt(is.readInt());
            height = ByteUtils.reverseInt(is.readInt());
            colorType = ByteUtils.reverseShort((short) is.readUnsignedShort());
            scanType = ByteUtils.reverseShort((short) is.readUnsignedShort());

            scanHeight = ByteUtils.reverseInt(is.readInt());
            icType = ByteUtils.reverseInt(is.readInt());

            int len = ByteUtils.reverseInt(is.readInt());

            // At most 32 params are read into the existing array; entries at and past the stream's
            // count keep their old values.
            len = Math.min(params.length, len);
            for(int i = 0; i < len; i++)
                params[i] = ByteUtils.reverseInt(is.readInt());

            len = ByteUtils.reverseInt(is.readInt());
            if(len < 0)
                return false;

            // Keeps at most 1024 scan bytes and skips the rest: a length of 1500 reads 1024 bytes
            // and skips 476.
            scanData = new byte[Math.min(len, ScanDataSize)];
            is.read(scanData);
            if(len > scanData.length)
                is.skipBytes(len - scanData.length);

            name = readString(is);
            id = readString(is);

            factoryId = readString(is);
            result = true;
        }
        catch (Exception ex) { }
        return result;
    }

    public final static int IdSize = 64;
    public final static int NameSize = 64;
}
