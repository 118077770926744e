/*
 * Builds the byte payload for a controller effect-parameter session from the device and module
 * settings. buildPayload calls initFromDevice, which picks a ModuleEditor and calls configure.
 * configure fills the protected and private fields in a fixed order: geometry, refresh and clock
 * values first, then the channel map, the row maps and the gray-scale tables, and finally
 * adjustForChip, which overrides selected fields by IC type. buildPayload then writes those fields
 * out as a 128-byte header, the chip configuration bytes, the two row maps, pulse widths, row
 * codes, block lengths, optional chip channel data, the channel map and trailing extra data. All
 * the tables are instance state shared between these steps, so each builder depends on the fields
 * set before it in configure.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import app.database.BitTableDao;
import app.database.DatabaseManager;
import app.led.config.ChipConfig;
import app.net.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 控制卡效果参数数据构建任务基类
 */
public abstract class EffectTask extends ByteSessionTask {
    /**
     * Must be set before buildPayload runs, because buildPayload, loadLookupTable and
     * buildGrayTable all read it; the no-argument constructor leaves it null.
     */
    protected Device device;
    protected int defaultChannelCount = 4; // 默认通道数
    protected int defaultBlockSize = 32;   // 默认块大小
    protected int defaultScanCount = 1;    // 默认扫描次数
    protected int defaultStride = 1;       // 默认步进值
    protected double defaultGamma = 1.75;  // 默认伽马值

    protected int screenWidth;
    protected int screenHeight;
    protected DeviceModel deviceModel;
    protected ModuleModel moduleModel;
    /**
     * Taken from ClockTable.DIVIDERS at the device's clock-frequency index; multiplied by
     * bytesPerRow it gives the starting clock budget for the gray tables.
     */
    private int clockDivider;           // 时钟分频数据
    /**
     * Set in configure from the refresh multiple, then overwritten by buildGrayStepsBinary with
     * its possibly halved frame count; it feeds the header and the extraRowClocks term.
     */
    private int refreshCount;          // 刷新步数
    /**
     * Refresh rate divided by refreshCount*60, at least 1; it scales the clock overheads and the
     * per-frame divisor in the gray-table timing.
     */
    protected int refreshDivider;        // 刷新频率分频
    private int columnsPerBlock;      // 每组的显示宽度
    private int unitsPerRow;          // 每行模组数
    private int unitWidth;            // 单元宽度
    private int rowGroups;            // 驱动宽
    private int scanType;             // 扫描类型
    private int grayLevel;             // 灰度等级
    private int dataLength;           // 最大级联数
    private int rowBytes;             // 每行字节数
    /**
     * rowBytes times unitsPerRow, the data bytes for one full scan line across a block.
     */
    private int bytesPerRow;
    private int pixelsPerScan;
    /**
     * Starts as bytesPerRow*clockDivider (at least 400) in configure; the gray-table builders and
     * adjustForChip may replace it, and the header holds the last value.
     */
    private int timingValue;
    private int lastScanIndex;
    private int colorType;             // 颜色类型
    private int lineCount;
    /**
     * 8 plus 6 for each whole multiple of 8 in the scan type, so scan type 16 gives 20 and scan
     * type 4 gives 8.
     */
    protected int headerSize;
    private int colorOrder;           // 颜色顺序
    /**
     * Per-row data rounded up to 64 bytes, times scan type and gray level, divided by 8;
     * adjustForChip recomputes it for some IC types.
     */
    protected int frameBytes;          // 帧缓冲字节数
    protected int bufferBytes;         // 缓冲字节数
    protected int rowBytesShifted;    // 右移后的每行字节数
    /**
     * Bytes needed to pad bytesPerRow to the next multiple of 64, in the range 0..63.
     */
    protected int rowPadding;         // 每行补齐到64的字节数
    private int scanMode;             // 扫描方式
    private int dotCorrectionEnabled = 0;// 点校正使能
    protected int hubType = 0;              // HUB类型
    private int dataPolarity;         // 数据极性
    private int rowPolarity;         // 行地址极性
    private int sequenceFlag;
    private int oePolarity;           // OE极性
    private int clockPhase;           // 时钟相位
    private int strobePolarity;      // 锁存极性

    protected int panelPixels;        // 显示面板像素
    protected int blankingTime;        // 消隐时间
    /**
     * 512 entries, each written as a 16-bit value, giving the 1024-byte table A section of the
     * payload.
     */
    protected int[] rowAddressA = new int[0x200]; // 行映射表A
    protected int[] rowAddressB = new int[0x200]; // 行映射表B
    /**
     * Holds 128 ints. The table builders write one entry per position in the final scan sequence,
     * or one per gray bit in buildGrayStepsFromCodes, so that count must stay within 128.
     */
    protected int[] pulseWidths = new int[0x80]; // 脉冲宽度
    /**
     * Holds 256 entries. buildPayload writes entry i followed by entry i+128, so the two halves
     * are interleaved in the output.
     */
    protected int[] rowCodes = new int[0x100];   // Row编码
    protected int outputDelay;        // 输出延迟
    /**
     * Lengths of each frame's sub-sequence. buildPayload writes entry i followed by entry i+16, so
     * at most 32 frames fit.
     */
    protected int[] blockLengths = new int[0x20]; // 每块长度
    protected int[] lineOffsets = new int[0x20];  // 换行数据

    protected int spareFlagA;            // 预留标记A
    protected int spareFlagB;            // 预留标记B
    /**
     * Each entry is one output byte; 0xFF marks a slot that buildChannelMap did not assign.
     */
    protected int[] channelMap = new int[0x80];    // 通道映射
    protected int spareFlagC;            // 预留标记C
    protected int scanGroup;          // 组扫描
    /**
     * Filled from ChipConfig.getChipDescription before the gray tables are built, because their
     * timing divisor adds it through getExtraRows.
     */
    protected int extraRowCount = 0; // 额外Row数
    /**
     * Created in configure and recreated after extraRowCount is read; buildPayload and
     * adjustForChip read its bytes, channels, line span and scan offset.
     */
    protected ChipConfig dataBuilder = null;

    public EffectTask() {}

    public EffectTask(Device device) {
        this.device = device;
    }

