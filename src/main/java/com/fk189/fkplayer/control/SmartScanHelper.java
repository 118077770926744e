/*
 * Turns a UI smart-scan step into scan settings. applyStep and applyStepWithOffset copy the step's
 * geometry and chip types into the wrapped SmartScanModel, then pack its flags into params[0]
 * through the bit-field setters. createModule builds a standalone ModuleModel from the same step
 * with buildModule, including generated scan data, then configures chip registers and output
 * exchange against a device model. The getters and setters share params[0] as one packed int, so
 * clearParams must run before the setters when a new step is applied.
 */
package com.fk189.fkplayer.control;

import android.content.Context;

import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.model.SmartScanModel;
import com.fk189.fkplayer.model.UISmartStepModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.util.StringUtils;

public class SmartScanHelper {
    /**
     * Wrapped model that every method reads and writes. In params[0], bit 0 is data polarity, bit
     * 1 is OE polarity, bits 2–4 are ChangeRG, bit 5 is row decode and bits 16–23 are NullDoc.
     */
    private SmartScanModel smartScanModel;

    public SmartScanHelper(SmartScanModel smartScanModel) {
        this.smartScanModel = smartScanModel;
        // Ensures a 16-int params array exists, so getParam and setParam work on a model that
        // arrived without one.
        if (smartScanModel.getParams() == null) {
            smartScanModel.setParams(new int[16]);
        }
    }

    /**
     * Builds a module from the step's size, scan and chip fields and its polarity, RG, NullDoc and
     * decode flags. It also fills in scan data: either the step's own string or a list generated
     * from the cell coordinates.
     */
    private ModuleModel buildModule(UISmartStepModel extModel, String moduleName) {
        ModuleModel module = new ModuleModel();
        ModuleEditor moduleEditor = new ModuleEditor(module);
        module.setModuleName(moduleName);
        module.setColorType((byte) extModel.DisplayType);
        module.setUnitWidth(extModel.ModuleWidth);
        module.setUnitHeight(extModel.ModuleHeight);
        module.setScanHeight(extModel.ControlRow);
        // Integer division, so ControlRow 16 with BreakRow 4 gives 4. A BreakRow of zero throws
        // ArithmeticException, which is not caught here.
        module.setScanType(extModel.ControlRow /extModel.BreakRow);
        module.setICTypeID(extModel.ICType);
        module.setDecodeIcType(extModel.RowDecodeChipType);

        // 数据极性
        moduleEditor.setEnabled(extModel.DataPolarity == (byte)1);
        // OE极性
        moduleEditor.setFlag1(extModel.OEPolarity == (byte) 1);
        // RG互换
        moduleEditor.setColorOrderIndex(extModel.ChangeRG);
        // NullDoc
        moduleEditor.setLineCount(extModel.NullDoc);
        // 解码方式
        moduleEditor.setFlag5(extModel.RowDecode == 1 && extModel.BreakRow == extModel.SelectBreakRow);

        // 扫描数据
        if (extModel.UseScanData && !StringUtils.isNullOrEmpty(extModel.ScanDataString)) {
            // The step's scan string is used as is. Otherwise scan data is generated below, and
            // only when cells exist; with no cells, no scan data is set.
            module.setScanData(extModel.ScanDataString);
        }
        else {
            List<Integer> startPos = new ArrayList<>();
            if (extModel.CellArrayList != null && extModel.CellArrayList.size() > 0) {
                ArrayList<String> coordPositions = new ArrayList<>();
                coordPositions.addAll(extModel.CellArrayList);
                if (extModel.EmptyDotArrayList != null && extModel.EmptyDotArrayList.size() > 0) {
                    for (int i = 0; i < extModel.EmptyDotArrayList.size(); i++) {
                        // Each empty-dot entry is parsed as an insertion index into the cell list,
                        // and a "0,k" entry is placed there. k counts down, so three dots insert
                        // "0,2", "0,1" and "0,0" in that order. An index beyond the list size
                        // throws IndexOutOfBoundsException.
                        coordPositions.add(Integer.parseInt(extModel.EmptyDotArrayList.get(i).toString()),
                                "0," + (extModel.EmptyDotArrayList.size() - 1 - i));
                    }
                }
                int position = 0, h=0, v=0;
                int leftSpace = Integer.MAX_VALUE;
                // Walks the combined list from last to first and appends each "h,v" as two ints,
                // so startPos holds pairs. leftSpace ends as the smallest h. Collection stops once
                // 1024 values (512 pairs) are stored.
                for (int i = coordPositions.size() - 1; i >= 0; i--) {
                    String str = coordPositions.get(i);
                    String[] arr = str.split(",");
                    h = Integer.parseInt(arr[0]);
                    v = Integer.parseInt(arr[1]);
                    if (leftSpace > h) {
                        leftSpace = h;
                    }
                    startPos.add(position++, h);
                    startPos.add(position++, v);
                    if (position >= 1024) {
                        break;
                    }
                }
                // Pads to 1024 values by repeating the earlier pairs. Each copy keeps the first
                // value and adds the unit width to the second. With pairs (a,b),(c,d) and width W,
                // the list continues (a,b+W), (c,d+W), (a,b+2W), and so on, because later copies
                // read earlier copies.
                if (position>0 && position < 1024) {
                    for (int i=position; i<1024; i = i+2) {
                        int src_i = i - position;
                        startPos.add(i, startPos.get(src_i));
                        h = startPos.get(src_i + 1);
                        h = h + module.getUnitWidth();
                        startPos.add(i+1, h);
                    }
                }
                // 判断左已是否留空间
                if (leftSpace > 0 && leftSpace < module.getScanType()) {
                    // Subtracts leftSpace from every first value, but only when it lies between 0
                    // and scanType. For example, with scanType 4 and leftSpace 2, every h drops by
                    // 2. This relies on the padding above having filled all 1024 slots.
                    for (int i=0; i<1024; i = i+2) {
                        h = startPos.get(i);
                        h = h - leftSpace;
                        startPos.set(i, h);
                    }
                }

                String data = "";
                // Joins the values with commas and keeps only the low 8 bits of each, so 300 is
                // written as 44 and -1 as 255.
                for(int i=0; i<startPos.size(); i++) {
                    if (i != startPos.size() - 1) {
                        data = data + (startPos.get(i) & 0xFF) + ",";
                    }
                    else {
                        data = data + (startPos.get(i) & 0xFF);
                    }
                }
                module.setScanData(data);
            }
        }
        return module;
    }

