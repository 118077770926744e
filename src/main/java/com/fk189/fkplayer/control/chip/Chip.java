/*
 * Holds an LED driver chip's register configuration. A ChipModel from the database carries JSON
 * register entries plus comma-separated command parameter and extension strings. create() maps a
 * numeric chip type to a subclass, which loads its model by id, or by index through ChipDao2 when
 * built via createDefault. Registers are grouped by index range, merged by index from lists or
 * binary blobs, written back to the model as JSON, and serialized by encodeRegisters into a layout
 * that parseRegisters reads back. Version and chip code are read from fixed offsets of the command
 * parameter bytes.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import app.database.ChipDao;
import app.database.ChipDao2;
import app.database.DatabaseManager;
import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import app.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Chip {
    private ChipModel chipModel = null;
    private Context context = null;

    /**
     * ChipRegisterModel entries grouped by index: 1 to 500 is group 1, 501 to 1000 is group 2, and
     * 1001 and up is group 3. Indexes below 1 fall in no group and are never encoded. The list
     * stays empty when loading fails, since the initializer runs before the constructor body.
     */
    protected List registers = new ArrayList();

    /**
     * isBaseType accepts every type whose upper 16 bits equal this value.
     */
    public static int typeBase = 0x60000;

    /**
     * Keeps the model without parsing its regConfig, so registers stays empty and group queries
     * return nothing until saveRegisters or parseRegisters adds entries.
     */
    public Chip(ChipModel chipModel) {
        this.chipModel = chipModel;
    }

    public Chip(Context context, ChipModel chipModel) {
        this.context = context;
        this.chipModel = chipModel;

        registers = parseRegConfig(chipModel.getRegConfig());
    }

    public Chip(Context context, int id) {
        this.context = context;

        loadModelById(id);
    }

    /**
     * gen 1 loads the model by index through ChipDao2; any other value loads it by id through
     * ChipDao.
     */
    public Chip(Context context, int gen, int id) {
        this.context = context;

        if (gen == 1)
            loadModelByIndex(id);
        else
            loadModelById(id);
    }

    /**
     * Opens the shared DatabaseManager, loads the model for id and parses its register JSON. Any
     * failure, including no model for the id, is printed and leaves chipModel null or registers
     * empty. The manager is closed in every case.
     */
    protected void loadModelById(int id) {
        DatabaseManager manager = null;
        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);

            ChipDao dao = new ChipDao(manager.getDatabase());
            chipModel = dao.findByValue(id);

            registers = parseRegConfig(chipModel.getRegConfig());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (manager != null) manager.close();
        }
    }

    /**
     * Same as loadModelById, but looks the model up with ChipDao2.getByValue; this is the path
     * createDefault uses.
     */
    private void loadModelByIndex(int id) {
        DatabaseManager manager = null;
        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);

            ChipDao2 dao = new ChipDao2(manager.getDatabase());
            chipModel = dao.getByValue(id);

            registers = parseRegConfig(chipModel.getRegConfig());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (manager != null) manager.close();
        }
    }

    /**
     * Each listed type gets its own subclass, which receives the type as its lookup value. The
     * result is never null because every branch assigns a chip.
     */
    public static Chip create(Context context, int chipType) {
        Chip chip = null;
        switch (chipType) {
            case 65539:
                chip = new ChipGrayScale16(context, chipType);
                break;
            case 65540:
                chip = new ChipICN2065(context, chipType);
                break;
            case 65541:
                chip = new ChipGrayScale13(context, chipType);
                break;
            case 65542:
                chip = new ChipGclk4(context, chipType);
                break;
            case 65543:
                chip = new ChipScanRegister16(context, chipType);
                break;
            case 65546:
                chip = new ChipRefreshRate(context, chipType);
                break;
            case 65547:
                chip = new ChipRefreshRateVariant(context, chipType);
                break;
            case 131076:
                chip = new ChipRefreshLevelMask(context, chipType);
                break;
            case 131077:
                chip = new Chip16Gray(context, chipType);
                break;
            case 131078:
                chip = new ChipPresetVariant(context, chipType);
                break;
            case 131079:
                chip = new ChipGrayLevel16Refresh4(context, chipType);
                break;
            case 131080:
                chip = new ChipGrayLevel16Refresh5(context, chipType);
                break;
            case 131081:
                chip = new ChipRefreshMultiplier3(context, chipType);
                break;
            case 131082:
                chip = new ChipLineTimeCalc(context, chipType);
                break;
            case 131083:
                chip = new Chip0Variant(context, chipType);
                break;
            case 196613:
                chip = new ChipStandard(context, chipType);
                break;
            case 196614:
                chip = new ChipIcn2065Clock6(context, chipType);
                break;
            case 196615:
                chip = new ChipIcn2065Clock6Alt(context, chipType);
                break;
            case 196616:
                chip = new ChipShiftedScan(context, chipType);
                break;
            case 196617:
                chip = new ChipSimpleScan(context, chipType);
                break;
            case 196618:
                chip = new ChipSimpleScanAlt(context, chipType);
                break;
            case 262146:
                chip = new ChipVariantE(context, chipType);
                break;
            case 327682:
                chip = new ChipAdaptiveTiming(context, chipType);
                break;
            case 327683:
                chip = new ChipMaskedTiming(context, chipType);
                break;
            case 327684:
                chip = new ChipVariantB(context, chipType);
                break;
            case 327685:
                chip = new ChipVariantD(context, chipType);
                break;
            case 327686:
                chip = new ChipDutyTiming(context, chipType);
                break;
            case 327687:
                chip = new ChipMaskedTimingAlt(context, chipType);
                break;
            case 458753:
                chip = new ChipScanIndexMask(context, chipType);
                break;
            case 524289:
                chip = new ChipScanTypeRegister(context, chipType);
                break;
            case 589825:
                chip = new ChipPwmTiming(context, chipType);
                break;
            default:
                // Unlisted types whose upper 16 bits match typeBase use ChipRefresh1920; all
                // others become a plain Chip loaded by id.
                if (isBaseType(chipType))
                    chip = new ChipRefresh1920(context, chipType);
                else
                    chip = new Chip(context, 0, chipType);
                break;
        }

        return chip;
    }

    public static Chip createDefault(Context context, int chipType) {
        return new Chip(context, 1, chipType);
    }

    /**
     * Builds a chip for the type and returns its chip code, taken from bytes 8 and 9 of its
     * command parameters, or 0 when there are none.
     */
    public static int getRegCode(Context context, int chipType) {
        Chip chip = create(context, chipType);
        if (chip != null)
            return chip.getChipCode();
        return 0;
    }

    /**
     * Counts the type's group 3 registers, those with index 1001 or more.
     */
    public static int countExtendedRegisters(Context context, int chipType) {
        Chip chip = create(context, chipType);
        if (chip != null) {
            List registers = chip.getGroup3Registers();
            return registers.size();
        }

        return 0;
    }

    /**
     * Register data width in bits: 8 for generation 0, 16 for any other.
     */
    public static int getDataWidth(int gen) {
        return (gen == 0) ? 8 : 16;
    }

    /**
     * Compares only the upper 16 bits, so with typeBase 0x60000 both 0x60000 and 0x6FFFF match
     * while 0x70000 does not.
     */
    public static boolean isBaseType(int type) {
        return ((type) & 0xFFFF0000) == typeBase;
    }

    /**
     * Tests bit 4 of the chip code: a code of 0x0013 has it set and gives true, while 0x000F gives
     * false.
     */
    public static boolean hasExtendedFlag(Context context, int chipType) {
        return ((1 << 4 & getRegCode(context, chipType))) == (1 << 4);
    }

    /**
     * Uses createDefault, so the model comes from ChipDao2. Returns the red value of the first
     * group 3 register in list order, or 0 when there is none.
     */
    public static int getFirstRedReg(Context context, int chipType) {
        Chip chip = createDefault(context, chipType);
        if (chip != null) {
            List<ChipRegisterModel> registers = chip.getGroup3Registers();
            if ((registers != null) && (registers.size() > 0))
                return registers.get(0).getRedReg();
        }
        return 0;
    }

    public static int getVersion(Context context, int type) {
        Chip chip = create(context, type);
        if (chip != null)
            return chip.getDataVersion();

        return 1;
    }

    /**
     * The version is ByteUtils.reverseInt of the int that readInt takes, big-endian, from the
     * first four command parameter bytes. Missing parameters, or fewer than four bytes, leave
     * getDefaultVersion's value.
     */
    public int getDataVersion() {
        int version = getDefaultVersion();
        byte[] params = getCmdParamBytes();
        if (params == null || params.length == 0)
            return version;

		DataInputStream stream = null;
		try {
			stream = new DataInputStream(new ByteArrayInputStream(params));
			version = ByteUtils.reverseInt(stream.readInt());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (stream != null) {
			try {
				stream.close();
			}
			catch (Exception ex) {
			}
		}

        return version;
    }

    /**
     * Group 1 covers indexes 1 to 500 inclusive; 0 and negative indexes are rejected.
     */
    public boolean isGroup1Register(ChipRegisterModel model) {
        if (model.getIndex() < 1 || model.getIndex() >= 501)
            return false;
        return true;
    }

    public boolean isGroup2Register(ChipRegisterModel model) {
        if (model.getIndex() >= 501 && model.getIndex() < 1001)
            return true;
        return false;
    }

    /**
     * Group 3 has no upper bound, so every index from 1001 up belongs to it, including those that
     * parseRegConfig assigns.
     */
    public boolean isGroup3Register(ChipRegisterModel model) {
        if (model.getIndex() >= 1001)
            return true;
        return false;
    }

    /**
     * Base defaults written into the device: GCLK frequency 6 and refresh multiple 1.
     */
    public void applyDefaults(DeviceModel deviceModel) {
        deviceModel.setGclkFreq(6);
        deviceModel.setRefreshMultiple(1);
    }

    /**
     * Replaces one comma-separated field of the extension config: "1,2,3" with index 1 and "9"
     * becomes "1,9,3". An empty config is replaced by val whatever the index, and an index past
     * the last field leaves the config unchanged.
     */
    public void setExtendField(int index, String val) {
        String extendConfig2 = getModel().getExtendConfig();
        if (StringUtils.isNullOrEmpty(extendConfig2)) {
            getModel().setExtendConfig(val);
            return;
        }

        // String.split drops trailing empty fields, so "1,2," yields two entries and index 2
        // counts as out of range.
        String[] array = extendConfig2.split(",");
        if (index >= array.length)
            return;

        array[index] = val;
        extendConfig2 = "";
        for (int i = 0; i < array.length; i++) {
            extendConfig2 += array[i];
            extendConfig2 += ",";
        }

        // Removes the comma appended after the last field.
        extendConfig2 = extendConfig2.substring(0, extendConfig2.length() - 1);
        getModel().setExtendConfig(extendConfig2);
    }

    public void updateCmdParams(String cmdParams) {
        if (chipModel != null)
            chipModel.setCmdParams(cmdParams);
    }

    public void updateExtendConfig(String extendConfig2) {
        if (chipModel != null)
            chipModel.setExtendConfig(extendConfig2);
    }

    /**
     * Treats the comma-separated byte string as a register blob in the layout parseRegisters
     * expects; a null or empty byte result does nothing.
     */
    public void applyCmdParams(String cmdParams) {
        byte[] data = StringUtils.parseBytes(cmdParams, ",");
        if (data != null && data.length > 0)
            parseRegisters(data);
    }

    public void onModuleAttached(DeviceModel deviceModel, ModuleModel moduleModel) {
    }

    /**
     * Merges the given entries into this chip by index. An existing entry takes only the red,
     * green and blue values and keeps its address; an unknown index is appended as the same
     * object. The whole list is then stored as JSON in the model's regConfig, so chipModel must be
     * loaded.
     */
    public void saveRegisters(List registers) {
        if (registers == null || registers.size() == 0)
            return;

        Iterator iter = registers.iterator();
        while (iter.hasNext()) {
            ChipRegisterModel source = (ChipRegisterModel)iter.next();

            ChipRegisterModel existed = findRegister(source.getIndex());
            if (existed != null) {
                existed.setRedReg(source.getRedReg());
                existed.setGreenReg(source.getGreenReg());
                existed.setBlueReg(source.getBlueReg());
            }
            else {
                if (this.registers == null) {
                    this.registers = new ArrayList();
                }

                this.registers.add(source);
            }
        }

        Gson gson = new Gson();
        String regConfig = gson.toJson(this.registers);
        chipModel.setRegConfig(regConfig);
    }

    /**
     * Serializes all grouped registers as a 16-byte header followed by 12 bytes per register, in
     * group 1, 2, 3 order. Each record holds red, green, blue, address, index and a zero pad as
     * 16-bit values. With 3, 2 and 4 registers in groups 1 to 3, the header words are 4,
     * 0x00020003, 0, 0 and the output is 16 + 9 * 12 = 124 bytes.
     */
    public byte[] encodeRegisters() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(8192);
        try {
            List group1Regs = getGroup1Registers();
            List group2Regs = getGroup2Registers();
            List group3Regs = getGroup3Registers();

            int group1Count = group1Regs.size();
            int group2Count = group2Regs.size();
            int group3Count = group3Regs.size();

            // header: group 3 count, group 1 and 2 counts packed, two reserved words
            stream.write(ByteUtils.intToBytes(group3Count & 0xFFFF));
            // The group 2 count goes in the upper half and the group 1 count in the lower half.
            // Counts above 65535 and register values beyond 16 bits are cut to their low 16 bits.
            stream.write(ByteUtils.intToBytes(((group2Count & 0xFFFF) << 16) | (group1Count & 0xFFFF)));
            // parseRegisters reads these two zero words and discards them.
            stream.write(ByteUtils.intToBytes(0));
            stream.write(ByteUtils.intToBytes(0));

            for (Object oGroup1 : group1Regs) {
                ChipRegisterModel group1 = (ChipRegisterModel)oGroup1;
                stream.write(ByteUtils.shortToBytes((short)(group1.getRedReg())));
                stream.write(ByteUtils.shortToBytes((short)(group1.getGreenReg())));
                stream.write(ByteUtils.shortToBytes((short)(group1.getBlueReg())));
                stream.write(ByteUtils.shortToBytes((short)(group1.getAddr())));
                stream.write(ByteUtils.shortToBytes((short)(group1.getIndex())));
                stream.write(ByteUtils.shortToBytes((short)0));
            }

            for (Object oGroup2 : group2Regs) {
                ChipRegisterModel group2 = (ChipRegisterModel)oGroup2;
                stream.write(ByteUtils.shortToBytes((short)(group2.getRedReg())));
                stream.write(ByteUtils.shortToBytes((short)(group2.getGreenReg())));
                stream.write(ByteUtils.shortToBytes((short)(group2.getBlueReg())));
                stream.write(ByteUtils.shortToBytes((short)(group2.getAddr())));
                stream.write(ByteUtils.shortToBytes((short)(group2.getIndex())));
                stream.write(ByteUtils.shortToBytes((short)0));
            }

            for (Object oGroup3 : group3Regs) {
                ChipRegisterModel group3 = (ChipRegisterModel)oGroup3;
                stream.write(ByteUtils.shortToBytes((short)(group3.getRedReg())));
                stream.write(ByteUtils.shortToBytes((short)(group3.getGreenReg())));
                stream.write(ByteUtils.shortToBytes((short)(group3.getBlueReg())));
                stream.write(ByteUtils.shortToBytes((short)(group3.getAddr())));
                stream.write(ByteUtils.shortToBytes((short)(group3.getIndex())));
                stream.write(ByteUtils.shortToBytes((short)0));
            }
        }
        catch (Exception ex) {}

        // A write failure is swallowed above, so the bytes written up to that point are returned.
        byte[] result = null;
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

    public boolean onCommand(int cmd, ModuleEditor editor) {
        return false;
    }

    /**
     * Reads a blob in the encodeRegisters layout, merges each record by index as saveRegisters
     * does, then rewrites regConfig. Returns false on any read error, such as a blob shorter than
     * its header promises. Records merged before the error stay in the list, but regConfig is not
     * updated.
     */
    public boolean parseRegisters(byte[] existed) {
        DataInputStream stream = null;
        boolean result = false;

        try {
            stream = new DataInputStream(new ByteArrayInputStream(existed));

            int regCount2 = ByteUtils.reverseInt(stream.readInt());
            int regCount3 = ByteUtils.reverseInt(stream.readInt());
            ByteUtils.reverseInt(stream.readInt());
            ByteUtils.reverseInt(stream.readInt());

            // Sums the low half of the first header word and both halves of the second, matching
            // encodeRegisters. Words 4 and 0x00020003 give 4 + 3 + 2 = 9 records, whatever group
            // each record turns out to be in.
            int total = (regCount2 & 0xFFFF) + (regCount3 & 0xFFFF) + ((regCount3 >> 16) & 0xFFFF);
            for (int idx = 0; idx < total; idx++) {
                ChipRegisterModel register = new ChipRegisterModel();
                // Masking with 0xFFFF keeps each value unsigned, so a stored 0xFFFF becomes 65535
                // rather than -1.
                register.setRedReg(ByteUtils.reverseShort(stream.readShort()) & 0xFFFF);
                register.setGreenReg(ByteUtils.reverseShort(stream.readShort()) & 0xFFFF);
                register.setBlueReg(ByteUtils.reverseShort(stream.readShort()) & 0xFFFF);
                register.setAddr(ByteUtils.reverseShort(stream.readShort()) & 0xFFFF);
                register.setIndex(ByteUtils.reverseShort(stream.readShort()) & 0xFFFF);

                // Skips the record's padding word.
                stream.readShort();

                ChipRegisterModel existedOne = findRegister(register.getIndex());
                // An existing entry keeps its address; only its colour values are replaced.
                if (existedOne != null) {
                    existedOne.setRedReg(register.getRedReg());
                    existedOne.setGreenReg(register.getGreenReg());
                    existedOne.setBlueReg(register.getBlueReg());
                }
                else {
                    if (this.registers == null) {
                        this.registers = new ArrayList();
                    }

                    this.registers.add(register);
                }
            }

            Gson gson = new Gson();
            String regConfig = gson.toJson(this.registers);
            chipModel.setRegConfig(regConfig);

            result = true;
        }
        catch (Exception ex) {}

        if (stream != null) {
            try {
                stream.close();
            }
            catch (Exception ex) {}
        }

        return result;
    }

    /**
     * Returns a new list in register order. Changing its elements changes the chip's entries, but
     * adding to the list does not.
     */
    public List getGroup1Registers() {
        List result = new ArrayList();
        if (registers == null || registers.size() == 0)
            return result;

        Iterator iter = registers.iterator();
        while (iter.hasNext()) {
            ChipRegisterModel item = (ChipRegisterModel) iter.next();
            if (isGroup1Register(item))
                result.add(item);
        }

        return result;
    }

    public boolean supportsRefresh() {
        return false;
    }

    public int getDefaultVersion() {
        return 1;
    }

    /**
     * Skips the first eight parameter bytes and returns ByteUtils.reverseShort of the next two.
     * The short is sign-extended on return, so 0x8000 comes back as -32768. No parameters or a
     * read failure give 0.
     */
    public int getChipCode() {
        byte[] paramBytes = getCmdParamBytes();
        short code = 0;
        if ((paramBytes != null) && (paramBytes.length != 0)) {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new ByteArrayInputStream(paramBytes));
                ByteUtils.reverseInt(stream.readInt());
                ByteUtils.reverseInt(stream.readInt());
                code = ByteUtils.reverseShort(stream.readShort());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
        return code;
    }

    /**
     * Returns the first command parameter byte as a signed value, so 0xF0 gives -16, or 0 when
     * there are no parameters.
     */
    public int getFirstByte() {
        byte[] params = getCmdParamBytes();
        if (params == null || params.length == 0)
            return 0;

		DataInputStream stream = null;
		int result = 0;
		try {
			stream = new DataInputStream(new ByteArrayInputStream(params));
			result = stream.readByte();
		}
		catch (Exception ex) {
		}

		if (stream != null) {
			try {
				stream.close();
			}
			catch (Exception ex) {
			}
		}

        return result;
    }

    public ChipModel getModel() {
        return chipModel;
    }

    /**
     * Parses the comma-separated cmdParams string into bytes. Returns null when there is no model
     * or the string is null or empty.
     */
    public byte[] getCmdParamBytes() {
        if (chipModel == null)
            return null;

        String cmdParams = chipModel.getCmdParams();
        if (cmdParams == null || cmdParams.length() == 0)
            return null;

        return StringUtils.parseBytes(cmdParams, ",");
    }

    public List getGroup2Registers() {
        List result = new ArrayList();
        if (registers == null || registers.size() == 0)
            return result;

        Iterator iter = registers.iterator();
        while (iter.hasNext()) {
            ChipRegisterModel item = (ChipRegisterModel) iter.next();
            if (isGroup2Register(item))
                result.add(item);
        }

        return result;
    }

    public List getGroup3Registers() {
        List result = new ArrayList();
        if (registers == null || registers.size() == 0)
            return result;

        Iterator iter = registers.iterator();
        while (iter.hasNext()) {
            ChipRegisterModel item = (ChipRegisterModel) iter.next();
            if (isGroup3Register(item))
                result.add(item);
        }

        return result;
    }

    /**
     * Returns the field at index from the comma-separated extension config, or an empty string
     * when the config is empty or the index is out of range.
     */
    public String getExtendField(int index) {
        String extendConfig = getModel().getExtendConfig();
        if (StringUtils.isNullOrEmpty(extendConfig))
            return "";

        String[] array = extendConfig.split(",");
        if (index < array.length)
            return array[index];
        return "";
    }

    public String getCmdParams() {
        if (chipModel == null)
            return null;

        return chipModel.getCmdParams();
    }

    public String getExtendConfig2() {
        if (chipModel == null)
            return null;

        return chipModel.getExtendConfig();
    }

    public String encodeRegistersToString() {
        byte[] regBytes = encodeRegisters();
        return StringUtils.bytesToString(regBytes);
    }

    /**
     * Linear search returning the first entry with the given index. Returns null whenever no model
     * is loaded, even if registers holds entries.
     */
    public ChipRegisterModel findRegister(int index) {
        if (chipModel == null || registers == null)
            return null;

        Iterator iter = registers.iterator();
        while (iter.hasNext()) {
            ChipRegisterModel item = (ChipRegisterModel)iter.next();
            if (item.getIndex() == index)
                return item;
        }

        return null;
    }

    /**
     * Turns the JSON array into ChipRegisterModel entries; a null or empty string gives an empty
     * list.
     */
    public List parseRegConfig(String regConfig) {
        if (StringUtils.isNullOrEmpty(regConfig))
            return new ArrayList();

        Gson gson = new Gson();
        List result = (List)gson.fromJson(regConfig, new TypeToken<List<ChipRegisterModel>>() { }.getType());

        // registers without an index are numbered from 1001 on
        int nCustom = 0;
        for (int idx = 0; idx < result.size(); idx++) {
            ChipRegisterModel item = (ChipRegisterModel)result.get(idx);
            // Renumbering stops at the first null element, leaving later entries as parsed.
            if (item == null)
                break;
            // For example, indexes 5, -1, -1 become 5, 1001, 1002, so both renumbered entries fall
            // in group 3.
            if (item.getIndex() == -1) {
                item.setIndex(1001 + nCustom++);
            }
        }

        return result;
    }
}