    /** 构建文件头部数据 */
    private byte[] buildHeader() {
        // Fields are appended in a fixed order that defines the header layout; moving or resizing
        // one shifts every later field.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(256);
        try {
            // Masking and casting to short keeps only the low 16 bits, so a width above 65535
            // wraps.
            buf.write(ByteUtils.shortToBytes((short) (screenWidth & 0xFFFF)));
            buf.write(ByteUtils.shortToBytes((short) (screenHeight & 0xFFFF)));
            buf.write(ByteUtils.shortToBytes((short) (unitsPerRow & 0xFFFF)));
            buf.write(unitWidth & 0xFF);
            buf.write(rowGroups & 0xFF);
            buf.write(scanType & 0xFF);
            buf.write(grayLevel & 0xFF);
            // Colour type goes in the low nibble and colour order in the high nibble; for example,
            // type 3 with order 2 gives 0x23.
            buf.write((colorType & 0xF | (colorOrder & 0xF) << 4) & 0xFF);
            // Packs the six single-bit flags into bits 0 to 5; for example, dataPolarity 1 and
            // oePolarity 1 with the rest 0 give 0x09.
            buf.write((dataPolarity | rowPolarity << 1 | sequenceFlag << 2 | oePolarity << 3 | clockPhase << 4 | strobePolarity << 5) & 0xFF);
            buf.write(ByteUtils.shortToBytes((short) (rowBytes & 0xFFFF)));
            buf.write(rowPadding & 0xFF);
            buf.write(clockDivider & 0xFF);
            buf.write(ByteUtils.intToBytes(bytesPerRow));
            buf.write(ByteUtils.intToBytes(timingValue));
            buf.write(ByteUtils.intToBytes(pixelsPerScan));
            buf.write(ByteUtils.intToBytes(panelPixels));
            buf.write(ByteUtils.intToBytes(frameBytes));
            buf.write(ByteUtils.intToBytes(bufferBytes));
            buf.write(ByteUtils.intToBytes(rowBytesShifted));
            buf.write(ByteUtils.shortToBytes((short) (refreshCount & 0xFFFF)));
            buf.write(hubType & 0xFF);
            buf.write(dataLength & 0xFF);
            buf.write(lineCount & 0xFF);
            buf.write(scanGroup & 0xFF);
            buf.write(ByteUtils.shortToBytes((short) (blankingTime & 0xFFFF)));
            buf.write(outputDelay & 0xFF);
            buf.write(headerSize & 0xFF);
            // Two zero bytes that keep the following fields at their positions.
            buf.write(0);
            buf.write(0);
            buf.write(ByteUtils.shortToBytes((short) (columnsPerBlock & 0xFFFF)));
            buf.write(refreshDivider & 0xFF);
            buf.write(0);
            // ByteArrayOutputStream.write(int) stores only the low byte, so this matches the
            // masked writes beside it.
            buf.write(spareFlagA);
            buf.write(spareFlagB & 0xFF);
            buf.write(spareFlagC & 0xFF);
        } catch (Exception e) {}

        // 确保头部数据固定 128 字节
        byte[] header = new byte[128];
        try {
            byte[] temp = buf.toByteArray();
            buf.close();
            // A shorter header is zero-padded to 128 bytes and a longer one is truncated, so the
            // next section always starts at offset 128.
            System.arraycopy(temp, 0, header, 0, Math.min(temp.length, header.length));
        } catch (Exception ignored) {}
        return header;
    }

    /**
     * 构建扫描行映射表B
     */
    private void buildPixelMap(DeviceModel deviceModel, ModuleModel moduleModel) {
        // Fills rowAddressB from the module's decoded scan table, folding each decoded position
        // into a width that includes the extra line columns.
        ModuleEditor editor = new ModuleEditor(moduleModel);
        editor.setModule(moduleModel);
        // Row width including extra lines; for example, unit width 32, line count 0, scan type 8
        // and scan height 16 give w = 32 and w2 = 256.
        int w = (moduleModel.getUnitWidth() + editor.getLineCount() * moduleModel.getScanType() / moduleModel.getScanHeight());
        int w2 = moduleModel.getScanType() * w;

        // Number of decoded entries to map, for example 32*16/8 = 64, plus the line count;
        // parseScanData must supply two values per entry and the total must stay within 512.
        int rowNum = moduleModel.getUnitWidth() * moduleModel.getScanHeight() / moduleModel.getScanType();

        rowNum += editor.getLineCount();
        int[] scanTabDecode = editor.parseScanData();
        // A fresh zeroed array, so entries beyond rowNum are 0 instead of values left from a
        // previous configure.
        rowAddressB = new int[0x200];
        for(int i = 0; i < rowNum; i++) {
            // Each decoded pair is a row and a column, combined as row*w + column.
            int x = scanTabDecode[i * 2] * w + scanTabDecode[i * 2 + 1];

            // Splits x into blocks of w2 and keeps the offset within the block; with w = 32 and w2
            // = 256, x = 37 stays 37, while x = 288 becomes 1*32 + 32 = 64.
            rowAddressB[i] = (x / w2) * w + (x % w2);
        }
    }

    /** 构建行映射表A */
    private void buildRowMapA(int width, DeviceModel deviceModel, ModuleModel moduleModel) {
        // Fills rowAddressA with screen offsets for one scan segment, then repeats that pattern to
        // fill all 512 entries.
        ModuleEditor editor = new ModuleEditor(moduleModel);
        editor.setModule(moduleModel);
        int sca       = moduleModel.getScanType();
        int H         = moduleModel.getScanHeight();                          // 模组高
        int pixelRows = H / sca;                                              // 每扫描段行数
        int colsPerRow = moduleModel.getUnitWidth() + editor.getLineCount() / pixelRows; // 每行列数（含换行）

        // For example, screen width 128, scan type 8, height 16, unit width 32 and no extra lines
        // give pixelRows 2, colsPerRow 32 and totalPixels 64; the first loop writes totalPixels
        // entries, so this must not exceed 0x200.
        int totalPixels = colsPerRow * pixelRows; // 每个区段实际像素数

        int index = 0;
        rowAddressA = new int[0x200];
        for (int i = 0; i < pixelRows; i++) {
            for (int j = 0; j < colsPerRow; j++) {
                // Row i of the segment starts width*scanType pixels after row i-1; in the example,
                // entries 0..31 are 0..31 and entries 32..63 are 1024..1055.
                rowAddressA[index] = width * i * sca + j;
                index++;

            }
        }

        // 按周期补全至512
        for (int i = totalPixels; i < 0x200; i++) {
            // Each later period copies the one before it shifted by colsPerRow; in the example,
            // entry 64 = 0 + 32, entry 96 = 1024 + 32 and entry 128 = 32 + 32.
            rowAddressA[i] = rowAddressA[i - totalPixels] + colsPerRow;
        }
    }

