/*
 * Holds a module IC's extended timing block and rebuilds it from the editor's command bytes.
 * readHeader reads the block's fields at fixed offsets. It then overwrites the pulse and latch
 * widths, the scan offset, and the line and frame timing, using the device's clock and gclk
 * indexes. When modeFlag is 1 the line count comes from the three channel arrays; otherwise the
 * gclk table and refreshOffset are used. Subclasses supply chipValue, modeFlag and refreshOffset,
 * which that computation reads. toBytes writes the same layout back into a 128-byte array, with
 * the skipped positions zeroed.
 */
package app.led.config;

import app.commu.task.ClockTable;
import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public abstract class ExtendedTimingParams extends ChipConfig {

    /**
     * Width of one scan slice times unit width, plus the editor's extra lines; multiplied by
     * groupColumns it gives the colors threshold for a nonzero scan offset.
     */
    protected int scanColumns;
    /**
     * Units per group across the device width, from two integer divisions.
     */
    protected int groupColumns;
    /**
     * totalLines through lineEnd mirror the 16-bit header fields at offsets 64 to 71, and
     * lineFlags is the byte at 72; readHeader recomputes totalLines (channel branch only) and
     * lineEnd.
     */
    protected int totalLines;
    protected int lineStartA;
    protected int lineStartB;
    protected int lineEnd;
    protected int lineFlags;

    /**
     * Header short at offset 76; after a full parse it is replaced by (chipValue - 6) times the
     * scan type.
     */
    protected int blankLines;

    /**
     * flagY through tailF0 mirror the block's tail at offsets 78 to 90; flagY is later replaced by
     * modeFlag and pulseB0 by chipValue.
     */
    protected int flagY;
    protected int flagZ;
    protected int valueA0;
    protected int pulseB0;
    protected int pulseC0;

    protected byte tailD0;
    protected byte tailE0;
    protected byte tailF0;

    /**
     * Set by subclasses before readHeader uses it; it scales the column count for the scan offset
     * and sets blankLines and pulseB0.
     */
    protected int chipValue;

    /**
     * Indexed by version in the channel branch; A has 11 entries and B has 10, so a larger index
     * throws inside readHeader's try and is only printed.
     */
    protected double[] gclkDivisorsA = new double[]{1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 5.0, 5.5, 6.0};
    protected double[] gclkDivisorsB = new double[]{0.875, 1.0, 1.25, 1.5, 1.75, 2.0, 2.5, 3.0, 3.5, 4.0};

    /**
     * ratioN scales the pulse width into latchWidth and ratioO scales the gclk period into
     * gclkDuty; 0.5 gives about half.
     */
    protected double ratioN = 0.5;
    protected double ratioO = 0.5;

    /**
     * Only a default: both timing branches assign it once readHeader gets that far.
     */
    protected int refreshPeriod = 7560;

    /**
     * Zero keeps the lineStart read from the header in the gclk branch; any other value replaces
     * it.
     */
    protected int refreshOffset = 0;
    protected int extraOffset = 0;

    /**
     * 1 selects the channel-based branch of readHeader; the value is also copied into flagY.
     */
    protected byte modeFlag = 0;

    public ExtendedTimingParams(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);
    }

    @Override
    protected void readHeader(ModuleEditor moduleEditor) {
        // version is set before the empty-input check, so it changes even when nothing else is
        // parsed.
        this.version = this.deviceModel.getGclkFreq();

        byte[] initCmdBytes = moduleEditor.getIcCmdBytes();
        // Missing or empty command bytes leave every other field as it was.
        if (initCmdBytes == null || initCmdBytes.length == 0) {
            return;
        }

        // Integer division comes first: scan height 32, scan type 16, unit width 64 and 2 extra
        // lines give 32 / 16 * 64 + 2 = 130.
        this.scanColumns = this.moduleModel.getScanHeight() / this.moduleModel.getScanType() * this.moduleModel.getUnitWidth() +
                moduleEditor.getLineCount();

        // These divisions are outside the try, so a zero group count or unit width throws out of
        // readHeader instead of being printed.
        int groups = this.device.getGroupCount();
        this.groupColumns = this.deviceModel.getWidth() / this.moduleModel.getUnitWidth() / groups;

        this.icTypeId = moduleEditor.getModule().getICTypeID();

        // Fields are read in the block's fixed order, and multi-byte values pass through
        // ByteUtils.reverseInt or reverseShort. Reads whose result is discarded skip positions
        // that toBytes writes as zero, except the int at offset 4, which is written as icTypeId.
        // Input shorter than the 91 bytes consumed ends in EOFException, which leaves the later
        // fields and all derived values unchanged.
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new ByteArrayInputStream(initCmdBytes));

            this.cardFlags = ByteUtils.reverseInt(inputStream.readInt());
            inputStream.readInt();
            this.columnCount = ByteUtils.reverseShort(inputStream.readShort());
            this.lineBytes = inputStream.readByte();
            this.groupCount = inputStream.readByte();
            this.scanWidth = ByteUtils.reverseShort(inputStream.readShort());
            this.bitDepth = inputStream.readByte();
            this.bufferCount = inputStream.readByte();

            // headerBytes takes offsets 16 to 23.
            for (int i = 0; i < 8; i++) {
                this.headerBytes[i] = inputStream.readByte();
            }

            inputStream.readInt();
            inputStream.readInt();
            this.brightness = inputStream.readByte();
            this.rowOffset = inputStream.readByte();
            this.colorOrder = inputStream.readByte();
            this.polarity = inputStream.readByte();
            this.timingParamA = ByteUtils.reverseInt(inputStream.readInt());
            this.timingParamB = ByteUtils.reverseInt(inputStream.readInt());
            this.timingParamC = ByteUtils.reverseInt(inputStream.readInt());
            this.pulseWidth = inputStream.readByte();
            this.latchWidth = inputStream.readByte();
            this.scanOffset = inputStream.readByte();
            this.gclkPeriod = inputStream.readByte();
            this.gclkDuty = inputStream.readByte();
            this.modeFlags = inputStream.readByte();

            inputStream.readShort();
            this.blankingStart = ByteUtils.reverseShort(inputStream.readShort());
            this.lineStart = ByteUtils.reverseShort(inputStream.readShort());
            this.frameEnd = ByteUtils.reverseShort(inputStream.readShort());
            this.refreshDivider = ByteUtils.reverseShort(inputStream.readShort());
            this.totalLines = ByteUtils.reverseShort(inputStream.readShort());
            this.lineStartA = ByteUtils.reverseShort(inputStream.readShort());
            this.lineStartB = ByteUtils.reverseShort(inputStream.readShort());
            this.lineEnd = ByteUtils.reverseShort(inputStream.readShort());
            this.lineFlags = inputStream.readByte();
            inputStream.readByte();

            inputStream.readShort();
            this.blankLines = ByteUtils.reverseShort(inputStream.readShort());

            this.flagY = inputStream.readByte();
            this.flagZ = inputStream.readByte();
            this.valueA0 = ByteUtils.reverseInt(inputStream.readInt());
            this.pulseB0 = inputStream.readByte();
            this.pulseC0 = inputStream.readByte();

            inputStream.readShort();

            this.tailD0 = inputStream.readByte();
            this.tailE0 = inputStream.readByte();
            this.tailF0 = inputStream.readByte();

            // pulseWidth is 150 over the selected clock entry, rounded, and latchWidth applies
            // ratioN; an entry of 25.0 gives 6 and 3.
            if (this.deviceModel.getClockFreq() < ClockTable.clockFreqs.length) {
                this.pulseWidth = Math.round(150.0F / ClockTable.clockFreqs[this.deviceModel.getClockFreq()]);
                this.latchWidth = (int) Math.round(150.0F / ClockTable.clockFreqs[this.deviceModel.getClockFreq()] * this.ratioN);
            } else {
                // 索引越界时使用第一个时钟频率
                this.pulseWidth = Math.round(150.0F / ClockTable.clockFreqs[0]);
                this.latchWidth = (int) Math.round(150.0F / ClockTable.clockFreqs[0] * this.ratioN);
            }
            // 150000000 over pulseWidth times (blockSize + 3): pulseWidth 6 and blockSize 64 give
            // 150000000 / 402 = 373134. A pulseWidth of 0 throws ArithmeticException, which the
            // catch below prints.
            int blockSize = getBlockSize(this.deviceModel);
            int refreshRate = 150000000 / (this.pulseWidth * (blockSize + 3));
            // Per-step column count grows by chipValue per scan line plus the header's lineBytes,
            // groupCount and bitDepth; a zero total throws and is caught.
            int columns = this.moduleModel.getScanType() * this.chipValue + ((this.lineBytes + this.groupCount + this.bitDepth));
            int maxColumns = this.scanColumns * this.groupColumns;
            // Adds 8-bit windows of timingParamA and timingParamC at shifts 0, 2, 4 and 6, which
            // overlap, plus brightness and colorOrder; timingParamA = 0x10 alone adds 0x10 + 0x04
            // + 0x01 + 0 = 21.
            int overhead = (this.timingParamA & 0xFF) + (this.timingParamC & 0xFF) + ((this.timingParamA >> 2) & 0xFF) + ((this.timingParamC >> 2) & 0xFF) + ((this.timingParamA >> 4) & 0xFF) + ((this.timingParamC >> 4) & 0xFF) + ((this.timingParamA >> 6) & 0xFF) + ((this.timingParamC >> 6) & 0xFF) + ((this.brightness & 0xFF) + (this.colorOrder & 0xFF));
            int colors = (refreshRate - overhead) / columns;

            // scanOffset is the surplus of colors over maxColumns when colors lies in [maxColumns,
            // 65535] and refreshRate covers overhead, otherwise 0. For example, 1000 against 960
            // gives 40; toBytes keeps only the low byte.
            if (colors >= maxColumns && colors <= 65535 && refreshRate >= overhead) {
                this.scanOffset = (colors - maxColumns);
            } else {
                this.scanOffset = 0;
            }

            if (this.modeFlag == 1) {
                double divisor;
                int clockIndex = this.deviceModel.getClockFreq() < ClockTable.clockFreqs.length ? this.deviceModel.getClockFreq() : 0;
                // Table B applies only to clock entries strictly between 8 and 16; all others,
                // including exactly 4, 8 and 16, use table A.
                if (ClockTable.clockFreqs[clockIndex] > 4.0f && ClockTable.clockFreqs[clockIndex] < 8.0f) {
                    divisor = this.gclkDivisorsA[this.version];
                } else if (ClockTable.clockFreqs[clockIndex] > 8.0f && ClockTable.clockFreqs[clockIndex] < 16.0f) {
                    divisor = this.gclkDivisorsB[this.version];
                } else {
                    divisor = this.gclkDivisorsA[this.version];
                }

                // 取三个通道中最长的行时钟数
                int flagValue = this.channelA[3];
                int field2Value = this.channelA[2];
                int channelLines = (int) (((flagValue & 0xF0) >> 4) / divisor
                        + (1 << (5 + ((flagValue & 0x0C) >> 2)))
                        + ((field2Value & 0x0E00) >> 9) / divisor
                        + ((field2Value & 0x01F0) >> 4) / divisor
                        + this.deviceModel.getBlankingTime());

                flagValue = this.channelB[3];
                field2Value = this.channelB[2];
                this.totalLines = (int) (((flagValue & 0xF0) >> 4) / divisor
                        + (1 << (5 + ((flagValue & 0x0C) >> 2)))
                        + ((field2Value & 0x0E00) >> 9) / divisor
                        + ((field2Value & 0x01F0) >> 4) / divisor
                        + this.deviceModel.getBlankingTime());
                // Keeping the larger value here and after channel C leaves totalLines as the
                // maximum of the three channels.
                if (this.totalLines < channelLines) {
                    this.totalLines = channelLines;
                }

                flagValue = this.channelC[3];
                field2Value = this.channelC[2];
                channelLines = (int) (((flagValue & 0xF0) >> 4) / divisor
                        + (1 << (5 + ((flagValue & 0x0C) >> 2)))
                        + ((field2Value & 0x0E00) >> 9) / divisor
                        + ((field2Value & 0x01F0) >> 4) / divisor
                        + this.deviceModel.getBlankingTime());
                if (this.totalLines < channelLines) {
                    this.totalLines = channelLines;
                }

                // Divides 150000000 by blockSize, then by pulseWidth times totalLines: 64, 6 and
                // 71 give 2343750 / 426 = 5501. A zero product throws and is caught.
                int lineNum = 150000000 / blockSize / (this.pulseWidth * this.totalLines);
                this.refreshDivider = lineNum;
                // The arithmetic inside Math.round is integer, so the quotient truncates first:
                // 5501 with scan type 16 gives (5485 / 16) * 16 = 5472, and refreshPeriod becomes
                // 8208.
                this.frameEnd = Math.round((lineNum - this.moduleModel.getScanType()) / this.moduleModel.getScanType() * this.moduleModel.getScanType());
                this.refreshPeriod = (int) (this.frameEnd * 1.5);

                // Three lines before totalLines, less lineChangeTime times blankingTime over 31 in
                // integer division: 71, 10 and 4 give 71 - 3 - 1 = 67.
                this.lineEnd = this.totalLines - 3 - this.deviceModel.getLineChangeTime() * this.deviceModel.getBlankingTime() / 31;
            } else {
                // gclkPeriod truncates 150 over the gclk entry rather than rounding, and gclkDuty
                // applies ratioO; an out-of-range index uses entry 0.
                if (this.deviceModel.getGclkFreq() < ClockTable.gclkFreqs.length) {
                    this.gclkPeriod = (int) (150.0F / ClockTable.gclkFreqs[this.deviceModel.getGclkFreq()]);
                    this.gclkDuty = (int) (150.0F / ClockTable.gclkFreqs[this.deviceModel.getGclkFreq()] * this.ratioO);
                } else {
                    this.gclkPeriod = (int) (150.0F / ClockTable.gclkFreqs[0]);
                    this.gclkDuty = (int) (150.0F / ClockTable.gclkFreqs[0] * this.ratioO);
                }

                if (this.refreshOffset != 0) {
                    this.lineStart = this.refreshOffset;
                }

                // Because + binds tighter than <<, the shift is (bit 1 of channelA[3]) + 5, so
                // refreshPeriod is blockSize times 32 or 64.
                this.refreshPeriod = blockSize * (1 << ((this.channelA[3] & 0x02) >> 1) + 5);

                // frameLines is 32 or 64 times the scan type; scan type 16 with the bit set gives
                // 1024, so frameEnd is 1023 and refreshDivider is 1043.
                int frameLines = this.refreshPeriod * this.moduleModel.getScanType() / blockSize;
                this.frameEnd = frameLines - 1;
                this.refreshDivider = frameLines + 19;

                // Adds blankingTime * 0.08 * 150 / gclkPeriod to lineStart and truncates:
                // lineStart 43, blankingTime 10 and gclkPeriod 6 give 43 + 20 = 63.
                this.blankingStart = (int) (this.lineStart + this.deviceModel.getBlankingTime() * 0.08 * 150.0 / this.gclkPeriod);

                // Uses the same 3-line and line-change margin as the channel branch, counted back
                // from blankingStart.
                this.lineEnd = this.blankingStart - 3 - this.deviceModel.getLineChangeTime() * this.deviceModel.getBlankingTime() / 31;
            }

            // At chip level 4, lineSpan is (1 + lineChangeTime * blankingTime / 31) pulse widths,
            // for example (1 + 1) * 6 = 12; other levels use 64. toBytes does not write lineSpan.
            if (moduleEditor.getChipLevel() == 4) {
                this.lineSpan = (1 + this.deviceModel.getLineChangeTime() * this.deviceModel.getBlankingTime() / 31) * this.pulseWidth;
            } else {
                this.lineSpan = 64;
            }

            // These run after either branch and override the header values: chipValue 22 with scan
            // type 16 gives blankLines 256.
            this.blankLines = (this.chipValue - 6) * this.moduleModel.getScanType();
            this.flagY = modeFlag;

            this.pulseB0 = this.chipValue;

        } catch (Exception e) {
            // Failures are printed, not rethrown; fields assigned before the failure keep their
            // new values and the rest keep their old ones.
            e.printStackTrace();
        }

        // Closing runs after the catch, so it happens whether or not parsing finished.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public byte[] toBytes() {
        // Writes the fields in the order readHeader read them, with icTypeId in the slot skipped
        // at offset 4 and zeros at the other reserved positions. Shorts are masked to 16 bits and
        // single bytes to 8.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(256);
        try {
            outputStream.write(ByteUtils.intToBytes(this.cardFlags));
            outputStream.write(ByteUtils.intToBytes(this.icTypeId));
            outputStream.write(ByteUtils.shortToBytes((short) (this.columnCount & 0xFFFF)));
            outputStream.write(this.lineBytes & 0xFF);
            outputStream.write(this.groupCount & 0xFF);
            outputStream.write(ByteUtils.shortToBytes((short) (this.scanWidth & 0xFFFF)));
            outputStream.write(this.bitDepth & 0xFF);
            outputStream.write(this.bufferCount & 0xFF);

            // One byte per headerBytes entry; the 8 entries readHeader fills keep the later fields
            // at the parser's offsets.
            for (int i : this.headerBytes) {
                outputStream.write(i & 0xFF);
            }
            outputStream.write(ByteUtils.intToBytes(0));
            outputStream.write(ByteUtils.intToBytes(0));
            outputStream.write(this.brightness & 0xFF);
            outputStream.write(this.rowOffset & 0xFF);
            outputStream.write(this.colorOrder & 0xFF);
            outputStream.write(this.polarity & 0xFF);
            outputStream.write(ByteUtils.intToBytes(this.timingParamA));
            outputStream.write(ByteUtils.intToBytes(this.timingParamB));
            outputStream.write(ByteUtils.intToBytes(this.timingParamC));
            outputStream.write(this.pulseWidth & 0xFF);
            outputStream.write(this.latchWidth & 0xFF);
            outputStream.write(this.scanOffset & 0xFF);
            outputStream.write(this.gclkPeriod & 0xFF);
            outputStream.write(this.gclkDuty & 0xFF);
            outputStream.write(this.modeFlags & 0xFF);
            // Zero bytes for the reserved short at offsets 54 and 55.
            outputStream.write(0);
            outputStream.write(0);
            outputStream.write(ByteUtils.shortToBytes((short) (this.blankingStart & 0xFFFF)));
            outputStream.write(ByteUtils.shortToBytes((short) (this.lineStart & 0xFFFF)));
            outputStream.write(ByteUtils.shortToBytes((short) (this.frameEnd & 0xFFFF)));
            outputStream.write(ByteUtils.shortToBytes((short) (this.refreshDivider & 0xFFFF)));
            outputStream.write(ByteUtils.shortToBytes((short) (this.totalLines & 0xFFFF)));
            outputStream.write(ByteUtils.shortToBytes((short) (this.lineStartA & 0xFFFF)));
            outputStream.write(ByteUtils.shortToBytes((short) (this.lineStartB & 0xFFFF)));
            outputStream.write(ByteUtils.shortToBytes((short) (this.lineEnd & 0xFFFF)));
            outputStream.write(this.lineFlags & 0xFF);
            // Three zeros cover the skipped byte at 73 and the short at 74-75, so blankLines lands
            // at offset 76.
            outputStream.write(0);
            outputStream.write(0);
            outputStream.write(0);

            outputStream.write(ByteUtils.shortToBytes((short) (this.blankLines & 0xFFFF)));
            outputStream.write(this.flagY & 0xFF);
            outputStream.write(this.flagZ & 0xFF);
            outputStream.write(ByteUtils.intToBytes(this.valueA0));
            outputStream.write(this.pulseB0 & 0xFF);
            outputStream.write(this.pulseC0 & 0xFF);
            // Reserved short at offsets 86 and 87.
            outputStream.write(0);
            outputStream.write(0);
            outputStream.write(this.tailD0 & 0xFF);
            outputStream.write(this.tailE0 & 0xFF);
            outputStream.write(this.tailF0 & 0xFF);
        } catch (Exception e) {
            // ignore
        }

        // The result is always 128 bytes: the 91 written bytes are copied in and the rest stay
        // zero. Anything written before an ignored write failure is still copied, and content past
        // 128 bytes would be cut off.
        byte[] bytes = new byte[128];
        try {
            byte[] streamBytes = outputStream.toByteArray();
            outputStream.close();
            System.arraycopy(streamBytes, 0, bytes, 0, Math.min(streamBytes.length, 128));
        } catch (Exception e) {
            // ignore
        }
        return bytes;
    }

}
