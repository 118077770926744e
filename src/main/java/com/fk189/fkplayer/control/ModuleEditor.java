/*
 * Edits one module record in place. It reads and writes packed scan settings, chip register
 * strings and playback settings, all stored on the module as comma-separated text, and it loads
 * and saves the record through the module table. Word 0 of the 32 scan parameters packs several
 * fields: bit 0 is the enable bit, bits 1, 5 and 6 are flags, bits 2 to 4 hold the color order,
 * bits 8 to 15 the group count, bits 16 to 23 the line count and bits 24 to 31 the chip type.
 * Every getter re-parses the whole scan string, and every setter also rewrites it. Chips are
 * rebuilt from their type codes with the stored strings layered on top, and changes flow back
 * through applyIcChip or applyDecodeChip; PerforParams converts playback settings to a fixed
 * binary layout and back.
 */
package com.fk189.fkplayer.control;

import android.content.Context;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.List;

import app.database.ChipDao2;
import app.database.DatabaseManager;
import app.database.ModuleDao;
import app.net.Logger;
import app.util.StringUtils;

public class ModuleEditor {

    /**
     * Used to open the database and to build Chip instances; it stays null when the editor comes
     * from a constructor without a Context, as in copy().
     */
    private Context context = null;

    /**
     * The record every method reads and changes; the constructors and setModule store the
     * reference itself, so edits are seen by whoever holds the same object.
     */
    private ModuleModel module = null;

    private boolean selected = false;
    private boolean locked = false;

    /**
     * Starts from the PerforParams defaults and prefers the module's stored string. Only when that
     * string is null or empty does it check the IC type's register code: if bit 0x10 is set, speed
     * becomes 16 and repeat 1. A code of 0x13 gives speed 16 and repeat 1, while 0x0F keeps speed
     * 10 and repeat 0. With no module the plain defaults are returned.
     */
    public PerforParams buildPerforParams() {
        PerforParams perfor = new PerforParams();
        if (module != null && !StringUtils.isNullOrEmpty(module.getPerforParams())) {
            perfor.loadFromString(module.getPerforParams());
        } else if (module != null) {
            int chipId = Chip.getRegCode(context, module.getICTypeID());
            if (0 != (chipId & 0x10)) {
                perfor.setSpeed(0x10);
                perfor.setRepeat(0x01);
            }
        }
        return perfor;

    }

    /**
     * Holds playback settings and converts them to and from the module's stored perfor string.
     * Being an inner class, it is created through a ModuleEditor instance, as buildPerforParams
     * does. The field defaults below are what a caller gets when nothing is loaded.
     */
    public class PerforParams {

        private int speed = 10;
        private int repeat = 0;
        private int delay = 120;
        private int direction = 1;
        private int entryEffect = 2;
        private int exitEffect = 1;
        private int holdTime = 2;
        private int fontSize = 25;
        private int alignment = 0;
        private int borderStyle = 0;
        private int borderWidth = 0;
        private int borderColor = 0;
        private int fontColor = 0;
        private int bgColor = 0;
        private int lineSpacing = 0;
        private int charSpacing = 0;
        private int pageCount = 0;
        private int pauseTime = 0;
        private int loopCount = 1;
        /**
         * Comma-separated integers; toString writes them as a count followed by one value each,
         * and loadFromString rebuilds the list with StringUtils.joinInts.
         */
        private String text = "";

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public void setAlignment(int alignment) {
            this.alignment = alignment;
        }