    /** 从数据库加载查找表 */
    private int[] loadLookupTable(int width, int height) {
        // Returns null when opening the database or loading fails; the database is opened for this
        // one lookup and is closed in finally even on failure.
        int[] result = null;
        DatabaseManager dbManager = null;
        try {
            dbManager = DatabaseManager.getInstance();
            dbManager.open(device.getContext());
            BitTableDao bitTableDao = new BitTableDao(dbManager.getDatabase());
            result = bitTableDao.loadPattern(width, height);
        } catch (Exception e) {
            Logger.logDebug(e.getStackTrace().toString());
        } finally {
            if (dbManager != null) {
                dbManager.close();
            }
        }
        return result;
    }

    private int getStartOffset(DeviceModel deviceModel) {
        // The result is used as a divisor of the 150000000 clock figure in every gray-table timing
        // calculation.
        return deviceModel.getCardID() <= 4 ? 58 : 60;
    }

    private int getExtraRows() {
        return extraRowCount;
    }

    /** 读取LineOffset */
    private void loadLineOffsets(ModuleModel moduleModel) {
        // Copies up to 32 scan parameters into lineOffsets and zero-fills any remaining slots, so
        // a short table leaves no stale values.
        ModuleEditor editor = new ModuleEditor(moduleModel);
        editor.setModule(moduleModel);
        int[] scanParamTable = editor.parseScanParams();
        for (int i = 0; i < lineOffsets.length; i++) {
            if (i < scanParamTable.length) {
                lineOffsets[i] = scanParamTable[i];
            } else {
                lineOffsets[i] = 0;
            }
        }
    }

    @Override
    protected byte[] buildPayload() {
        // 从Device初始化相关参数
        initFromDevice(device);

        byte[] bytes = null;
        ByteArrayOutputStream buf = null;
        try {
            buf = new ByteArrayOutputStream();
            // 文件头部，共128字节
            byte[] temp = buildHeader();
            // The header is copied byte by byte and is always 128 bytes long, so the chip data
            // starts at a fixed offset.
            for (int i = 0; i < temp.length; i++) {
                buf.write(temp[i] & 0xFF);
            }

            temp = dataBuilder.toBytes();
            // Combines bytes 8 and 9 of the chip data. Java bytes are signed, so the result is 1
            // only when byte 8 is 1 and byte 9 is 0; the chip data must be at least 10 bytes long.
            int scanTableLen = temp[8] | (temp[9] << 8);
            if (scanTableLen == 1 && device.getDeviceModel().getDisplayMode() != 2) {
                // 非显示模式2时清除该标志
                temp[8] = 0;
            }
            for (int i = 0; i < temp.length; i++) {
                buf.write(temp[i] & 0xFF);
            }

            // 扫描行映射表A，1024字节
            for (int i = 0; i < rowAddressA.length; i++) {
                // 512 entries of 16 bits each give the stated 1024 bytes.
                buf.write(ByteUtils.shortToBytes((short) (rowAddressA[i] & 0xFFFF)));
            }

            // 扫描行映射表B，1024字节
            for (int i = 0; i < rowAddressB.length; i++) {
                buf.write(ByteUtils.shortToBytes((short) (rowAddressB[i] & 0xFFFF)));
            }

            // 表示脉冲宽度表，512字节
            for (int i = 0; i < pulseWidths.length; i++) {
                buf.write(ByteUtils.intToBytes(pulseWidths[i]));
            }

            // Row编码表，512字节
            for (int i = 0; i < rowCodes.length / 2; i++) {
                // Entries i and i+128 are written as a pair, so the output order is rowCodes[0],
                // [128], [1], [129] and so on.
                buf.write(ByteUtils.shortToBytes((short) rowCodes[i]));
                buf.write(ByteUtils.shortToBytes((short) rowCodes[i + 128]));
            }

            // BlockLen，64字节
            for (int i = 0; i < blockLengths.length / 2; i++) {
                // The output order is blockLengths[0], [16], [1], [17] and so on.
                buf.write(ByteUtils.shortToBytes((short) blockLengths[i]));
                buf.write(ByteUtils.shortToBytes((short) blockLengths[i + 16]));
            }

            // 芯片附加数据区
            if(dataBuilder.isValidChip()){
                int[] chipTemp;

                chipTemp = dataBuilder.getChannelA();
                for (int i = 0; i < chipTemp.length; i++) {
                    buf.write(ByteUtils.shortToBytes((short) (chipTemp[i] & 0xFFFF)));
                }
                chipTemp = dataBuilder.getChannelB();
                for (int i = 0; i < chipTemp.length; i++) {
                    buf.write(ByteUtils.shortToBytes((short) (chipTemp[i] & 0xFFFF)));
                }
                chipTemp = dataBuilder.getChannelC();
                for (int i = 0; i < chipTemp.length; i++) {
                    buf.write(ByteUtils.shortToBytes((short) (chipTemp[i] & 0xFFFF)));
                }
            }

            // 通道映射表，128字节
            for (int i = 0; i < channelMap.length; i++) {
                buf.write(channelMap[i] & 0xFF);
            }
            // 文件附加数据
            byte[] fileFooterData = dataBuilder.getExtraData();
            if (fileFooterData != null) {
                for (int i = 0; i < fileFooterData.length; i++) {
                    buf.write(fileFooterData[i] & 0xFF);
                }
            }
         } catch (Exception e) {}
        if (buf != null) {
            try {
                bytes = buf.toByteArray();
            } catch (Exception ignored) {}
        }
        return bytes;
    }

    /** 构建Row查找表 */
    public void initGammaTable(DeviceModel deviceModel, ModuleModel moduleModel) {

        rowCodes[0] = 13;
        rowCodes[1] = 12;
        rowCodes[2] = 11;
        rowCodes[3] = 10;
        rowCodes[4] = 9;
        rowCodes[5] = 8;
        rowCodes[6] = 7;
        rowCodes[7] = 6;
        rowCodes[8] = 5;
        rowCodes[9] = 4;
        rowCodes[10] = 3;
        rowCodes[11] = 2;
        rowCodes[12] = 1;
        rowCodes[13] = 0;
        for (int i = 0; i < blockLengths.length; i++) {
            blockLengths[i] = 1;
        }
    }

