/*
 * Builds a module IC's basic timing block from the editor's command bytes and writes it back as
 * 128 bytes. readHeader reads the header up to lineFlags at offset 72. It then recomputes the
 * pulse and latch widths, the scan offset, and the line, frame and refresh values from the
 * device's clock settings. modeFlag, set by subclasses, chooses the line count: from the three
 * channel arrays when it is 1, otherwise from blankLines and the clock frequency. toBytes writes
 * the same 73-byte layout, with icTypeId in the reserved slot at offset 4.
 */
package app.led.config;

import app.commu.task.ClockTable;
import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public abstract class TimingParams extends ChipConfig {
    /**
     * Slice width times unit width plus extra lines; multiplied by groupColumns it is the colors
     * threshold for a scan offset.
     */
    protected int scanColumns;
    protected int groupColumns;
    /**
     * totalLines through lineFlags mirror header offsets 64 to 72; readHeader recomputes
     * totalLines and lineEnd.
     */
    protected int totalLines;
    protected int lineStartA;
    protected int lineStartB;
    protected int lineEnd;
    protected int lineFlags;

    /**
     * Neither read from the header nor written by toBytes; the clock-based branch takes totalLines
     * as blankLines - 1.
     */
    protected int blankLines;

    /**
     * Indexed by version in the channel branch; both tables have 14 entries, so gclk indexes above
     * 13 throw inside the try.
     */
    protected double[] gclkDivisorsA = new double[]{1.75, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 5.0, 5.5, 6.0, 7.0, 8.0, 9.0, 10.0};
    protected double[] gclkDivisorsB = new double[]{0.85, 1.0, 1.25, 1.5, 1.75, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 5.0, 5.5, 6.0};

    /**
     * ratioN scales pulseWidth into latchWidth.
     */
    protected double ratioN = 0.5;
    protected double ratioO = 0.5;

    /**
     * Only a default: both branches of readHeader assign it.
     */
    protected int refreshPeriod = 7560;

    /**
     * 1 selects the channel-based branch; subclasses assign it.
     */
    protected byte modeFlag = (byte) 0;

    public TimingParams(Device device, ModuleEditor editor) {
        super(device, editor);
    }

    @Override
    protected void readHeader(ModuleEditor editor) {
        // Missing or empty bytes return before version or any other field is touched.
        byte[] initCmdBytes = editor.getIcCmdBytes();
        if (initCmdBytes == null || initCmdBytes.length == 0) {
            return;
        }

        this.version = this.deviceModel.getGclkFreq();
        // Integer division comes first; this and groupColumns run outside the try, so a zero scan
        // type, unit width or group count throws out of readHeader.
        this.scanColumns = this.moduleModel.getScanHeight() / this.moduleModel.getScanType() * this.moduleModel.getUnitWidth() +
                editor.getLineCount();
        int groups = this.device.getGroupCount();
        this.groupColumns = this.deviceModel.getWidth() / this.moduleModel.getUnitWidth() / groups;

        this.icTypeId = editor.getModule().getICTypeID();

        DataInputStream inputStream = null;
        try {
            // Reads the same order and offsets as ExtendedTimingParams up to lineFlags, 73 bytes
            // in all; shorter input throws EOFException, which is caught and leaves the derived
            // values uncomputed.
            inputStream = new DataInputStream(new ByteArrayInputStream(initCmdBytes));

            this.cardFlags = ByteUtils.reverseInt(inputStream.readInt());
            inputStream.readInt();
            this.columnCount = ByteUtils.reverseShort(inputStream.readShort());
            this.lineBytes = inputStream.readByte();
            this.groupCount = inputStream.readByte();
            this.scanWidth = ByteUtils.reverseShort(inputStream.readShort());
            this.bitDepth = inputStream.readByte();
            this.bufferCount = inputStream.readByte();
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

            // pulseWidth truncates 150 over the clock entry while latchWidth rounds: an entry of
            // 40.0 gives 3 (from 3.75) and round(1.875) = 2.
            if (this.deviceModel.getClockFreq() < ClockTable.clockFreqs.length) {
                this.pulseWidth = (int) (150.0F / ClockTable.clockFreqs[this.deviceModel.getClockFreq()]);
                this.latchWidth = (int) Math.round(150.0F / ClockTable.clockFreqs[this.deviceModel.getClockFreq()] * this.ratioN);
            } else {
                // 索引越界时使用第一个时钟频率
                this.pulseWidth = (int) (150.0F / ClockTable.clockFreqs[0]);
                this.latchWidth = (int) Math.round(150.0F / ClockTable.clockFreqs[0] * this.ratioN);
            }
            int blockSize = getBlockSize(this.deviceModel);
            // 150000000 over pulseWidth times (blockSize + 3); a zero pulseWidth throws and is
            // caught below.
            int refreshRate = 150000000 / (this.pulseWidth * (blockSize + 3));
            // Shifting left by 4 multiplies the scan type by 16, so scan type 8 with lineBytes,
            // groupCount and bitDepth of 1, 2 and 3 gives 128 + 6 = 134.
            int columns = (this.moduleModel.getScanType() << 4) + ((this.lineBytes + this.groupCount + this.bitDepth));
            int maxColumns = this.scanColumns * this.groupColumns;
            // Sums overlapping 8-bit windows of timingParamA and timingParamC at shifts 0, 2, 4
            // and 6, plus brightness and colorOrder.
            int overhead = (this.timingParamA & 0xFF) + (this.timingParamC & 0xFF) + ((this.timingParamA >> 2) & 0xFF) + ((this.timingParamC >> 2) & 0xFF) + ((this.timingParamA >> 4) & 0xFF) + ((this.timingParamC >> 4) & 0xFF) + ((this.timingParamA >> 6) & 0xFF) + ((this.timingParamC >> 6) & 0xFF) + ((this.brightness & 0xFF) + (this.colorOrder & 0xFF));
            int colors = (refreshRate - overhead) / columns;

            // The surplus over maxColumns is kept only within [maxColumns, 65535] and when
            // refreshRate is not below overhead; otherwise scanOffset is 0.
            if (colors >= maxColumns && colors <= 65535 && refreshRate >= overhead) {
                this.scanOffset = colors - maxColumns;
            } else {
                this.scanOffset = 0;
            }

            // Computed once for both branches, falling back to entry 0 like pulseWidth.
            int clockIndex = this.deviceModel.getClockFreq() < ClockTable.clockFreqs.length
                    ? this.deviceModel.getClockFreq() : 0;
            if (this.modeFlag == 1) {
                double divisor;
                // Table B is used only for entries strictly between 8 and 16; all others,
                // including 4, 8 and 16 themselves, use table A.
                if (ClockTable.clockFreqs[clockIndex] > 4.0f
                        && ClockTable.clockFreqs[clockIndex] < 8.0f) {
                    divisor = this.gclkDivisorsA[this.version];
                } else if (ClockTable.clockFreqs[clockIndex] > 8.0f
                        && ClockTable.clockFreqs[clockIndex] < 16.0f) {
                    divisor = this.gclkDivisorsB[this.version];
                } else {
                    divisor = this.gclkDivisorsA[this.version];
                }

                // 取三个通道中最长的行时钟数
                int channelLines = (int) (((this.channelA[16] & 0x1F) * 2
                        + (this.channelA[9] & 0xFF) * 4
                        + (this.channelA[17] & 0x0F) * 2
                        + (this.channelA[15] & 0x1F) * 2) / divisor + 1.0)
                        + this.deviceModel.getBlankingTime() - 1;

                this.totalLines = (int) (((this.channelB[16] & 0x1F) * 2
                        + (this.channelB[9] & 0xFF) * 4
                        + (this.channelB[17] & 0x0F) * 2
                        + (this.channelB[15] & 0x1F) * 2) / divisor + 1.0)
                        + this.deviceModel.getBlankingTime() - 1;
                // Keeps the larger of channels A and B; the same check after channel C makes
                // totalLines the maximum of all three.
                if (this.totalLines < channelLines) {
                    this.totalLines = channelLines;
                }

                channelLines = (int) (((this.channelC[16] & 0x1F) * 2
                        + (this.channelC[9] & 0xFF) * 4
                        + (this.channelC[17] & 0x0F) * 2
                        + (this.channelC[15] & 0x1F) * 2) / divisor + 1.0)
                        + this.deviceModel.getBlankingTime() - 1;
                if (this.totalLines < channelLines) {
                    this.totalLines = channelLines;
                }

                // The divisor uses totalLines + 1: blockSize 64, pulseWidth 6 and totalLines 36
                // give 2343750 / 222 = 10557.
                int lineNum = 150000000 / blockSize / (this.pulseWidth * (this.totalLines + 1));
                this.refreshDivider = lineNum;
                // frameEnd rounds lineNum down to a multiple of the scan type, 10557 to 10544 for
                // scan type 16, and refreshPeriod is 64 * 659 = 42176.
                this.frameEnd = (lineNum / this.moduleModel.getScanType() * this.moduleModel.getScanType());
                this.refreshPeriod = blockSize * (this.frameEnd / this.moduleModel.getScanType());
            } else {
                // Divides the clock entry scaled by 1E06 by (totalLines + 1) * blockSize *
                // scanType in float and truncates. For example, entry 25.0, blankLines 64,
                // blockSize 64 and scan type 16 give 381, so refreshDivider is 6106, frameEnd 6096
                // and refreshPeriod 24384.
                this.totalLines = this.blankLines - 1;
                int lineCount = (int) (ClockTable.clockFreqs[clockIndex] * 1E06F
                        / ((this.totalLines + 1) * blockSize * this.moduleModel.getScanType()));
                this.refreshDivider = this.moduleModel.getScanType() * lineCount + 10;
                this.frameEnd = this.moduleModel.getScanType() * lineCount;
                this.refreshPeriod = lineCount * blockSize;
            }

            // Shared by both branches: 2 lines before totalLines, less lineChangeTime *
            // blankingTime / 31 in integer division, so 36, 10 and 4 give 36 - 2 - 1 = 33.
            this.lineEnd = this.totalLines - 2 - this.deviceModel.getLineChangeTime() * this.deviceModel.getBlankingTime() / 31;


            // At chip level 4, lineSpan is that line-change margin plus 1, in pulse widths;
            // otherwise it is 64. toBytes does not write it.
            if (editor.getChipLevel() == 4) {
                this.lineSpan = (1 + this.deviceModel.getLineChangeTime() * this.deviceModel.getBlankingTime() / 31) * this.pulseWidth;
            } else {
                this.lineSpan = 64;
            }

        } catch (Exception e) {
            // Failures are printed, not rethrown; fields set before the failure keep their new
            // values.
            e.printStackTrace();
        }

        // Runs after the catch, so the stream is closed whether or not parsing finished.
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
        // Mirrors the parsed header through lineFlags at offset 72; icTypeId fills the skipped int
        // at offset 4 and the other reserved slots are zero.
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
            // One byte per headerBytes entry; the 8 that readHeader fills keep later fields at the
            // parser's offsets.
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

            // Zeros for the reserved short at offsets 54 and 55.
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
        } catch (Exception e) {
            // ignore
        }

        // Always 128 bytes: the 73 written bytes are copied in and the rest stay zero; after an
        // ignored write failure, whatever was written is still copied.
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
