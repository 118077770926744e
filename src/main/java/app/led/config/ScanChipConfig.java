/*
 * Extends the chip config with a longer command-block layout and replaces most timing registers
 * with values computed from the device's clock, blanking and line-change settings. readHeader
 * parses the block first and then recomputes pulse and latch width, scan offset, GCLK period and
 * duty, the blanking window, refresh divider and frame end. toBytes writes all of these back in
 * the order they are read. Subclasses tune the calculation through the protected factors and
 * switches, which must be set before loadConfig runs.
 */
package app.led.config;

import app.commu.task.ClockTable;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public abstract class ScanChipConfig extends ChipConfig {
    /**
     * Multiplies the pulse period to get latchWidth; for example, pulseWidth 6 with 0.5 gives 3.
     */
    protected float pulseFactor = 0.5f;
    /**
     * Plays the same role for gclkDuty relative to gclkPeriod.
     */
    protected float gclkFactor = 0.5f;
    protected float ratioFactor = 2.5f;
    protected int blankingEnd;
    protected int lastFlag;
    /**
     * Initial value only. readHeader overwrites it with a value rounded down to a multiple of the
     * block size.
     */
    protected int scanPeriod = 7560;
    /**
     * scanPixels and panelColumns come from the module and device geometry at the start of
     * readHeader, not from the block.
     */
    protected int scanPixels;
    protected int panelColumns;
    /**
     * A nonzero lineStartOverride replaces the lineStart read from the block. useAltTiming set to
     * 1 selects the smaller overhead term for scanOffset.
     */
    protected int defaultBitDepth = 8;
    protected int lineStartOverride = 0;
    protected int useAltTiming = 0;

    public ScanChipConfig(Device device, ModuleEditor moduleHelper) {
        super(device, moduleHelper);
    }

    /**
     * Reads the longer layout, which has no extraBytes and adds polarity through lastFlag. It then
     * overwrites most of the timing values it just read with computed ones. Nothing happens when
     * the block is missing or empty.
     */
    @Override
    protected void readHeader(ModuleEditor moduleHelper) {
        byte[] icCmdBytes = moduleHelper.getIcCmdBytes();
        if (icCmdBytes != null && icCmdBytes.length != 0) {
            // These lines run outside the try, so scanType, unitWidth and groupCount must be
            // nonzero, or an ArithmeticException reaches the caller. For example, scanHeight 32,
            // scanType 16, unitWidth 64 and no extra lines give (32/16)*64 = 128. Width 256 over
            // unitWidth 64 and 2 groups gives 2 panel columns.
            this.scanPixels = (moduleModel.getScanHeight() / moduleModel.getScanType()) * moduleModel.getUnitWidth() + moduleHelper.getLineCount();
            this.panelColumns = (deviceModel.getWidth() / moduleModel.getUnitWidth()) / this.device.getGroupCount();
            // The type id comes from the module; the id word in the block is skipped just below.
            this.icTypeId = moduleHelper.getModule().getICTypeID();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(icCmdBytes));
                this.cardFlags = ByteUtils.reverseInt(dataInputStream.readInt());
                dataInputStream.readInt();
                this.columnCount = ByteUtils.reverseShort(dataInputStream.readShort());
                // In this layout lineBytes and groupCount are single bytes, unlike the base
                // layout.
                this.lineBytes = dataInputStream.readByte();
                this.groupCount = dataInputStream.readByte();
                this.scanWidth = ByteUtils.reverseShort(dataInputStream.readShort());
                this.bitDepth = dataInputStream.readByte();
                this.bufferCount = dataInputStream.readByte();
                for (int i = 0; i < 8; i++) {
                    this.headerBytes[i] = dataInputStream.readByte();
                }
                // Eight bytes are skipped here, where the base layout keeps extraBytes and a spare
                // int.
                dataInputStream.readInt();
                dataInputStream.readInt();
                this.brightness = dataInputStream.readByte();
                this.rowOffset = dataInputStream.readByte();
                this.colorOrder = dataInputStream.readByte();
                this.polarity = dataInputStream.readByte();
                this.timingParamA = ByteUtils.reverseInt(dataInputStream.readInt());
                this.timingParamB = ByteUtils.reverseInt(dataInputStream.readInt());
                this.timingParamC = ByteUtils.reverseInt(dataInputStream.readInt());
                // These six bytes, along with blankingStart, frameEnd, refreshDivider and
                // blankingEnd below, are replaced by the calculation. Their read values remain
                // only if the calculation throws partway through.
                this.pulseWidth = dataInputStream.readByte();
                this.latchWidth = dataInputStream.readByte();
                this.scanOffset = dataInputStream.readByte();
                this.gclkPeriod = dataInputStream.readByte();
                this.gclkDuty = dataInputStream.readByte();
                this.modeFlags = dataInputStream.readByte();
                dataInputStream.readShort();
                this.blankingStart = ByteUtils.reverseShort(dataInputStream.readShort());
                this.lineStart = ByteUtils.reverseShort(dataInputStream.readShort());
                this.frameEnd = ByteUtils.reverseShort(dataInputStream.readShort());
                this.refreshDivider = ByteUtils.reverseShort(dataInputStream.readShort());
                dataInputStream.readShort();
                dataInputStream.readShort();
                dataInputStream.readShort();
                this.blankingEnd = ByteUtils.reverseShort(dataInputStream.readShort());
                this.lastFlag = dataInputStream.readByte();
                // Derive the timing registers from the selected clock frequencies (150 MHz base clock).
                if (deviceModel.getClockFreq() < ClockTable.clockFrequencies.length) {
                    // The clock setting indexes ClockTable, and an index past the end of the table
                    // falls back to entry 0. For example, an entry of 25 gives pulseWidth 6 and
                    // latchWidth 3. An entry above 150 gives pulseWidth 0, and the budget division
                    // then throws, which is caught.
                    this.pulseWidth = (int) Math.floor(150.0f / ClockTable.clockFrequencies[deviceModel.getClockFreq()]);
                    this.latchWidth = (int) Math.floor(150.0f / ClockTable.clockFrequencies[deviceModel.getClockFreq()] * this.pulseFactor);
                } else {
                    this.pulseWidth = (int) Math.floor(150.0f / ClockTable.clockFrequencies[0]);
                    this.latchWidth = (int) Math.floor(150.0f / ClockTable.clockFrequencies[0] * this.pulseFactor);
                }
                int blockSize = getBlockSize(deviceModel);
                // Example: pulseWidth 6 and blockSize 58 give 150000000 / (6*62) = 403225.
                int budget = 150000000 / (this.pulseWidth * (blockSize + 4));
                // Cost per pixel. For example, lineBytes 2, groupCount 1, bitDepth 8 and scanType
                // 16 give 11 + 256 = 267. With the geometry above, totalPixels is 128*2 = 256.
                int unitWeight = (this.lineBytes + this.groupCount + this.bitDepth) + (moduleModel.getScanType() << 4);
                int totalPixels = this.scanPixels * this.panelColumns;
                int paramA = this.timingParamA;
                int paramC = this.timingParamC;
                // timingSum is taken over the low byte of timingParamA and timingParamC at shifts
                // 0, 2, 4 and 6. Both paths below use it.
                int timingSum = (((((((paramA & 255) + (paramC & 255)) + ((paramA >> 2) & 255)) + ((paramC >> 2) & 255)) + ((paramA >> 4) & 255)) + ((paramC >> 4) & 255)) + ((paramA >> 6) & 255)) + ((paramC >> 6) & 255);
                int brightnessByte = this.brightness & 255;
                int colorOrderValue = this.colorOrder;
                // The alt overhead adds brightness and colorOrder once; the default overhead
                // multiplies that sum by lineBytes + groupCount + bitDepth. For example, timing
                // params 0, brightness 10 and colorOrder 2 give alt 12 and default 12*11 = 132.
                int altOverhead = timingSum + (brightnessByte + (colorOrderValue & 255));
                int defaultOverhead = timingSum + ((brightnessByte + (colorOrderValue & 255)) * (this.lineBytes + this.groupCount + this.bitDepth));
                // scanOffset is the spare capacity beyond the panel's pixels. It is 0 when
                // capacity is too small, exceeds 65535, or the overhead exceeds the budget.
                // Default path example: (403225-132)/267 = 1509, minus 256 gives 1253.
                if (this.useAltTiming == 1) {
                    int capacity = (budget - altOverhead) / unitWeight;
                    if (capacity < totalPixels || capacity > 65535 || budget < altOverhead) {
                        this.scanOffset = 0;
                    } else {
                        this.scanOffset = capacity - totalPixels;
                    }
                } else {
                    int capacity = (budget - defaultOverhead) / unitWeight;
                    if (capacity < totalPixels || capacity > 65535 || budget < defaultOverhead) {
                        this.scanOffset = 0;
                    } else {
                        this.scanOffset = capacity - totalPixels;
                    }
                }
                // The GCLK table uses the same indexing and fallback; for example, an entry of 10
                // gives gclkPeriod 15 and gclkDuty floor(7.5) = 7.
                if (deviceModel.getGclkFreq() < ClockTable.gclkFrequencies.length) {
                    this.gclkPeriod = (int) Math.floor(150.0f / ClockTable.gclkFrequencies[deviceModel.getGclkFreq()]);
                    this.gclkDuty = (int) Math.floor(150.0f / ClockTable.gclkFrequencies[deviceModel.getGclkFreq()] * this.gclkFactor);
                } else {
                    this.gclkPeriod = (int) Math.floor(150.0f / ClockTable.gclkFrequencies[0]);
                    this.gclkDuty = (int) Math.floor(150.0f / ClockTable.gclkFrequencies[0] * this.gclkFactor);
                }
                if (this.lineStartOverride != 0) {
                    this.lineStart = this.lineStartOverride;
                }
                // Converts the blanking time to GCLK periods and adds it after lineStart. For
                // example, lineStart 20, blanking time 10 and gclkPeriod 15 give 20 + 120/15 - 1 =
                // 27.
                this.blankingStart = (int) Math.floor(this.lineStart + deviceModel.getBlankingTime() * 0.08d * 150.0d / this.gclkPeriod - 1.0d);
                // Integer divisions run left to right: 150000000/58 = 2586206, then divided by
                // (28*15) gives 6157.
                this.refreshDivider = 150000000 / blockSize / ((this.blankingStart + 1) * this.gclkPeriod);
                // Rounds down to a multiple of blockSize: (6157-3)*58/16 = 22308, /58 = 384, *58 =
                // 22272. Then frameEnd = 22272*16/58 - 1 = 6143.
                this.scanPeriod = (this.refreshDivider - 3) * blockSize / moduleModel.getScanType() / blockSize * blockSize;
                this.frameEnd = this.scanPeriod * moduleModel.getScanType() / blockSize - 1;
                // The line-change time, scaled by the blanking time over 31, ends the window
                // early. For example, line-change 31 and blanking 10 give 27 - 2 - 10 = 15.
                this.blankingEnd = (this.blankingStart - 2) - (deviceModel.getLineChangeTime() * deviceModel.getBlankingTime() / 31);
                // Chip level 4 takes its span from the same line-change term counted in pulse
                // widths, for example (10 + 1) * 6 = 66. Other levels use 64.
                if (moduleHelper.getChipLevel() == 4) {
                    this.lineSpan = (deviceModel.getLineChangeTime() * deviceModel.getBlankingTime() / 31 + 1) * this.pulseWidth;
                } else {
                    this.lineSpan = 64;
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
    }

    /**
     * Writes fields in the order readHeader reads them. Zero words fill the places of the skipped
     * ints and shorts, and the module-derived icTypeId goes where the block's id was skipped.
     * blankingEnd and lastFlag close the record. Unlike the base class, no extraBytes are written.
     */
    @Override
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
            byteArrayOutputStream.write(ByteUtils.intToBytes(0));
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
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(ByteUtils.shortToBytes((short) (this.blankingEnd & 65535)));
            byteArrayOutputStream.write(this.lastFlag & 255);
        } catch (Exception e) {
        }
        // The same 128-byte padding and cutoff apply as in the base class; here the record ends
        // after lastFlag.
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
}