    /** 按灰度权重表构建灰度步进表 */
    public void buildGrayStepsTable(DeviceModel deviceModel, ModuleModel moduleModel) {
        int frameRate;
        ArrayList<Integer> octList;

        ArrayList<Integer> sequence;
        ArrayList<ArrayList<Integer>> octLists;
        ArrayList<Integer> octListCopy;

        int count;
        ArrayList<Integer> even;
        ArrayList<Integer> odd;
        int scanCount;

        // Number of frames the sequence is split into; it must not exceed the 32 block-length
        // slots.
        frameRate = 1 << deviceModel.getRefreshMultiple();
        int bitIndex = 1;
        int remainingLevel;
        int grayLevel = deviceModel.getGrayLevel();
        octList = new ArrayList<Integer>();
        sequence = new ArrayList<Integer>();
        octListCopy = new ArrayList<Integer>();

        // For levels 8 to 16, octList[bit] is how many times that bit is scanned; the counts sum
        // to 48 for level 8 and 80 for level 16.
        switch (grayLevel) {
            case 8:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                break;
            case 9:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                break;
            case 10:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                break;
            case 11:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                break;
            case 12:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                break;
            case 13:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                octList.add(bitIndex << 5);
                break;
            case 14:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                octList.add(bitIndex << 5);
                break;
            case 15:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                octList.add(bitIndex << 5);
                break;
            case 16:
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 1);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 2);
                octList.add(bitIndex << 3);
                octList.add(bitIndex << 4);
                octList.add(bitIndex << 5);
                break;
            default:
                // For any other level, each bit is scanned once; this loop adds at least one entry
                // even if grayLevel is 0 or below.
                count = 0;
                while (true) {
                    octList.add(bitIndex);
                    if (++count >= grayLevel) {
                        break;
                    }
                }
                break;
        }

        // Lists each bit index, from the highest bit down, as many times as octList gives; for
        // level 8 that is bit 7 sixteen times, bits 6 to 4 eight times each, bit 3 four times, bit
        // 2 twice, then bits 1 and 0 once each.
        count = grayLevel - 1;
        while (true) {
            scanCount = octList.get(count);
            do {
                sequence.add(count);
                if (--scanCount <= 0) {
                    break;
                }
            } while (scanCount > 0);
            if (--count < 0) {
                break;
            }
        }

        octLists = new ArrayList<ArrayList<Integer>>();
        octLists.clear();
        octLists.add((ArrayList<Integer>) sequence.clone());

        // 按奇偶位置逐级拆分
        scanCount = 1;
        while (scanCount < frameRate) {
            count = octLists.size();
            for (int pos = 0; pos < count; ++pos) {
                even = new ArrayList<Integer>();
                odd = new ArrayList<Integer>();
                int len = octLists.get(pos).size();
                int iter = 0;
                do {
                    if ((iter & 1) == 0) {
                        even.add(octLists.get(pos).get(iter));
                    } else {
                        odd.add(octLists.get(pos).get(iter));
                    }
                } while (++iter < len);
                octLists.add(even);
                octLists.add(odd);
            }

            // The list count before a round equals scanCount, so removing the first scanCount
            // entries drops exactly the lists that were just split.
            for (int remove = scanCount - 1; remove >= 0; --remove) {
                octLists.remove(remove);
            }

            scanCount <<= 1;
        }

        sequence.clear();

        // Concatenates the frames in order and records each frame length; every frame must be
        // non-empty, because the do-while reads element 0.
        for (int iter = 0; iter < octLists.size(); iter++) {
            int len = octLists.get(iter).size();
            blockLengths[iter] = len;
            int j = 0;
            do {
                sequence.add(octLists.get(iter).get(j));
            } while (++j < len);
        }


        for (int i = 0; i < sequence.size(); i++) {
            // Only the low 4 bits of each bit index are kept in the row code.
            rowCodes[i] = (sequence.get(i) & 0x0F);
        }

        // 各灰度位相对基准的移位数
        remainingLevel = octList.get(0);
        octListCopy.add(0);
        count = 0;
        for (int pos = 1; pos < grayLevel; pos++) {
            if (octList.get(pos) == remainingLevel) {
                ++count;
            } else {
                if (octList.get(pos) == remainingLevel << 1) {
                } else if (octList.get(pos) == remainingLevel << 2) {
                    --count;
                } else if (octList.get(pos) == remainingLevel << 3) {
                    count -= 2;
                }

            }
            octListCopy.add(count);
            remainingLevel = octList.get(pos);
        }

        // The product is computed in int and then widened to long.
        long remainingClock = (clockDivider) * bytesPerRow; // 总的可用时钟

        int startOffset = getStartOffset(deviceModel);
        int bitsPerLevel = 8;
        int extraOutputClocks = sequence.size() * bitsPerLevel * refreshDivider;
        int extraRowClocks = scanType * refreshCount * blankingTime * refreshDivider;

        int startupDelay = 30000;
        int clockFreq = 150000000;

        // The lower bound is the clock left per scan step after the output, row and startup
        // overheads. For example, startOffset 60, 48 steps, refreshDivider 1, scan type 8,
        // refreshCount 1, blanking 120 and no extra rows give (2500000-384-960-30000)/384 = 6428.
        long minClock = (long)(clockFreq / startOffset - extraOutputClocks - extraRowClocks - startupDelay) / (scanType * sequence.size() * refreshDivider + getExtraRows());
        if (remainingClock < minClock) {
            remainingClock = minClock;
        }
        timingValue = (int) remainingClock;
        // count still holds the last shift from the loop above; in the example, (6428-120) >> 3 =
        // 788.
        long baseClock = (remainingClock - blankingTime) >> count;
        if (baseClock < 10) { // 至少10个时钟
            baseClock = 10;
        }
        // The widest pulse rebuilt from the rounded base; if it plus blanking needs more than
        // timingValue, timingValue is raised to fit it.
        long fullClock = baseClock << count;
        if (fullClock > timingValue) {
            timingValue = (int) fullClock + blankingTime;
        }
        for (int pos = 0; pos < sequence.size(); pos++) {
            // Each scan step gets the base pulse shifted by its bit's shift, so the total weight
            // of each bit follows from its count and its pulse length.
            pulseWidths[pos] = (int) (baseClock << octListCopy.get(sequence.get(pos)));
        }
    }

    /** 根据查找表构建灰度表 */
    public void buildGrayStepsFromCodes(DeviceModel deviceModel, ModuleModel moduleModel) {
        int branchBits;
        ArrayList<Integer> shiftCache;

        int grayLevel = deviceModel.getGrayLevel();
        // Levels below 12 are raised to 12, so the lookup and the shift table always cover at
        // least 12 bits.
        if (grayLevel < 12) grayLevel = 12;
        shiftCache = new ArrayList<Integer>();

        int tab;
        ArrayList<Integer> template = new ArrayList<Integer>();
        for (int i = 0; i < grayLevel; i++) {
            template.add(0);
        }
        for (int m = 0; m < blockLengths.length; m++) {
            // Every frame length is fixed at 2 in this mode, unlike the other builders, which use
            // the actual split lengths.
            blockLengths[m] = 2;
        }

        int[] newRowCodes = loadLookupTable(deviceModel.getRefreshMultiple(), grayLevel);

        // 统计每个灰度位出现的次数
        int codeIndex = 0;
        // Copies each code into rowCodes and counts how often each bit occurs; template[bit] plays
        // the role octList plays in the other builders.
        do {
            rowCodes[codeIndex] = (newRowCodes[codeIndex] & 0x0F);
            tab = newRowCodes[codeIndex];
            template.set(tab, template.get(tab) + 1);
            codeIndex++;
        } while (codeIndex < newRowCodes.length);

        tab = template.get(0);

        // 各灰度位相对基准的移位数
        shiftCache.add(0);

        // Same shift rule as the table builder, with one addition: a count that halves raises the
        // shift by 2.
        branchBits = 0;
        for (int pos = 1; pos < grayLevel; pos++) {
            if (template.get(pos) == tab) {
                ++branchBits;
            } else {
                if (template.get(pos) == tab << 1) {
                } else if (template.get(pos) == tab << 2) {
                    --branchBits;
                } else if (template.get(pos) == tab << 3) {
                    branchBits -= 2;
                } else if (template.get(pos) == tab >> 1) {
                    branchBits += 2;
                }
            }
            shiftCache.add(branchBits);
            tab = template.get(pos);
        }

        int startOffset = getStartOffset(deviceModel);

        // For example, startOffset 60, scan type 8, 64 codes and no extra rows give
        // (2500000-30000)/512 = 4824.
        long remainingClock = 150000000 / startOffset - 30000;
        remainingClock = remainingClock / (scanType * newRowCodes.length + getExtraRows());

        // Card IDs 4 and below use a separately scaled constant in place of remainingClock.
        if (deviceModel.getCardID() <= 4)
            timingValue = (int) (149925000000L / (startOffset * 1000 * (scanType * newRowCodes.length + getExtraRows())));
        else
            timingValue = (int) remainingClock;
        int base = 1;
        int shiftTemp;

        // 相邻两项权重之和的最大值
        shiftTemp = 0;
        // Finds the largest combined weight of two consecutive codes, pairing entries 0–1, 2–3 and
        // so on.
        for (int m = 0; m < newRowCodes.length; m += 2) {
            branchBits = (base << shiftCache.get(newRowCodes[m])) + (base << shiftCache.get(newRowCodes[m + 1]));
            if (branchBits > shiftTemp) {
                shiftTemp = branchBits;
            }
        }
        // The base pulse is chosen so that the heaviest pair fits in twice timingValue minus the
        // blanking and fixed overheads; for example, 4824 with blanking 120 and a pair weight of 2
        // gives (9648-360-16)/2 = 4636.
        base = ((timingValue * 2 - blankingTime * 3 - 16) / (shiftTemp));

        for (int pos = 0; pos < shiftCache.size(); pos++) {
            // Unlike the other builders, this indexes pulseWidths by bit number, not by
            // scan-sequence position.
            pulseWidths[pos] = base << shiftCache.get(pos);
        }
    }

    /** 构建通道映射表 */
    protected void buildChannelMap(Device device, ModuleEditor editor) {
        int groups;
        int count;

        int[] thr;

        int moduleLen;

        for (int i = 0; i < channelMap.length; i++) {
            channelMap[i] = 0xFF;
        }
        int orderIndex;
        int pos;
        int[] addrTable;
        // The group count is used as a divisor below, so it must not be 0.
        groups = device.getGroupCount();
        moduleLen = device.getMaxCascadeFor(editor.getModule());
        if (moduleLen > channelMap.length) {
            moduleLen = channelMap.length;
        }

        addrTable = device.getOutputExchangeArray();
        // Modules per group. When moduleLen is not a multiple of groups, the trailing thr entries
        // stay 0.
        count = moduleLen / groups;

        thr = new int[moduleLen];
        orderIndex = 0;
        for (int i = 0; i < count; i++) {
            for (int p = 0; p < groups; p++) {
                // Interleaves the groups; for example, 6 modules in 2 groups give thr =
                // [0,3,1,4,2,5].
                thr[orderIndex++] = i + count * p;
            }
        }

        if (addrTable == null || addrTable.length == 0) {
            for (int i = 0; i < moduleLen; i++) {
                // With no exchange table, each slot maps straight to its own index.
                channelMap[i] = i;
            }
        } else {
            if (addrTable.length < moduleLen) {
                moduleLen = addrTable.length;
            }

            for (int i = 0; i < moduleLen; i++) {
                // Exchange entries are 1-based slot numbers. Values below 1 clamp to slot 0,
                // values past 128 wrap, and on duplicates the later entry wins.
                pos = addrTable[i] - 1;
                if (pos < 0) pos = 0;
                if (pos >= channelMap.length) pos = pos % channelMap.length;

                channelMap[pos] = thr[i];
            }
        }
    }

    /** 从Device初始化参数 */
    protected void initFromDevice(Device device) {
        ModuleEditor editor;
        // Uses the module already on the device when there is one; otherwise it loads the module
        // by the device model's module ID.
        if (device.getModuleModel() != null)
            editor = new ModuleEditor(device.getModuleModel());
        else
            editor = new ModuleEditor(device.loadModule(device.getDeviceModel().getModuleID()));

        configure(device, editor);
    }

    /** 配置发送流程所需参数 */
    protected void configure(Device device, ModuleEditor editor) {
        int group;

        deviceModel = device.getDeviceModel();
        moduleModel = editor.getModule();
        group = device.getGroupCount();

        dataBuilder = ChipConfig.createAndLoad(device, editor);
        dataBuilder.setRefreshRate(deviceModel.getRefreshRate());

        buildChannelMap(device, editor);

        screenWidth = deviceModel.getWidth();

        screenHeight = deviceModel.getHeight();

        // For example, width 512 across 4 groups gives 128 columns per block, and unit width 32
        // then gives 4 units per row.
        columnsPerBlock = deviceModel.getWidth() / group;

        unitsPerRow = columnsPerBlock / moduleModel.getUnitWidth();
        unitWidth = moduleModel.getUnitWidth();

        rowGroups = dataLength = device.getMaxCascadeFor(moduleModel);

        // dataLength keeps the full cascade count, while rowGroups is the count per group, at
        // least 1; for example, 6 modules over 8 groups gives 1.
        rowGroups = (dataLength / group != 0) ? dataLength / group : 1;

        scanType = moduleModel.getScanType();

        grayLevel = deviceModel.getGrayLevel();

        // Bytes per unit row; for example, scan height 16, scan type 8 and unit width 32 give
        // 16/8*32 + 0 = 64.
        rowBytes = moduleModel.getScanHeight() / moduleModel.getScanType() * moduleModel.getUnitWidth()  + editor.getLineCount();

        // The refresh step count uses the raw multiple for mode 2 with register code 1, a fixed 14
        // for code 0x12, and 2^multiple otherwise.
        if (deviceModel.getDisplayMode() == 2
                && Chip.getRegCode(device.getContext(), moduleModel.getICTypeID()) == 1)
        {
            refreshCount = deviceModel.getRefreshMultiple();
        } else if (Chip.getRegCode(device.getContext(), moduleModel.getICTypeID()) == 0x12) {
            refreshCount = 14;
        } else {
            refreshCount = 1 << deviceModel.getRefreshMultiple();
        }

        // For example, refresh rate 3840 with refreshCount 4 gives 3840/240 = 16; results of 0 are
        // raised to 1.
        refreshDivider = deviceModel.getRefreshRate() / (refreshCount * 60);
        if (refreshDivider == 0) refreshDivider = 1;

        if (Chip.getRegCode(device.getContext(), moduleModel.getICTypeID()) == 0x12) {
            refreshDivider = 1;
        }

        bytesPerRow = this.rowBytes * unitsPerRow;
        pixelsPerScan = scanType * bytesPerRow;
        // For example, 200 bytes per row gives a padding of 64 - 8 = 56, and 256 bytes per row
        // gives 0.
        rowPadding = (64 - bytesPerRow % 64);
        if (rowPadding == 64)
            rowPadding = 0;

        // A clock index at or past the end of the table falls back to entry 0.
        if (deviceModel.getClockFreq() < ClockTable.DIVIDERS.length)
            clockDivider = ClockTable.DIVIDERS[deviceModel.getClockFreq()];
        else
            clockDivider = ClockTable.DIVIDERS[0];

        // Blanking from the device model is stored multiplied by 12.
        blankingTime = deviceModel.getBlankingTime() * 12;

        lastScanIndex = moduleModel.getScanType() - 1;
        // One group gives scan mode 1, two groups give the last scan index, and any other count
        // gives 0.
        switch (editor.getGroupCount()) {
            case 1:
                scanMode = 1;
                break;
            case 2:
                scanMode = lastScanIndex;
                break;
            default:
                scanMode = 0;
                break;
        }

        // A starting value only; except on the fixed-table path, the gray-table builder called
        // below recomputes it.
        timingValue = bytesPerRow * clockDivider;
        if (timingValue < 400) {
            timingValue = 400;
        }

        colorType = moduleModel.getColorType();
        lineCount = editor.getChipLevel();
        outputDelay = editor.getDecodeChipId();
        headerSize = (8 + moduleModel.getScanType() / 8 * 6);

        scanGroup = editor.getGroupCount();

        dataPolarity = deviceModel.getDataPolarity() ? 1 : 0;
        rowPolarity = editor.isFlag6() ? 1 : 0;

        sequenceFlag = 0;
        oePolarity = deviceModel.getOEPolarity() ? 1 : 0;
        clockPhase = editor.isFlag5() ? 1 : 0;
        strobePolarity = 0;

        colorOrder = editor.getColorOrderIndex();

        panelPixels = screenWidth * moduleModel.getScanHeight();// 显示面板像素;
        // Per-row data is rounded up to 64 bytes first; for example, 4 units of 64 bytes give 256,
        // times scan type 8 and gray level 8, then >> 3, which is 2048, and bufferBytes is 256.
        frameBytes = ((unitsPerRow * rowBytes + 63) / 64 * 64 * scanType * grayLevel) >> 3;
        bufferBytes = ((unitsPerRow * rowBytes + 63) / 64 * 64 * scanType) >> 3;	// +63 / 64 * 64，是让扫描时能对齐
        rowBytesShifted = bytesPerRow >> 3;

        dotCorrectionEnabled = (deviceModel.getUseDotCorrectionTab()) ? 1 : 0; //点校

        hubType = deviceModel.getHubType();	//Hub类型

        // The row maps and line offsets need only the geometry set above.
        loadLineOffsets(moduleModel);
        buildRowMapA(screenWidth, deviceModel, moduleModel);
        buildPixelMap(deviceModel, moduleModel);

        // Read before the gray tables are built because their timing divisor adds it; the chip
        // configuration is then recreated.
        extraRowCount = ChipConfig.getChipDescription(device.getContext(), editor);
        dataBuilder = ChipConfig.createAndLoad(device, editor);
        dataBuilder.setRefreshRate(deviceModel.getRefreshRate());
        // Register codes with bit 0x10 set use the fixed table; both other branches build the
        // table by display mode.
        if ((Chip.getRegCode(device.getContext(), moduleModel.getICTypeID()) & 0x10) != 0) {
            initGammaTable(deviceModel, moduleModel);
        } else if (Chip.isBaseType(moduleModel.getICTypeID())) {
            buildGrayTable(deviceModel, moduleModel);
        } else {
            buildGrayTable(deviceModel, moduleModel);
        }

        // Runs last so that its per-IC overrides of gray level, buffer sizes, blanking and timing
        // are what the header writes.
        adjustForChip(device, editor);
    }

    /** 根据显示模式构建灰度表 */
    public void buildGrayTable(DeviceModel deviceModel, ModuleModel moduleModel) {
        switch (deviceModel.getDisplayMode()) {
            case 0:
                buildGrayStepsBinary(deviceModel, moduleModel);
                break;

            case 1:
                buildGrayStepsLinear(deviceModel, moduleModel);
                break;

            case 2:
                if (Chip.getRegCode(device.getContext(), moduleModel.getICTypeID()) == 1) {
                    buildGrayStepsFromCodes(deviceModel, moduleModel);
                } else {
                    buildGrayStepsTable(deviceModel, moduleModel);
                }
                break;

            default:
                buildGrayStepsBinary(deviceModel, moduleModel);
                break;
        }
    }

    /** 按时钟预算分配权重构建灰度步进表 */
    public void buildGrayStepsLinear(DeviceModel deviceModel, ModuleModel moduleModel) {
        int frameRate;
        int remainingLevel;
        ArrayList<Integer> octList;

        ArrayList<Integer> sequence;
        ArrayList<ArrayList<Integer>> octLists;
        ArrayList<Integer> shiftList;
        ArrayList<Integer> even;
        ArrayList<Integer> odd;


        int sweepCount;
        int scanCount;

        frameRate = 1 << deviceModel.getRefreshMultiple();
        int grayLevel = deviceModel.getGrayLevel();
        octList = new ArrayList<Integer>();
        sequence = new ArrayList<Integer>();
        shiftList = new ArrayList<Integer>();

        // 128 steps for levels above 12, otherwise 96.
        sweepCount = grayLevel > 12 ? 128 : 96;
        for (int pos = grayLevel - 1; pos >= 0; --pos) {
            // The top five bits start at 16 steps and the rest at 8; the count is halved until
            // enough budget remains for one step per lower bit, and bit 0 takes whatever is left.
            if (grayLevel - pos <= 5) {
                scanCount = 16;
            } else {
                scanCount = 8;
            }
            while (true) {
                if (pos == 0) {
                    // 最低位用掉剩余的全部
                    scanCount = sweepCount;
                    break;
                }
                if ((sweepCount >= pos + scanCount) || (scanCount == 1)) {
                    break;
                }
                scanCount >>= 1;  //1/2
            }
            sweepCount -= scanCount;
            // Inserting at the front leaves octList indexed by bit number although bits are
            // visited from the top down.
            octList.add(0, scanCount);
            do {
                sequence.add(pos);
            } while (--scanCount > 0);
        }

        octLists = new ArrayList<ArrayList<Integer>>();

        octLists.clear();
        octLists.add((ArrayList<Integer>) sequence.clone());

        // 按奇偶位置逐级拆分
        scanCount = 1;
        // The same even/odd split as in buildGrayStepsTable, giving frameRate interleaved frames.
        while (scanCount < frameRate) {
            int count = octLists.size();

            for (int pos = 0; pos < count; ++pos) {
                even = new ArrayList<Integer>();
                odd = new ArrayList<Integer>();
                int len = octLists.get(pos).size();
                int iter = 0;
                do {
                    if ((iter & 1) == 0) {
                        even.add(octLists.get(pos).get(iter));
                    } else {
                        odd.add(octLists.get(pos).get(iter));
                    }
                } while (++iter < len);
                octLists.add(even);
                octLists.add(odd);
            }

            for (int remove = scanCount - 1; remove >= 0; --remove) {
                octLists.remove(remove);
            }

            scanCount <<= 1;
        }

        sequence.clear();
        int iter;
        int j;
        int len;
        for (iter = 0; iter < octLists.size(); iter++) {
            len = octLists.get(iter).size();
            blockLengths[iter] = len;
            // Each frame's entries are appended in reverse order, unlike buildGrayStepsTable,
            // which keeps the order.
            j = len;
            do {
                j--;
                sequence.add(octLists.get(iter).get(j));
            } while (j > 0);
        }

        for (int i = 0; i < sequence.size(); i++) {
            rowCodes[i] = (sequence.get(i) & 0x0F);
        }

        // 各灰度位相对基准的移位数
        remainingLevel = octList.get(0);
        shiftList.add(0);
        sweepCount = 0;
        for (int pos = 1; pos < grayLevel; pos++) {
            if (octList.get(pos) == remainingLevel) {
                ++sweepCount;
            } else {
                if (octList.get(pos) == remainingLevel << 1) {
                } else if (octList.get(pos) == remainingLevel << 2) {
                    --sweepCount;
                } else if (octList.get(pos) == remainingLevel << 3) {
                    sweepCount -= 2;
                }

            }
            shiftList.add(sweepCount);
            remainingLevel = octList.get(pos);
        }

        long remainingClock = (clockDivider) * bytesPerRow; // 总的可用时钟

        int startOffset = getStartOffset(deviceModel);
        int bitsPerLevel = 8;
        int extraOutputClocks = sequence.size() * bitsPerLevel * refreshDivider;
        int extraRowClocks = scanType * refreshCount * blankingTime * refreshDivider;

        int startupDelay = 30000;
        int clockFreq = 150000000;

        // The same clock floor as in buildGrayStepsTable, using this sequence's length.
        long minClock = (long) (clockFreq / startOffset - extraOutputClocks - extraRowClocks - startupDelay) / (scanType * sequence.size() * refreshDivider + getExtraRows());
        if (remainingClock < minClock) {
            remainingClock = minClock;
        }
        timingValue = (int) remainingClock;
        long baseClock = (remainingClock - blankingTime) >> sweepCount;
        if (baseClock < 10) { // 至少10个时钟
            baseClock = 10;
        }
        long fullClock = baseClock << sweepCount;
        // Here timingValue is raised to fullClock alone, without adding blankingTime.
        if (fullClock > timingValue) {
            timingValue = (int) fullClock;
        }

        for (int pos = 0, end = sequence.size(); pos < end; pos++) {
            pulseWidths[pos] = (int) (baseClock << shiftList.get(sequence.get(pos)));
        }
    }

    /** 按亮度模式构建灰度步进表 */
    public void buildGrayStepsBinary(DeviceModel deviceModel, ModuleModel moduleModel) {
        int frameRate;
        int grayLevel = deviceModel.getGrayLevel();
        ArrayList<Integer> sequence;
        ArrayList<ArrayList<Integer>> octLists;

        int clockOffset;

        int scanCount;

        frameRate = 1 << deviceModel.getRefreshMultiple();
        sequence = new ArrayList<Integer>();
        octLists = new ArrayList<ArrayList<Integer>>();

        // The split point is half the gray level, moved up 1 for brightness mode 0 and down 1 for
        // mode 2.
        clockOffset = grayLevel >> 1;
        switch (deviceModel.getBrightnessMode()) {
            case 0:
                clockOffset += 1;
                break;
            case 2:
                clockOffset -= 1;
                break;
        }

        for (int pos = 0; pos < grayLevel; pos++) {
            if (pos <= clockOffset) {
                sequence.add(pos);
            } else {
                // Bits above the split point repeat 2^(pos - split) times; for level 8 with split
                // 4, bits 0 to 4 appear once, bit 5 twice, bit 6 four times and bit 7 eight times,
                // 19 steps in all.
                scanCount = 1 << (pos - clockOffset);
                do {
                    sequence.add(pos);
                    if (--scanCount <= 0) {
                        break;
                    }
                } while (scanCount > 0);
            }
        }

        // 帧数不超过序列长度
        while (sequence.size() < frameRate) {
            // Halves the frame count until every frame gets at least one step.
            frameRate >>= 1;
        }
        // Overwrites the value set in configure, so the header and the row-clock term below use
        // this frame count.
        refreshCount = frameRate;

        for (int pos = 0; pos < frameRate; pos++) {
            octLists.add(new ArrayList<Integer>());
        }

        // 轮流分配到各帧
        int i = 0;
        int slot = 0;
        // Deals the steps to frames in turn; 19 steps over 4 frames give lengths 5, 5, 5 and 4.
        do {
            octLists.get(slot).add(sequence.get(i));
            i++;
            if (++slot >= frameRate) {
                slot = 0;
            }
        } while (i < sequence.size());
        sequence.clear();
        int j;
        int len;
        for (int pos = 0; pos < octLists.size(); pos++) {
            len = octLists.get(pos).size();
            blockLengths[pos] = len;
            // Each frame is appended in reverse order.
            for (j = len - 1; j >= 0; j -= 1) {
                sequence.add(octLists.get(pos).get(j));
            }
        }

        for (int pos = 0; pos < sequence.size(); pos++) {
            rowCodes[pos] = (sequence.get(pos) & 0x0F);
        }

        long remainingClock = (clockDivider) * bytesPerRow; // 总的可用时钟

        int startOffset = getStartOffset(deviceModel);
        int bitsPerLevel = 8;
        int extraOutputClocks = sequence.size() * bitsPerLevel * refreshDivider;
        int extraRowClocks = scanType * refreshCount * blankingTime * refreshDivider;

        int clockFreq = 150000000;
        int startupDelay = 30000;
        long minClock = (long) (clockFreq / startOffset - extraOutputClocks - extraRowClocks - startupDelay) / (scanType * sequence.size() * refreshDivider + getExtraRows());
        if (remainingClock < minClock) {
            remainingClock = minClock;
        }
        timingValue = (int) remainingClock;
        // The base pulse is the clock budget less blanking, divided by 2^split.
        long baseClock = (remainingClock - blankingTime) >> clockOffset;
        if (baseClock < 10) {
            baseClock = 10;
        }
        long fullClock = baseClock << clockOffset;
        if (fullClock > timingValue) {
            timingValue = (int) fullClock + blankingTime;
        }

        for (int pos = 0; pos < sequence.size(); pos++) {
            if (sequence.get(pos) < clockOffset) {
                // The cast binds before the shift, so the int base is shifted for bits below the
                // split point.
                pulseWidths[pos] = (int) baseClock << sequence.get(pos);
            } else {
                // Bits at or above the split point each get the full pulse; the repeat count then
                // doubles their total weight per bit.
                pulseWidths[pos] = (int) fullClock;
            }
        }
    }

    /** 根据Chip微调已初始化的参数 */
    protected void adjustForChip(Device device, ModuleEditor editor) {
        if (editor == null || editor.getModule() == null) {
            return;
        }
        int icTypeID = editor.getModule().getICTypeID();
        switch (icTypeID) {
            case 65539:
            case 65540:
            case 65541:
            case 65542:
            case 65543:
            case 131076:
            case 131077:
            case 131078:
            case 131079:
            case 131080:
            case 131081:
            case 131082:
            case 131083:
            case 196613:
            case 196614:
            case 196615:
            case 196616:
            case 196617:
            case 196618:
            case 262146:
            case 458753:
            case 524289:
            case 589825:
            case 327682:
            case 327683:
            case 327684:
            case 327685:
            case 327686:
            case 327687:
                // For these IDs, frameBytes drops both the 64-byte rounding and the gray-level
                // factor, and the two shifted sizes use >> 4; blanking and timing come from the
                // chip configuration.
                grayLevel = 16;
                frameBytes = unitsPerRow * rowBytes * scanType;
                bufferBytes = (unitsPerRow * rowBytes * scanType) >> 4;
                rowBytesShifted = bytesPerRow >> 4;

                blankingTime = dataBuilder.getLineSpan();
                timingValue = dataBuilder.getScanOffset();
                break;
            case 65546:
            case 65547:
                // Gray level 14 with the same 64-byte-aligned sizes as configure, and blanking and
                // timing from the chip configuration.
                grayLevel = 14;

                frameBytes = ((unitsPerRow * rowBytes + 63) / 64 * 64 * scanType * grayLevel) >> 3;
                bufferBytes = ((unitsPerRow * rowBytes + 63) / 64 * 64 * scanType) >> 3;	// +63 / 64 * 64，是让扫描时能对齐
                rowBytesShifted = bytesPerRow >> 3;

                blankingTime = dataBuilder.getLineSpan();
                timingValue = dataBuilder.getScanOffset();
                break;
            default:
                // Other base-type chips keep their blanking and timing but recompute the aligned
                // sizes with gray level 16.
                if (Chip.isBaseType(icTypeID)) {
                    grayLevel = 16;

                    frameBytes = ((unitsPerRow * rowBytes + 63) / 64 * 64 * scanType * grayLevel) >> 3;
                    bufferBytes = ((unitsPerRow * rowBytes + 63) / 64 * 64 * scanType) >> 3;	// +63 / 64 * 64，是让扫描时能对齐
                    rowBytesShifted = bytesPerRow >> 3;
                }
                break;
        }
    }
}