    /**
     * Silently ignores an index outside the array, then stores the array back on the model.
     */
    private void setParam(int index, int value) {
        int[] params = smartScanModel.getParams();
        if ((index >= 0) && (index < params.length)) {
            params[index] = value;
            smartScanModel.setParams(params);
        }
    }

    /**
     * 将步骤的信息应用到智能扫描中
     */
    public boolean applyStep(UISmartStepModel extModel) {
        // Overwrites the model's geometry and chip fields with the step's values, resets draw
        // offset to 0 and rebuilds params[0] from scratch. It returns false if any step throws.
        // Fields set before the failure, such as width and height, stay changed.
        boolean result = false;
        try {
            // 设置扫描信息
            smartScanModel.setWidth(extModel.ModuleWidth);
            smartScanModel.setHeight(extModel.ModuleHeight);
            smartScanModel.setScanHeight(extModel.ControlRow);
            // A BreakRow of zero throws here. The catch turns that into a false result.
            smartScanModel.setScanType(extModel.ControlRow / extModel.BreakRow);
            smartScanModel.setColorType(extModel.DisplayType);
            smartScanModel.setIcType(extModel.ICType);
            smartScanModel.setHubType(extModel.HubType);
            smartScanModel.setDrawOffset(0);
            smartScanModel.setDecodeIcType(extModel.RowDecodeChipType);
            // 清空参数
            clearParams();
            // clearParams runs first because each setter reads params[0] and changes only its own
            // bits, so flags from an earlier step would otherwise remain.
            setDataPolarity((extModel.DataPolarity) != 0);
            setOEPolarity((extModel.OEPolarity) != 0);
            // RG互换
            setChangeRG(extModel.ChangeRG);
            // 设置空行
            setNullDoc(extModel.NullDoc);
            // 设置行解码
            if ((extModel.RowDecode == 1) && extModel.SelectBreakRow == extModel.BreakRow) {
                // Row decode is set only when RowDecode is 1 and the selected break row matches.
                // Otherwise the bit stays at the 0 left by clearParams.
                setRowDecode(true);
            }
            // FPGA文件与程序ID
            smartScanModel.setFpgaFile(extModel.FpgaFileName);
            smartScanModel.setProgramId(extModel.ProgramId);
            result = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将步骤的信息应用到智能扫描中
     */
    public boolean applyStepWithOffset(UISmartStepModel extModel) {
        // Same as applyStep, except that draw offset is derived from the step's geometry rather
        // than left at 0.
        boolean result = false;
        try {
            // 设置扫描信息
            smartScanModel.setWidth(extModel.ModuleWidth);
            smartScanModel.setHeight(extModel.ModuleHeight);
            smartScanModel.setScanHeight(extModel.ControlRow);
            smartScanModel.setScanType(extModel.ControlRow / extModel.BreakRow);
            smartScanModel.setColorType(extModel.DisplayType);
            smartScanModel.setIcType(extModel.ICType);
            smartScanModel.setHubType(extModel.HubType);
            smartScanModel.setDecodeIcType(extModel.RowDecodeChipType);
            // 清空参数
            clearParams();
            setDataPolarity((extModel.DataPolarity) != 0);
            setOEPolarity((extModel.OEPolarity) != 0);
            // RG互换
            setChangeRG(extModel.ChangeRG);
            // 设置空行
            setNullDoc(extModel.NullDoc);
            // 偏移
            smartScanModel.setDrawOffset(0);
            // Interval is width times scanHeight/scanType, plus NullDoc, read back from params[0]
            // after setNullDoc. Width 8, ControlRow 8 and BreakRow 2 give scanType 4, 8/4 = 2, and
            // an interval of 16.
            int interval = smartScanModel.getWidth() * (smartScanModel.getScanHeight() / smartScanModel.getScanType()) + getNullDoc();
            // 取不小于64的间隔倍数
            int offset;
            // Steps through multiples of interval until one reaches 64. With interval 16 this
            // stops at 64, so the draw offset becomes 48. Any interval of 64 or more gives an
            // offset of 0.
            for (offset = interval; offset < 64; offset += interval) {
            }
            smartScanModel.setDrawOffset(offset - interval);
            // 设置行解码
            if ((extModel.RowDecode == 1) && extModel.SelectBreakRow == extModel.BreakRow) {
                setRowDecode(true);
            }
            // FPGA文件与程序ID
            smartScanModel.setFpgaFile(extModel.FpgaFileName);
            smartScanModel.setProgramId(extModel.ProgramId);
            result = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * RG是否交换
     */
    public int getChangeRG()
    {
        // Reads bits 2–4 of params[0], so the result is always 0–7.
        return ((getParam(0) >> 2)) & 7;
    }

    /**
     * 数据是否有效:True-高电平有效;False-低电平有效
     */
    public boolean isDataPolarity()
    {
        // Bit 0 of params[0].
        return (getParam(0) & 1) == 1;
    }

    /**
     * 建立模块
     */
    public ModuleModel createModule(Context context, UISmartStepModel extModel,
                                    DeviceModel deviceModel) {
        // Wraps the passed device model and works on the model returned by copyDeviceModel. It
        // forces single output, an output count of 1, no output exchange and 8-bit gray before the
        // chip is configured.
        Device device = new Device(context, deviceModel);
        DeviceModel mDeviceModel = device.copyDeviceModel();
        // 默认(单输出单联口)
        mDeviceModel.setOutputDirection(0);
        mDeviceModel.setOutputMode(0);
        // （单联输出数）
        mDeviceModel.setOutputCount(1);
        // 设置输出交换（行扫）
        mDeviceModel.setOutputExchange("");
        // 默认8位
        mDeviceModel.setGrayLevel(8);

        // 建立模块
        String sn = "△" + System.currentTimeMillis();
        // The name is "△" followed by the current time in milliseconds. buildModule sets the
        // step's scan string again when UseScanData is on, and the following lines repeat that.
        ModuleModel module = buildModule(extModel, sn);
        if (extModel.UseScanData && !StringUtils.isNullOrEmpty(extModel.ScanDataString)) {
            module.setScanData(extModel.ScanDataString);
        }
        // A random UUID with its dashes removed, giving 32 hex characters.
        module.setModuleID(UUID.randomUUID().toString().replace("-",""));
        module.setFactoryID("");
        module.setOrderNo(9999);
        module.setCanDeleteFlag(true);
        ModuleEditor editor = new ModuleEditor(context, module);
        // 载入chip
        editor.loadChips();
        // When no chip is created for the IC type, register defaults and encoding are skipped, and
        // only the chip option and gray level below apply.
        Chip chip = Chip.create(context, module.getICTypeID());
        if (chip != null) {
            chip.applyDefaults(mDeviceModel);
            chip.onModuleAttached(mDeviceModel, editor.getModule());
            module.setICParams(chip.encodeRegistersToString());
        }
        // 芯片判断频率
        editor.applyChipOption(mDeviceModel.getClockFreq());
        // Gray level rises from 8 to 16 when the IC type is a base type or has the extended flag.
        if (Chip.isBaseType(module.getICTypeID())) {
            mDeviceModel.setGrayLevel(16);
        }
        else if (Chip.hasExtendedFlag(context, module.getICTypeID())) {
            mDeviceModel.setGrayLevel(16);
        }
        // 设置输出交换
        Device device1 = new Device(context, mDeviceModel);
        // A second Device is created over the adjusted copy, so output exchange and the saved
        // parameters use the final gray level and output settings.
        device1.updateOutputExchange(true);
        device1.saveParamsTo(editor);
        return module;
    }

    /**
     * 获取空行数
     */
    public int getNullDoc()
    {
        // Bits 16–23 of params[0], so the result is 0–255.
        return (getParam(0) >> 16) & 255;
    }

    /**
     * 是否进行行解码
     */
    public boolean isRowDecode()
    {
        // Bit 5 of params[0].
        return ((getParam(0) >> 5) & 1) == 1;
    }

    /**
     * OE极性:True-高电平有效;False-低电平有效
     */
    public boolean isOEPolarity()
    {
        // Bit 1 of params[0].
        return ((getParam(0) >> 1) & 1) == 1;
    }

    /**
     * 获取参数值
     */
    public int getParam(int index)
    {
        // Returns 0 for a missing array or an out-of-range index, so callers never see an
        // exception.
        int[] az = smartScanModel.getParams();
        if ((az != null) && (index >= 0) && (index < az.length))
        {
            return az[index];
        }
        return 0;
    }

    // 取得模组
    public SmartScanModel getSmartScanModel() {
        return smartScanModel;
    }

    /**
     * Zeroes every entry, creating a 16-int array first if the model has none.
     */
    public void clearParams() {
        int[] az = smartScanModel.getParams();
        if (az == null) {
            az = new int[16];
            smartScanModel.setParams(az);
        }

        for (int i = 0; i < az.length; i++) {
            setParam(i, 0);
        }
    }

    /**
     * RG是否交换
     */
    public void setChangeRG(int value) {
        // -29 is ~28, which clears bits 2–4. Only the low 3 bits of value are kept, so 9 is stored
        // as 1.
        setParam(0,
                (getParam(0) & -29) | (value & 7) << 2);
    }

    /**
     * 数据是否有效:True-高电平有效;False-低电平有效
     */
    public void setDataPolarity(boolean value) {
        // -2 is ~1, which clears only bit 0.
        if (value) {
            setParam(0,
                    getParam(0) | 1);
        } else {
            setParam(0,
                    getParam(0) & -2);
        }
    }

    /**
     * 设置空行数
     */
    public void setNullDoc(int value)
    {
        // -16711681 is ~0xFF0000, which clears bits 16–23. The value is masked to 8 bits, so 300
        // is stored as 44.
        setParam(0, 
        		(getParam(0) & - 16711681) |  (value & 255) << 16);
    }

    /**
     * 是否进行行解码
     */
    public void setRowDecode(boolean value)
    {
        // -33 is ~32, which clears only bit 5.
        if (value)
        {
        	setParam(0,
        			getParam(0) | 1 << 5 );
        }
        else
        {
        	setParam(0,
        			getParam(0) & -33);
        } 
    }

    /**
     * OE极性:True-高电平有效;False-低电平有效
     */
    public void setOEPolarity(boolean value)
    {
        // -3 is ~2, which clears only bit 1.
        if (value)
        {
            setParam(0,
                    getParam(0) | (1 << 1));
        }
        else
        {
            setParam(0,
                    getParam(0) & -3);
        }
    }

}
