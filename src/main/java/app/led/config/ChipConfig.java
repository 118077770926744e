/*
 * Holds the register settings for an LED driver chip and serializes them into a fixed 128-byte
 * block. createFor picks a subclass from the module's IC type id, or the base class when the id is
 * not listed. createAndLoad then calls loadConfig, which fills the shared protected fields from
 * the module editor's parameter table (readTable) and its command block (readHeader). Subclasses
 * override readHeader, toBytes and the empty hooks to change the layout or derive values. The read
 * methods must run before toBytes, or the block carries only constructor defaults and zeros.
 */
package app.led.config;

import android.content.Context;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public class ChipConfig {
    protected Device device;
    protected ModuleEditor moduleEditor;
    /**
     * First int of the output block. readTable resets it to 1 before parsing, and readHeader then
     * replaces it with the command block's first word.
     */
    protected int cardFlags;
    protected int icTypeId;
    /**
     * Eight raw bytes copied from the command block and written back unchanged. readByte
     * sign-extends, so a stored 0xFF becomes -1, and the & 255 mask in toBytes turns it back into
     * 0xFF.
     */
    protected int[] headerBytes;
    protected int columnCount;
    protected int lineBytes;
    protected int groupCount;
    protected int scanWidth;
    protected int bitDepth;
    protected int bufferCount;
    /**
     * Four bytes that follow headerBytes in the base layout only; ScanChipConfig neither reads nor
     * writes them.
     */
    protected int[] extraBytes;
    protected int brightness;
    protected int rowOffset;
    protected int colorOrder;
    protected int polarity;
    protected int timingParamA;
    protected int timingParamB;
    protected int timingParamC;
    protected int pulseWidth;
    protected int latchWidth;
    protected int scanOffset;
    protected int gclkPeriod;
    protected int gclkDuty;
    protected int modeFlags;
    protected int blankingStart;
    protected int lineStart;
    protected int frameEnd;
    protected int refreshDivider;
    /**
     * channelA, channelB and channelC are parallel 256-entry tables that readTable fills entry by
     * entry from the parameter bytes. Entries past the parsed count stay zero.
     */
    protected int[] channelA;
    protected int[] channelB;
    protected int[] channelC;
    protected DeviceModel deviceModel;
    protected ModuleModel moduleModel;
    /**
     * A full-byte mask followed by single-bit masks for bit 7 down to bit 3.
     */
    protected int[] bitMasks;
    /**
     * Set only by ScanChipConfig.readHeader; it stays 0 in the base class.
     */
    protected int lineSpan;
    protected int version;

    /**
     * Allocates the fixed-size arrays and caches the device and module models. device must be
     * non-null because getDeviceModel is called on it. A null editor leaves moduleModel null and
     * turns loadConfig into a no-op.
     */
    public ChipConfig(Device device, ModuleEditor moduleHelper) {
        this.headerBytes = new int[8];
        this.extraBytes = new int[4];
        this.channelA = new int[256];
        this.channelB = new int[256];
        this.channelC = new int[256];
        this.bitMasks = new int[]{255, 128, 64, 32, 16, 8};
        this.version = 1;
        this.device = device;
        this.moduleEditor = moduleHelper;
        this.deviceModel = device.getDeviceModel();
        this.moduleModel = moduleHelper != null ? moduleHelper.getModule() : null;
    }

    /**
     * Loading happens after construction, so any value a subclass constructor assigns, such as
     * ScanChipConfig's factors and switches, is already in place when readHeader uses it.
     */
    public static ChipConfig createAndLoad(Device device, ModuleEditor moduleHelper) {
        ChipConfig chip = createFor(device, moduleHelper);
        if (chip != null) {
            chip.loadConfig();
        }
        return chip;
    }

    /**
     * Returns the base class when there is no editor or no module. Otherwise the module's IC type
     * id selects a subclass, and an id not listed also gets the base class, so the result is never
     * null.
     */
    public static ChipConfig createFor(Device device, ModuleEditor moduleHelper) {
        ChipConfig chip;
        if (moduleHelper == null || moduleHelper.getModule() == null) {
            return new ChipConfig(device, moduleHelper);
        }
        int icType = moduleHelper.getModule().getICTypeID();
        switch (icType) {
            case 65539:
                chip = new CardConfigV2Variant(device, moduleHelper);
                break;
            case 65540:
                chip = new ModeBTiming(device, moduleHelper);
                break;
            case 65541:
                chip = new CardConfigVariantY(device, moduleHelper);
                break;
            case 65542:
                chip = new ModeATiming(device, moduleHelper);
                break;
            case 65543:
                chip = new CardConfigVariantX(device, moduleHelper);
                break;
            case 65546:
                chip = new ChipTiming(device, moduleHelper);
                break;
            case 65547:
                chip = new AltChipTiming(device, moduleHelper);
                break;
            case 131076:
                chip = new FirstRefreshPeriodController(device, moduleHelper);
                break;
            case 131077:
                chip = new DualTableController(device, moduleHelper);
                break;
            case 131078:
                chip = new ChipLookupPeriodController(device, moduleHelper);
                break;
            case 131079:
                chip = new PeriodTableControllerF(device, moduleHelper);
                break;
            case 131080:
                chip = new PeriodTableControllerE(device, moduleHelper);
                break;
            case 131081:
                chip = new HalfRefreshPeriodController(device, moduleHelper);
                break;
            case 131082:
                chip = new ChipLookupControllerC(device, moduleHelper);
                break;
            case 131083:
                chip = new FallbackPeriodController(device, moduleHelper);
                break;
            case 196613:
                chip = new BaseControllerL(device, moduleHelper);
                break;
            case 196614:
                chip = new SingleLineController(device, moduleHelper);
                break;
            case 196615:
                chip = new SingleLineControllerB(device, moduleHelper);
                break;
            case 196616:
                chip = new BaseControllerK(device, moduleHelper);
                break;
            case 196617:
                chip = new BaseControllerH(device, moduleHelper);
                break;
            case 196618:
                chip = new BaseControllerJ(device, moduleHelper);
                break;
            case 262146:
                chip = new BaseControllerI(device, moduleHelper);
                break;
            case 327682:
                chip = new ChipLookupControllerF(device, moduleHelper);
                break;
            case 327683:
                chip = new ChipLookupControllerG(device, moduleHelper);
                break;
            case 327684:
                chip = new ChipLookupControllerD(device, moduleHelper);
                break;
            case 327685:
                chip = new ChipLookupControllerE(device, moduleHelper);
                break;
            case 327686:
                chip = new ChipLookupControllerB(device, moduleHelper);
                break;
            case 327687:
                chip = new ChipLookupControllerH(device, moduleHelper);
                break;
            case 458753:
                chip = new CardConfigVariantZ(device, moduleHelper);
                break;
            case 524289:
                chip = new BaseRefreshController(device, moduleHelper);
                break;
            case 589825:
                chip = new ChipLookupControllerN(device, moduleHelper);
                break;
            default:
                chip = new ChipConfig(device, moduleHelper);
                break;
        }
        return chip;
    }

    /**
     * Returns 0 when there is no module; otherwise the count comes from
     * Chip.countExtendedRegisters for the module's IC type id.
     */
    public static int getChipDescription(Context context, ModuleEditor moduleHelper) {
        if (moduleHelper == null || moduleHelper.getModule() == null) {
            return 0;
        }
        return Chip.countExtendedRegisters(context, moduleHelper.getModule().getICTypeID());
    }

    public int getLineSpan() {
        return this.lineSpan;
    }

    public int getScanOffset() {
        return this.scanOffset;
    }

    /**
     * Does nothing in the base class; subclasses can override it.
     */
    public void setRefreshRate(int rate) {
    }

    /**
     * The base class returns null, so callers must handle a null result.
     */
    public byte[] getExtraData() {
        return null;
    }

    /**
     * icTypeId stays 0 until readTable or readHeader sets it, so before loading the answer depends
     * on how Chip.isBaseType treats 0.
     */
    public boolean isValidChip() {
        return !Chip.isBaseType(this.icTypeId);
    }

    /**
     * loadAll runs readTable and then readHeader, and readHeader runs once more here. In the base
     * class, header values replace table values for the fields both readers set: cardFlags,
     * icTypeId, columnCount, scanWidth and bufferCount.
     */
    public void loadConfig() {
        if (this.moduleEditor == null) {
            return;
        }
        loadAll(this.moduleEditor);
        readHeader(this.moduleEditor);
    }

    /**
     * Returns 58 for card ids up to 4 and 60 above that. ScanChipConfig divides its clock budget
     * and refresh values by this size.
     */
    protected int getBlockSize(DeviceModel device) {
        return device.getCardID() <= 4 ? 58 : 60;
    }

    public int[] getChannelC() {
        return this.channelC;
    }

    public int[] getChannelB() {
        return this.channelB;
    }

    public int[] getChannelA() {
        return this.channelA;
    }

    /**
     * Parses the command block with DataInputStream's big-endian reads and passes multi-byte
     * values through ByteUtils. The order is: cardFlags and icTypeId ints, columnCount short, a
     * skipped short, scanWidth short, bitDepth and bufferCount bytes, 8 header bytes, 4 extra
     * bytes, a skipped int, then brightness, rowOffset and colorOrder. A block that ends early
     * throws EOFException, which is caught. Fields read before that point keep their new values,
     * and the rest keep their previous ones.
     */
    protected void readHeader(ModuleEditor moduleHelper) {
        DataInputStream dataInputStream = null;
        byte[] icCmdBytes = moduleHelper.getIcCmdBytes();
        // A missing or empty block leaves every field as it was.
        if (icCmdBytes == null || icCmdBytes.length == 0) {
            return;
        }
        try {
            dataInputStream = new DataInputStream(new ByteArrayInputStream(icCmdBytes));
            this.cardFlags = ByteUtils.reverseInt(dataInputStream.readInt());
            this.icTypeId = ByteUtils.reverseInt(dataInputStream.readInt());
            this.columnCount = ByteUtils.reverseShort(dataInputStream.readShort());
            // These two bytes are read and dropped, so lineBytes and groupCount keep the values
            // readTable gave them.
            dataInputStream.readShort();
            this.scanWidth = ByteUtils.reverseShort(dataInputStream.readShort());
            this.bitDepth = dataInputStream.readByte();
            this.bufferCount = dataInputStream.readByte();
            for (int i = 0; i < 8; i++) {
                this.headerBytes[i] = dataInputStream.readByte();
            }
            for (int i = 0; i < 4; i++) {
                this.extraBytes[i] = dataInputStream.readByte();
            }
            dataInputStream.readInt();
            this.brightness = dataInputStream.readByte();
            this.rowOffset = dataInputStream.readByte();
            this.colorOrder = dataInputStream.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close sits outside the try, so it also runs after a parse failure.
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Writes the fields in a fixed order. lineBytes and groupCount go out as single bytes at the
     * spot where readHeader skips a short. After colorOrder come polarity, the three timing ints,
     * six timing bytes, two zero bytes, four shorts and two zero ints. Single bytes are masked to
     * their low 8 bits and shorts to 16 bits, so out-of-range values wrap instead of failing.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(256);
        try {
            byteArrayOutputStream.write(ByteUtils.intToBytes(this.cardFlags));
            byteArrayOutputStream.write(ByteUtils.intToBytes(this.icTypeId));
            byteArrayOutputStream.write(ByteUtils.shortToBytes((short) (this.columnCount & 65535)));
            byteArrayOutputStream.write(this.lineBytes & 255);
            byteArrayOutputStream.write(this.groupCount & 255);
            byteArrayOutputStream.write(ByteUtils.shortToBytes((short) (this.scanWidth & 65535)));
            byteArrayOutputStream.write(this.bitDepth & 255);
            byteArrayOutputStream.write(this.bufferCount & 255);
            for (int i : this.headerBytes) {
                byteArrayOutputStream.write(i & 255);
            }
            for (int i : this.extraBytes) {
                byteArrayOutputStream.write(i & 255);
            }
            byteArrayOutputStream.write(ByteUtils.intToBytes(0));
            byteArrayOutputStream.write(this.brightness & 255);
            byteArrayOutputStream.write(this.rowOffset & 255);
            byteArrayOutputStream.write(this.colorOrder & 255);
            byteArrayOutputStream.write(this.polarity & 255);
            byteArrayOutputStream.write(ByteUtils.intToBytes(this.timingParamA));
            byteArrayOutputStream.write(ByteUtils.intToBytes(this.timingParamB));
            byteArrayOutputStream.write(ByteUtils.intToBytes(this.timingParamC));
            byteArrayOutputStream.write(this.pulseWidth & 255);
            byteArrayOutputStream.write(this.latchWidth & 255);
            byteArrayOutputStream.write(this.scanOffset & 255);
            byteArrayOutputStream.write(this.gclkPeriod & 255);
            byteArrayOutputStream.write(this.gclkDuty & 255);
            byteArrayOutputStream.write(this.modeFlags & 255);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(ByteUtils.shortToBytes((short) (this.blankingStart & 65535)));
            byteArrayOutputStream.write(ByteUtils.shortToBytes((short) (this.lineStart & 65535)));
            byteArrayOutputStream.write(ByteUtils.shortToBytes((short) (this.frameEnd & 65535)));
            byteArrayOutputStream.write(ByteUtils.shortToBytes((short) (this.refreshDivider & 65535)));
            byteArrayOutputStream.write(ByteUtils.intToBytes(0));
            byteArrayOutputStream.write(ByteUtils.intToBytes(0));
        } catch (Exception e) {
        }
        // If the stream holds fewer than 128 bytes, the rest of the array stays zero; if it holds
        // more, it is cut at 128. When copying fails, the zero-filled array is still returned.
        byte[] result = new byte[128];
        try {
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            System.arraycopy(byteArray, 0, result, 0, Math.min(byteArray.length, 128));
            return result;
        } catch (Exception e2) {
            return result;
        }
    }

    /**
     * Parses the parameter table: a 16-byte header of four ints, then entries of six shorts (12
     * bytes each), of which only the first three are kept. The counts and the channel tables are
     * cleared before anything else, so a missing or empty table leaves cardFlags at 1 and every
     * other table-derived field at zero.
     */
    protected void readTable(ModuleEditor moduleHelper) {
        DataInputStream dataInputStream = null;
        byte[] icParamBytes = moduleHelper.getIcParamBytes();
        this.cardFlags = 1;
        this.bufferCount = 0;
        this.lineBytes = 0;
        this.groupCount = 0;
        this.scanWidth = 0;
        for (int i = 0; i < this.channelA.length; i++) {
            this.channelA[i] = 0;
        }
        for (int i = 0; i < this.channelB.length; i++) {
            this.channelB[i] = 0;
        }
        for (int i = 0; i < this.channelC.length; i++) {
            this.channelC[i] = 0;
        }
        if (icParamBytes == null || icParamBytes.length == 0) {
            return;
        }
        try {
            dataInputStream = new DataInputStream(new ByteArrayInputStream(icParamBytes));
            // After ByteUtils.reverseInt, each header word packs two 16-bit fields, taken by
            // masking the low half and by shifting and masking the high half. For example,
            // sizeWord 0x00800040 gives scanWidth 64 and columnCount 128.
            int sizeWord = ByteUtils.reverseInt(dataInputStream.readInt());
            int bufferWord = ByteUtils.reverseInt(dataInputStream.readInt());
            int lineGroupWord = ByteUtils.reverseInt(dataInputStream.readInt());
            // The fourth header word is read only to move past it.
            ByteUtils.reverseInt(dataInputStream.readInt());
            int scanWidth = sizeWord & 65535;
            int lineBytes = lineGroupWord & 65535;
            int groupCount = (lineGroupWord >> 16) & 65535;
            // One entry per scan, line and group slot, capped at 256 to fit the channel arrays.
            // For example, scanWidth 64, lineBytes 2 and groupCount 1 give 67 entries, which
            // occupy 804 bytes after the header.
            int entryCount = Math.min((scanWidth + lineBytes) + groupCount, 256);
            // The id comes from the module, so getModule must be non-null here. A null throws
            // NullPointerException, which the catch below takes, before any count is stored.
            this.icTypeId = moduleHelper.getModule().getICTypeID();
            this.lineBytes = lineBytes;
            this.groupCount = groupCount;
            this.scanWidth = scanWidth;
            this.columnCount = (sizeWord >> 16) & 65535;
            this.bufferCount = bufferWord & 65535;
            // A table with fewer entries than entryCount stops with EOFException. Entries already
            // read stay, and the rest remain zero from the reset above.
            for (int i = 0; i < entryCount; i++) {
                this.channelA[i] = ByteUtils.reverseShort(dataInputStream.readShort());
                this.channelB[i] = ByteUtils.reverseShort(dataInputStream.readShort());
                this.channelC[i] = ByteUtils.reverseShort(dataInputStream.readShort());
                dataInputStream.readShort();
                dataInputStream.readShort();
                dataInputStream.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * readHeader runs after readTable so that header values replace table values for the fields
     * both of them set.
     */
    protected void loadAll(ModuleEditor moduleHelper) {
        readTable(moduleHelper);
        readHeader(moduleHelper);
    }
}
