/*
 * Describes one FPGA entry by a name and three comma-separated lists: receiving card types, IC
 * type IDs and decode type IDs. The device-and-module overload uses the device's current type to
 * choose which list test applies. The int overload is the second half of that test and can also be
 * called directly. In both overloads any exception is swallowed and the result is false.
 */
package com.fk189.fkplayer.model;

import com.fk189.fkplayer.control.ModuleEditor;

import java.io.Serializable;

import app.util.StringUtils;

public class FpgaModel implements Serializable {

    private String name = "";
    private String recvCardType = "";
    private String icType = "";
    private String decodeType = "";

    public boolean checkUse(DeviceModel dev, ModuleModel module) {
        try {
            // types 1 and 3 are matched by receiving card, the rest by module IC and decode type
            if (dev.getCurrentType() == 1 || dev.getCurrentType() == 3) {
                if (StringUtils.isNullOrEmpty(this.recvCardType)) {
                    return false;
                }
                String[] recvCardArr = this.recvCardType.split(",");
                // split drops trailing empty strings, so a value made only of commas, such as
                // ",,", yields an empty array and returns false.
                if (recvCardArr == null || recvCardArr.length == 0) {
                    return false;
                }
                for (String item : recvCardArr) {
                    // Items are compared with the card type number as text by exact string
                    // equality. With recvCardType "3,5", card type 5 matches, but an item written
                    // as " 5" with a space would not.
                    if (item.equals("" + dev.getRecvCardType())) {
                        return true;
                    }
                }
                return false;
            } else {
                // The chip level that a ModuleEditor bound to this module reports is used as the
                // decode type ID in the IC and decode check.
                ModuleEditor editor = new ModuleEditor();
                editor.setModule(module);
                int fpga = editor.getChipLevel();
                return checkUse(module.getICTypeID(), fpga);
            }
        } catch (Exception e) {}

        return false;
    }

    public String getDecodeType() {
        return decodeType;
    }

    public String getIcType() {
        return icType;
    }

    public String getName() {
        return name;
    }

    public String getRecvCardType() {
        return recvCardType;
    }

    public void setDecodeType(String decodeType) {
        this.decodeType = decodeType;
    }

    public void setIcType(String icType) {
        this.icType = icType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecvCardType(String recvCardType) {
        this.recvCardType = recvCardType;
    }

    /**
     * Returns false unless both lists are non-empty. It then looks for an IC item equal to
     * icTypeID as text, and once one is found, the answer is whether decodeTypeID appears in the
     * decode list. For example, with icType "1,2" and decodeType "7", the call (2, 7) gives true
     * and (2, 8) gives false.
     */
    public boolean checkUse(int icTypeID, int decodeTypeID) {
        try {
            if (StringUtils.isNullOrEmpty(this.icType) || StringUtils.isNullOrEmpty(this.decodeType)) {
                return false;
            }
            String[] icTypeArr = this.icType.split(",");
            String[] decodeTypeArr = this.decodeType.split(",");

            for (String item : icTypeArr) {
                if (item.equals("" + icTypeID)) {
                    for (String item2 : decodeTypeArr) {
                        if (item2.equals("" + decodeTypeID)) {
                            return true;
                        }
                    }

                    return false;
                }
            }
        } catch (Exception e) {}

        return false;
    }
}