        public void setLoopCount(int loopCount) {
            this.loopCount = loopCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setPauseTime(int pauseTime) {
            this.pauseTime = pauseTime;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        /**
         * Reads the sequence toString writes: 19 values in field order, then a count and that many
         * values for text, each read with readInt and passed through ByteUtils.reverseInt. A null
         * or empty string leaves every field unchanged. On short or malformed input the exception
         * is caught and printed, so fields read before the failure keep their new values and the
         * rest keep their old ones.
         */
        public void loadFromString(String params) {

            DataInputStream is = null;
            try {
                byte[] buf = toByteArray(params);
                if (buf == null) return;

                is = new DataInputStream(new ByteArrayInputStream(buf));


                speed = ByteUtils.reverseInt(is.readInt());
                repeat = ByteUtils.reverseInt(is.readInt());
                delay = ByteUtils.reverseInt(is.readInt());
                direction = ByteUtils.reverseInt(is.readInt());
                entryEffect = ByteUtils.reverseInt(is.readInt());
                exitEffect = ByteUtils.reverseInt(is.readInt());
                holdTime = ByteUtils.reverseInt(is.readInt());
                fontSize = ByteUtils.reverseInt(is.readInt());
                alignment = ByteUtils.reverseInt(is.readInt());
                borderStyle = ByteUtils.reverseInt(is.readInt());
                borderWidth = ByteUtils.reverseInt(is.readInt());
                borderColor = ByteUtils.reverseInt(is.readInt());
                fontColor = ByteUtils.reverseInt(is.readInt());
                bgColor = ByteUtils.reverseInt(is.readInt());

                lineSpacing = ByteUtils.reverseInt(is.readInt());
                charSpacing = ByteUtils.reverseInt(is.readInt());
                pageCount = ByteUtils.reverseInt(is.readInt());
                pauseTime = ByteUtils.reverseInt(is.readInt());
                loopCount = ByteUtils.reverseInt(is.readInt());

                // Text is cleared before its length is read, so a failure from here on leaves it
                // empty rather than holding the earlier value.
                text = "";
                // A count of zero or less means no text. The values are gathered into buffer and
                // joined only after all of them are read, so a truncated list never reaches text.
                int textLen = ByteUtils.reverseInt(is.readInt());
                if (textLen > 0) {
                    int[] buffer = new int[textLen];
                    for (int i = 0; i < textLen; i++) {
                        buffer[i] = 255;
                    }

                    for (int i = 0; i < textLen; i++) {
                        buffer[i] = ByteUtils.reverseInt(is.readInt());
                    }

                    text = StringUtils.joinInts(buffer);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            // The stream is closed after the try whether reading finished or failed; it stays null
            // when there was nothing to parse.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }

        public int getFontSize() {
            return fontSize;
        }

        public int getCharSpacing() {
            return charSpacing;
        }

        public int getLineSpacing() {
            return lineSpacing;
        }

        public int getExitEffect() {
            return exitEffect;
        }

        public int getEntryEffect() {
            return entryEffect;
        }

        public int getRepeat() {
            return repeat;
        }

        public int getHoldTime() {
            return holdTime;
        }

        public int getSpeed() {
            return speed;
        }

        public int getAlignment() {
            return alignment;
        }

        public int getLoopCount() {
            return loopCount;
        }

        public int getPageCount() {
            return pageCount;
        }

        public String getText() {
            return text;
        }

        public int getPauseTime() {
            return pauseTime;
        }

        /**
         * Parses the stored comma-separated byte list, or returns null for a null or empty string,
         * which makes loadFromString return early.
         */
        public byte[] toByteArray(String params) {
            if (StringUtils.isNullOrEmpty(params)) return null;

            byte[] buf = StringUtils.parseBytes(params, ",");
            return buf;
        }

        /**
         * Null or empty input yields an empty string without calling StringUtils.bytesToString.
         */
        public String encodeBytes(byte[] buf) {
            if (buf == null || buf.length == 0) return "";

            return StringUtils.bytesToString(buf);
        }

        public int getDirection() {
            return direction;
        }

        public int getDelay() {
            return delay;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public void setCharSpacing(int charSpacing) {
            this.charSpacing = charSpacing;
        }

        public void setLineSpacing(int lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public void setExitEffect(int exitEffect) {
            this.exitEffect = exitEffect;
        }

        public void setEntryEffect(int entryEffect) {
            this.entryEffect = entryEffect;
        }

        public void setRepeat(int repeat) {
            this.repeat = repeat;
        }

        public void setHoldTime(int holdTime) {
            this.holdTime = holdTime;
        }

        /**
         * Serialises the fields in the layout loadFromString expects: 19 values from speed to
         * loopCount, then the text count and its values, each as the four bytes readInt reads
         * back. For text "3,5" that is 76 bytes of fields, 4 for the count 2 and 8 for the two
         * values, 88 in all. Empty text, or text for which StringUtils.splitInts returns null,
         * writes a count of 0.
         */
        @Override
        public String toString() {
            String pParam = "";
            ByteArrayOutputStream os = new ByteArrayOutputStream(8 * 1024);
            try {
                os.write(ByteUtils.intToBytes(speed));
                os.write(ByteUtils.intToBytes(repeat));

                os.write(ByteUtils.intToBytes(delay));

                os.write(ByteUtils.intToBytes(direction));

                os.write(ByteUtils.intToBytes(entryEffect));

                os.write(ByteUtils.intToBytes(exitEffect));
                os.write(ByteUtils.intToBytes(holdTime));
                os.write(ByteUtils.intToBytes(fontSize));

                os.write(ByteUtils.intToBytes(alignment));
                os.write(ByteUtils.intToBytes(borderStyle));

                os.write(ByteUtils.intToBytes(borderWidth));

                os.write(ByteUtils.intToBytes(borderColor));
                os.write(ByteUtils.intToBytes(fontColor));
                os.write(ByteUtils.intToBytes(bgColor));

                os.write(ByteUtils.intToBytes(getLineSpacing()));
                os.write(ByteUtils.intToBytes(getCharSpacing()));
                os.write(ByteUtils.intToBytes(getPageCount()));
                os.write(ByteUtils.intToBytes(getPauseTime()));
                os.write(ByteUtils.intToBytes(getLoopCount()));

                if (!StringUtils.isNullOrEmpty(getText())) {
                    int[] indexs = StringUtils.splitInts(text, ",");
                    if (indexs != null) {
                        os.write(ByteUtils.intToBytes(indexs.length));
                        for (int i = 0; i < indexs.length; i++) {
                            os.write(ByteUtils.intToBytes(indexs[i]));
                        }
                    } else {
                        os.write(ByteUtils.intToBytes(0));
                    }
                } else {
                    os.write(ByteUtils.intToBytes(0));
                }


            } catch (Exception e) {

            }

            // Write errors are swallowed above, so whatever was written before a failure is still
            // encoded below.
            byte[] buffer = null;
            try {
                buffer = os.toByteArray();
            } catch (Exception ex) {
            }

            try {
                os.close();
            } catch (Exception ex) {
            }

            pParam = encodeBytes(buffer);

            return pParam;
        }
    }


    /**
     * 判断是否两个模组完全相同
     */
    public static boolean isSameModule(ModuleModel left, ModuleModel right) {
        // Compares geometry, scan, IC, decode IC and perfor fields, but not names, IDs, the
        // factory or the download flag. A null argument makes a getter throw; the exception is
        // caught and printed, so the result is false.
        boolean isSame = false;
        try {
            isSame = left.getColorType() == right.getColorType()
                    && left.getUnitWidth() == right.getUnitWidth()
                    && left.getUnitHeight() == right.getUnitHeight()
                    && left.getScanType() == right.getScanType()
                    && left.getScanHeight() == right.getScanHeight()
                    && left.getiCTypeID() == right.getiCTypeID()
                    && StringUtils.equalsNullSafe(left.getScanParams(), right.getScanParams())
                    && StringUtils.equalsNullSafe(left.getScanData(), right.getScanData())
                    && StringUtils.equalsNullSafe(left.getiCParams(), right.getiCParams())
                    && StringUtils.equalsNullSafe(left.getiCExtendParams(), right.getiCExtendParams())
                    && StringUtils.equalsNullSafe(left.getiCCmdParams(), right.getiCCmdParams())
                    && StringUtils.equalsNullSafe(left.getPerforParams(), right.getPerforParams())
                    && left.getDecodeIcType() == right.getDecodeIcType()
                    && StringUtils.equalsNullSafe(left.getDecodeIcParams(), right.getDecodeIcParams())
                    && StringUtils.equalsNullSafe(left.getDecodeIcExtendParams(), right.getDecodeIcExtendParams())
                    && StringUtils.equalsNullSafe(left.getDecodeIcCmdParams(), right.getDecodeIcCmdParams());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSame;
    }

    /**
     * Builds a 1024-entry table of (row, column) pairs, with rows at even positions and columns at
     * odd ones, each masked to 0..255. unitHeight / lineCnt gives the number of row groups, at
     * least 1, so lineCnt must not be zero. For each block of up to eight columns, the groups are
     * emitted from last to first with row = group * lineCnt. The first pass must fit the table,
     * that is 2 * unitWidth * groups <= 1024.
     */
    public static int[] buildScanIndexes(int unitWidth, int unitHeight, int lineCnt) {
        int GroupCnt = unitHeight / lineCnt;
        if (GroupCnt == 0) GroupCnt = 1;
        int[] scanMap = new int[1024];

        int pos = 0;
        int startindex = 0;
        int column = 0;
        // columns are handled in blocks of at most eight
        do {
            // For unitWidth 20 the blocks are 8, 8 and 4 columns wide, since the last block takes
            // only what is left.
            if (pos + 8 > unitWidth) {
                column = unitWidth - pos;
            } else {
                column = 8;
            }

            // Example: unitWidth 16, unitHeight 8, lineCnt 4 gives 2 groups. The first block
            // writes (4,0)..(4,7) then (0,0)..(0,7), and the second writes (4,8)..(4,15) then
            // (0,8)..(0,15), 64 entries in all.
            int group;
            group = GroupCnt - 1;
            while (group >= 0) {
                int line = group * lineCnt;
                int i = 0;
                do {
                    scanMap[startindex++] = line & 0xFF;
                    scanMap[startindex++] = (pos + i) & 0xFF;
                    i++;
                } while (i < column);

                group--;
            }

            pos += column;
        } while (pos < unitWidth);

        // The rest of the table repeats the pattern already built with each column shifted by
        // unitWidth, modulo 256. Because each entry copies the one startindex places back, every
        // further repetition adds unitWidth again: in the example above, entry 65 becomes 0 + 16 =
        // 16 and entry 129 becomes 32, while rows are copied unchanged.
        pos = startindex;
        while (pos < 1024) {
            if ((pos & 0x01) == 1) {
                // Addition binds tighter than &, so the sum, not unitWidth alone, is masked.
                scanMap[pos] = scanMap[pos - startindex] + unitWidth & 0xFF;
            } else {
                scanMap[pos] = scanMap[pos - startindex];
            }

            pos++;
        }

        return scanMap;

    }

    /**
     * Builds the same table as buildScanIndexes and joins it into one string with
     * StringUtils.joinInts.
     */
    public static String buildScanCode(int unitWidth, int unitHeight, int lineCnt) {
        String str = "";
        int[] scanMap = buildScanIndexes(unitWidth, unitHeight, lineCnt);
        str = StringUtils.joinInts(scanMap);

        return str;
    }

    /**
     * Reads bits 2 to 4 of scan parameter 0, so the result is always 0 to 7.
     */
    public int getColorOrderIndex() {
        int scanParam = getScanParam(0);
        return (scanParam >> 2) & 0x07;
    }


    /**
     * Reads the stored scan data into a fixed 1024-entry array. Empty or unparsable entries stay 0
     * but still take their slot, so later values keep their positions. Entries beyond 1024 raise
     * an index error inside the try and are dropped, and a null or empty string yields all zeros.
     */
    public int[] parseScanData() {
        String sScanData = module.getScanData();
        int[] scanData = new int[1024];

        if (sScanData == null || sScanData.length() == 0) {
            for (int i = 0; i < 1024; i++) {
                scanData[i] = 0;
            }
        } else {
            String[] buf = sScanData.split(",");
            int index = 0;

            for (String val : buf) {
                if (val.length() > 0) {
                    try {
                        scanData[index] = Integer.parseInt(val);
                    } catch (Exception ex) {
                    }
                }
                index++;
            }
        }
        return scanData;
    }

    /**
     * Returns a unitWidth by unitHeight grid, row by row, with a sequence number per cell. It
     * first walks the scan data pairs backwards and numbers each addressed cell from 1. It then
     * fills rows by copying a neighbouring row and adding startPos. Unit width, unit height and
     * scan type are used as divisors, so they must be non-zero.
     */
    public int[] buildScanMap() {

        int min_cline = getModule().getUnitHeight();
        int[] iMap = new int[getModule().getUnitWidth() * getModule().getUnitHeight()];

        int len = 0;
        int[] buf = parseScanData();
        int cline = 0;
        int clineid = 1;
        // startPos is the line count plus scanHeight / scanType rows of unitWidth, dividing first.
        // Line count 4, scan height 16, scan type 4 and width 32 give 4 + 4 * 32 = 132, so up to
        // 264 entries, 132 pairs, are read.
        int startPos = getLineCount() + getModule().getScanHeight() / getModule().getScanType() * getModule().getUnitWidth();
        int cellIndex, pointIndex;
        len = startPos << 1;
        // The count is capped at the 1024 entries parseScanData returns, then moved back to the
        // row index of the last pair.
        if (len > buf.length) len = buf.length;

        len -= 2;
        while (len >= 0) {
            // Row and column are reduced modulo height and width before use. Ids grow from 1, so
            // the last pair in the data gets id 1.
            cline = buf[len] % getModule().getUnitHeight();
            pointIndex = cline * getModule().getUnitWidth() + buf[len + 1] % getModule().getUnitWidth();
            // min_cline tracks the lowest row seen whose cell lies at or past the line count or is
            // already numbered; it decides which branch fills the rows below.
            if (cline < min_cline && (pointIndex >= getLineCount() || iMap[pointIndex] != 0)) {
                min_cline = cline;
            }
            iMap[pointIndex] = clineid++;
            len -= 2;
        }

        // cline becomes the number of copies per column, spaced iLen = unitWidth * scanType cells
        // apart, and len is reused as the scan type.
        len = getModule().getScanType();
        cline = getModule().getScanHeight() / getModule().getScanType();
        int iLen = getModule().getUnitWidth() * getModule().getScanType();
        int index = 1;

        // When that row is not row 0, the first row is cleared, and rows min_cline - 1 down to 0
        // each take the row beneath plus startPos, repeated every iLen cells. Otherwise rows 1 to
        // scanType - 1 each take the row above plus startPos.
        if (min_cline != 0) {
            if (min_cline != 0) for (len = 0; len < getModule().getUnitWidth(); len++) {
                iMap[len] = 0;
            }
            index = min_cline - 1;
            for (; index >= 0; index--) {
                len = index * getModule().getUnitWidth();
                for (int x = 0; x < getModule().getUnitWidth(); x++, len++) {
                    cellIndex = len;
                    for (int j = 0; j < cline; j++, cellIndex += iLen) {
                        iMap[cellIndex] = iMap[cellIndex + getModule().getUnitWidth()] + startPos;
                    }
                }
            }
        } else {
            while (index < len) {
                int i = index * getModule().getUnitWidth();
                for (int j = 0; j < getModule().getUnitWidth(); j++, i += 1) {
                    cellIndex = i;
                    for (int k = 0; k < cline; k++, cellIndex += iLen) {
                        iMap[cellIndex] = iMap[cellIndex - getModule().getUnitWidth()] + startPos;
                    }
                }
                index++;
            }
        }

        return iMap;
    }

    /**
     * Rewrites the chip strings from the chip types. A non-zero IC type replaces the IC params,
     * extend and cmd strings with that chip's own. A non-zero decode type is used as is. Otherwise
     * it is derived from bits 24 to 31 of scan parameter 0 through lookupChipValue, and stored
     * only when a chip could be created for it. Unlike fillDefaultChipParams, this overwrites
     * existing strings.
     */
    public void loadChips() {
        if (module == null) {
            return;
        }

        if (module.getICTypeID() != 0) {
            Chip chip = new Chip(context, module.getICTypeID());
            if (chip.getModel() != null) {
                applyIcChip(chip);
            }
        }

        if (module.getDecodeIcType() != 0) {
            Chip chip = Chip.createDefault(context, module.getDecodeIcType());
            if (chip != null) {
                applyDecodeChip(chip);
            }
        } else {
            int val = getChipType();
            val = lookupChipValue(context, val);

            Chip chip = Chip.createDefault(context, val);
            if (chip != null) {
                module.setDecodeIcType(val);
                applyDecodeChip(chip);
            }
        }
    }

    /**
     * Fills only chip strings that are null or empty, and only with non-empty values from the
     * chip, leaving anything already stored as it is. The constructor that loads a module by ID
     * runs this right after loading.
     */
    public void fillDefaultChipParams() {
        if (module == null) {
            return;
        }

        //配置ic1芯片
        Chip chip = new Chip(context, 0, module.getICTypeID());
        if (chip.getModel() != null) {
            if (StringUtils.isNullOrEmpty(module.getICParams())) {
                String icParams = chip.encodeRegistersToString();
                if (!StringUtils.isNullOrEmpty(icParams)) {
                    module.setICParams(icParams);
                }
            }

            if (StringUtils.isNullOrEmpty(module.getICExtendParams()) && !StringUtils.isNullOrEmpty(chip.getExtendConfig2())) {
                module.setICExtendParams(chip.getExtendConfig2());
            }

            if (StringUtils.isNullOrEmpty(module.getICCmdParams()) && !StringUtils.isNullOrEmpty(chip.getCmdParams())) {
                module.setICCmdParams(chip.getCmdParams());
            }
        }

        //配置ic2芯片
        int iCode = module.getDecodeIcType();
        // A decode type of 0 is replaced by the value lookupChipValue derives from the chip type.
        // That value is stored even when the lookup finds nothing and returns 0.
        if (iCode == 0) {
            int val = getChipType();
            iCode = lookupChipValue(context, val);
            module.setDecodeIcType(iCode);
        }

        chip = new Chip(context, 1, iCode);
        if (chip.getModel() != null) {
            if (StringUtils.isNullOrEmpty(module.getDecodeIcParams())) {
                String icParams = chip.encodeRegistersToString();
                if (!StringUtils.isNullOrEmpty(icParams)) {
                    module.setDecodeIcParams(icParams);
                }
            }

            if (StringUtils.isNullOrEmpty(module.getDecodeIcExtendParams()) && !StringUtils.isNullOrEmpty(chip.getExtendConfig2())) {
                module.setDecodeIcExtendParams(chip.getExtendConfig2());
            }

            if (StringUtils.isNullOrEmpty(module.getDecodeIcCmdParams()) && !StringUtils.isNullOrEmpty(chip.getCmdParams())) {
                module.setDecodeIcCmdParams(chip.getCmdParams());
            }

        }
    }

    /**
     * Loads every chip row and returns the value of the first one whose cmd params begin with val
     * written in decimal; chip type 37 matches a row whose cmd params start with "37,". Returns 0
     * when no row matches or the read fails. The database is closed in finally before the list is
     * scanned.
     */
    private int lookupChipValue(Context context, int val) {
        List<ChipModel> chipList = null;
        DatabaseManager dm = DatabaseManager.getInstance();
        try {
            dm.open(this.context);
            ChipDao2 dao = new ChipDao2(dm.getDatabase());

            chipList = dao.getAll();
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (dm != null) dm.close();
        }


        int result = 0;
        String sVal = "" + val;

        if (chipList != null) {
            for (ChipModel cm : chipList) {
                String cp = cm.getCmdParams();
                String[] arr = cp.split(",");

                if (sVal.equals(arr[0])) {
                    result = cm.getValue();
                    break;
                }

            }
        }

        return result;
    }

    /**
     * Writes 32 zeros, 31 followed by a comma and one without, matching the 32 slots
     * parseScanParams reads, so every scan setting reads back as 0.
     */
    public void resetScanParams() {
        String params = "";

        for (int i = 0; i < 31; i++) {
            params += "0,";
        }
        params += "0";

        module.setScanParams(params);
    }

    /**
     * Copies the chip's encoded registers, extend config and cmd params into the module, replacing
     * whatever was there, even with empty or null values. Chips from getIcChip already carry the
     * module's strings, so applyDevice and applyChipOption use this to store the chip's changes.
     */
    public void applyIcChip(Chip chip) {

        if (chip == null || chip.getModel() == null) return;

        ModuleModel module = getModule();
        if (module == null) {
            return;
        }

        String icParams = chip.encodeRegistersToString();
        String icExParms = chip.getExtendConfig2();
        String icCmdParams = chip.getCmdParams();

        module.setICParams(icParams);
        module.setICExtendParams(icExParms);
        module.setICCmdParams(icCmdParams);

    }

    /**
     * Sets or clears bit 0 of scan parameter 0; isEnabled reads it back.
     */
    public void setEnabled(boolean isEnabled) {
        int param = getScanParam(0);
        if (isEnabled) {
            param = param | 1;
        } else {
            param = param & 0xFFFFFFFE;
        }
        setScanParam(0, param);
    }

    public void applyDecodeChip(Chip chip) {

        if (chip == null || chip.getModel() == null) return;

        if (module == null) {
            return;
        }

        String icParams = chip.encodeRegistersToString();
        String icExParms = chip.getExtendConfig2();
        String icCmdParams = chip.getCmdParams();

        module.setDecodeIcParams(icParams);
        module.setDecodeIcExtendParams(icExParms);
        module.setDecodeIcCmdParams(icCmdParams);
    }

    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }

    /**
     * Writes val into bits 16 to 23 of scan parameter 0 and keeps the other bits. Only the low 8
     * bits of val count, so 300 is stored as 44.
     */
    public void setLineCount(int val) {

        int param = getScanParam(0);
        param = (param & 0xFF00FFFF) | ((val & 255) << 16);
        setScanParam(0, param);
    }

    /**
     * Sets or clears bit 5 of scan parameter 0, which isFlag5 reads back.
     */
    public void setFlag5(boolean isEnabled) {
        int param = getScanParam(0);
        if (isEnabled) {
            param = param | 0x20;
        } else {
            param = param & 0xFFFFFFDF;
        }
        setScanParam(0, param);
    }

    public void setModule(ModuleModel module) {
        this.module = module;
    }

    /**
     * Builds the IC chip from the stored strings, lets it adjust to the device and this module,
     * then stores its strings back. With no module or no model for the IC type, nothing happens.
     */
    public void applyDevice(DeviceModel device) {
        Chip icChip = getIcChip();
        if (icChip != null) {
            icChip.onModuleAttached(device, getModule());
            applyIcChip(icChip);
        }
    }

    /**
     * Sets or clears bit 1 of scan parameter 0, which isFlag1 reads back.
     */
    public void setFlag1(boolean isEnabled) {
        int param = getScanParam(0);
        if (isEnabled) {
            param = param | 0x02;
        } else {
            param = param & 0xFFFFFFFD;
        }
        setScanParam(0, param);
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    /**
     * Parses all 32 scan parameters, replaces one and writes the whole list back, so a short or
     * malformed stored string is normalised to 32 entries. An index outside 0..31 returns before
     * anything is written.
     */
    public void setScanParam(int index, int value) {
        int[] scanParams = parseScanParams();
        if (index >= 0 && index < scanParams.length) {
            scanParams[index] = value;
        } else {
            return;
        }
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < scanParams.length - 1; i++) {
            sb.append(scanParams[i]).append(",");
        }
        sb.append(scanParams[scanParams.length - 1]);
        module.setScanParams(sb.toString());
    }

    /**
     * Stores the params in the form PerforParams.toString produces; buildPerforParams reads that
     * string back through loadFromString.
     */
    public void setPerforParams(PerforParams perfor) {
        if (module != null) {
            module.setPerforParams(perfor.toString());
        }
    }

    /**
     * Clears bits 2 to 4 with 0xFFFFFFE3 and puts the low three bits of val there, so val 5
     * becomes 0x14. Values above 7 wrap, so 9 stores 1.
     */
    public void setColorOrderIndex(int val) {
        int scanParam = getScanParam(0);
        scanParam = (scanParam & 0xFFFFFFE3);
        scanParam = scanParam | ((val & 0x07) << 2);
        setScanParam(0, scanParam);
    }

    /**
     * Updates the record for this module ID, merging the name first. When the stored name does not
     * already contain the current one, the stored name is appended to it: current "A" and stored
     * "B" become "AB", while stored "XA" leaves "A". The update runs even when no stored record is
     * found, and failures are printed and logged.
     */
    public void mergeAndUpdateModule() {
        DatabaseManager dm = null;

        try {
            dm = DatabaseManager.getInstance();
            dm.open(context);

            ModuleDao dao = new ModuleDao(dm.getDatabase());
            ModuleModel toModule = dao.findByModuleId(module.getModuleID());
            if (toModule != null) {
                String moduleName = module.getModuleName();
                if (!toModule.getModuleName().contains(moduleName)) {
                    moduleName += toModule.getModuleName();
                    module.setModuleName(moduleName);
                }
            }

            dao.updateRecord(module);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (dm != null) dm.close();
        }
    }

    public void deleteModule(boolean useDeleteFlag) {
        if (module == null) {
            return;
        }

        // With useDeleteFlag true, a module whose can-delete flag is false is left alone; with
        // false, the flag is ignored.
        if (useDeleteFlag && !module.getCanDeleteFlag()) {
            return;
        }

        DatabaseManager dm = DatabaseManager.getInstance();
        try {
            dm.open(context);
            new ModuleDao(dm.getDatabase()).updateRecord(module);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (dm != null) dm.close();
        }
    }

    /**
     * Copies identity, geometry, scan, chip, perfor and download fields into this editor's module.
     * The module ID is copied too, so a later saveModule targets the same record as from. Nothing
     * happens when either side is null.
     */
    public void copyFrom(ModuleModel from) {
        if (module == null || from == null) {
            return;
        }

        module.setFactoryID(from.getFactoryID());
        module.setModuleID(from.getModuleID());
        module.setModuleName(from.getModuleName());
        module.setColorType(from.getColorType());
        module.setUnitWidth(from.getUnitWidth());
        module.setUnitHeight(from.getUnitHeight());
        module.setScanType(from.getScanType());
        module.setScanHeight(from.getScanHeight());
        module.setICTypeID(from.getiCTypeID());
        module.setScanParams(from.getScanParams());
        module.setScanData(from.getScanData());
        module.setICParams(from.getiCParams());
        module.setiCExtendParams(from.getiCExtendParams());
        module.setICCmdParams(from.getICCmdParams());
        module.setPerforParams(from.getPerforParams());
        module.setDecodeIcType(from.getDecodeIcType());
        module.setDecodeIcParams(from.getDecodeIcParams());
        module.setDecodeIcExtendParams(from.getDecodeIcExtendParams());
        module.setDecodeIcCmdParams(from.getDecodeIcCmdParams());

        module.setDownloadFlag(from.getDownloadFlag());
    }

    /**
     * Updates the row when one already exists for this module ID and inserts a new one otherwise;
     * errors are only logged.
     */
    public void saveModule() {
        DatabaseManager dm = DatabaseManager.getInstance();
        try {
            dm.open(context);
            ModuleDao dao = new ModuleDao(dm.getDatabase());
            ModuleModel toModule = dao.findByModuleId(module.getModuleID());
            if (toModule != null) {
                dao.updateRecord(module);
            } else {
                dao.insertRecord(module);
            }

        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (dm != null) dm.close();
        }

    }

    /**
     * Passes the option to the IC chip built from the stored strings, and writes the chip back
     * only when onCommand returns true, so a rejected option leaves the module untouched.
     */
    public void applyChipOption(int index) {
        Chip icChip = getIcChip();
        if (icChip != null) {
            if (icChip.onCommand(index, this)) {
                applyIcChip(icChip);
            }

        }
    }

    public ModuleEditor() {
    }

    public ModuleEditor(Context context, ModuleModel module) {
        this.context = context;
        this.module = module;
    }

    /**
     * Loads the module by ID and fills its empty chip strings. When the load fails, the module is
     * null and fillDefaultChipParams returns at once.
     */
    public ModuleEditor(Context context, String moduleId) {
        this.context = context;
        this.module = loadModule(moduleId);
        fillDefaultChipParams();
    }

    public ModuleEditor(ModuleModel module) {
        this.module = module;
    }

    /**
     * Makes an editor over a new ModuleModel filled by copyFrom; selected, locked and the Context
     * are not carried over. With no module the copy also has none, since copyFrom returns early.
     */
    public ModuleEditor copy() {
        ModuleModel newModule = null;
        if (module != null) {
            newModule = new ModuleModel();
        }

        ModuleEditor editor = new ModuleEditor(newModule);
        editor.copyFrom(this.module);

        return editor;
    }

    public boolean isFlag6() {
        int nScanParam = getScanParam(0);
        return (nScanParam >> 6 & 0x01) == 1;
    }

    /**
     * Maps the three-bit color order index to a channel order name; for example, 3 gives "BGRN".
     */
    public String getColorOrder() {
        String[] arrColor = new String[]{"RGBN", "GRBN", "RBGN", "BGRN", "BRGN", "GBRN",
                "RGNB", "GRNB", "RBNG", "BGNR", "BRNG", "GBNR",
                "RNGB", "GNRB", "RNBG", "BNGR", "BNRG", "GNBR",
                "NRGB", "NGRB", "NRBG", "NBGR", "NBRG", "NGBR"};

        int index = getColorOrderIndex();
        if (index < 0 || index >= 24) {
            index = 0;
        }

        return arrColor[index];
    }


    /**
     * Builds a chip for the IC type and layers the stored strings on it in order: registers,
     * extend config, cmd params. Empty strings leave the chip's own values. Returns null when
     * there is no module or the type has no model.
     */
    public Chip getIcChip() {
        ModuleModel module = getModule();
        if (module == null) {
            return null;
        }

        Chip chip = Chip.create(context, module.getICTypeID());
        if (chip.getModel() == null) {
            return null;
        }

        if (!StringUtils.isNullOrEmpty(module.getICParams())) {
            chip.applyCmdParams(module.getICParams());
        }

        if (!StringUtils.isNullOrEmpty(module.getICExtendParams())) {
            chip.updateExtendConfig(module.getICExtendParams());
        }

        if (!StringUtils.isNullOrEmpty(module.getICCmdParams())) {
            chip.updateCmdParams(module.getICCmdParams());
        }

        return chip;
    }

    public boolean isEnabled() {
        int nScanParam = getScanParam(0);
        return (nScanParam & 0x01) == 1;
    }

    /**
     * Works like getIcChip for the decode chip, built with Chip.createDefault, and also returns
     * null when that yields no chip.
     */
    public Chip getDecodeChip() {
        if (module == null) {
            return null;
        }

        Chip chip = Chip.createDefault(context, module.getDecodeIcType());
        if (chip == null || chip.getModel() == null) {
            return null;
        }

        if (!StringUtils.isNullOrEmpty(module.getDecodeIcParams())) {
            chip.applyCmdParams(module.getDecodeIcParams());
        }

        if (!StringUtils.isNullOrEmpty(module.getDecodeIcExtendParams())) {
            chip.updateExtendConfig(module.getDecodeIcExtendParams());
        }

        if (!StringUtils.isNullOrEmpty(module.getDecodeIcCmdParams())) {
            chip.updateCmdParams(module.getDecodeIcCmdParams());
        }

        return chip;
    }

    /**
     * Returns 0 with no module; otherwise returns what Chip.getFirstRedReg gives for the decode
     * type.
     */
    public int getDecodeChipId() {
        if (module == null) {
            return 0;
        }

        return Chip.getFirstRedReg(context, module.getDecodeIcType());
    }

    /**
     * Uses the decode chip's first byte when a decode chip can be built; otherwise uses bits 24 to
     * 31 of scan parameter 0, the same field getChipType reads.
     */
    public int getChipLevel() {
        Chip decodeChip = getDecodeChip();
        if (decodeChip != null) {
            return decodeChip.getFirstByte();
        } else {
            int nScanParam = getScanParam(0);
            // The & 0xFF undoes the sign extension of >> when the word is negative.
            return nScanParam >> 24 & 0xFF;
        }
    }

    public int getLineCount() {
        int nScanParam = getScanParam(0);
        return nScanParam >> 16 & 0xFF;
    }

    /**
     * Returns null when no cmd params are stored; the module must be set.
     */
    public byte[] getIcCmdBytes() {
        String cmdParams = module.getICCmdParams();
        if (cmdParams == null || cmdParams.length() == 0) {
            return null;
        }
        return StringUtils.parseBytes(cmdParams, ",");
    }

    /**
     * Falls back to the IC chip's default register encoding when no params are stored, and to null
     * when the IC type has no model.
     */
    public byte[] getIcParamBytes() {
        String chipParams = module.getICParams();

        if (chipParams == null || chipParams.length() == 0) {
            Chip chip = new Chip(context, module.getICTypeID());
            if (chip.getModel() != null) {
                return chip.encodeRegisters();
            } else {
                return null;
            }
        }
        return StringUtils.parseBytes(chipParams, ",");
    }

    /**
     * Reads bits 8 to 15 of scan parameter 0.
     */
    public int getGroupCount() {
        int nScanParam = getScanParam(0);
        return nScanParam >> 8 & 0xFF;
    }

    public boolean isFlag5() {
        int nScanParam = getScanParam(0);
        return (nScanParam >> 5 & 0x01) == 1;
    }

    public ModuleModel getModule() {
        return module;
    }

    /**
     * Returns null when no row matches or the read fails; the database is closed in finally.
     */
    public ModuleModel loadModule(String moduleId) {
        DatabaseManager dm = DatabaseManager.getInstance();
        ModuleModel module = null;
        try {
            dm.open(context);
            ModuleDao dao = new ModuleDao(dm.getDatabase());
            module = dao.findById(moduleId);
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (dm != null) dm.close();
        }

        return module;
    }

    public boolean isFlag1() {
        int nScanParam = getScanParam(0);
        return (nScanParam >> 1 & 0x01) == 1;
    }

    /**
     * Returns 0 for an index outside 0..31, the same as an unset slot.
     */
    public int getScanParam(int index) {
        int[] scanParams = parseScanParams();
        if (index >= 0 && index < scanParams.length) {
            return scanParams[index];
        }
        return 0;
    }

    /**
     * Follows the same rules as parseScanData but with 32 slots. Empty or bad entries stay 0 and
     * keep their position, extra entries are dropped, and a null or empty string yields all zeros.
     * The module must be set.
     */
    public int[] parseScanParams() {
        String sScanParams = module.getScanParams();
        int scanParams[] = new int[32];

        if (sScanParams == null || sScanParams.length() == 0) {
            for (int i = 0; i < 32; i++) {
                scanParams[i] = 0;
            }
        } else {
            String[] buf = sScanParams.split(",");
            int index = 0;

            for (String val : buf) {
                if (val.length() > 0) {
                    try {
                        scanParams[index] = Integer.parseInt(val);
                    } catch (Exception ex) {
                    }
                }
                index++;
            }
        }
        return scanParams;
    }

    /**
     * Reads bits 24 to 31 of scan parameter 0; loadChips and fillDefaultChipParams pass this to
     * lookupChipValue to find a decode type.
     */
    public int getChipType() {
        int nScanParam = getScanParam(0);
        return nScanParam >> 24 & 0xFF;
    }
}
