/*
 * Holds one chip register: a name, an address, a list index and separate red, green and blue
 * values. Chip16Gray edits those values bit by bit through the setters.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class ChipRegisterModel implements Serializable {
    private int addr;
    private int blueReg;
    private int greenReg;
    private int index;
    private String name;
    /**
     * Stored as full ints with no masking, so callers must keep values within the register width
     * themselves.
     */
    private int redReg;

    public ChipRegisterModel() {
        name = "";
        addr = 0;
        redReg = 0;
        greenReg = 0;
        blueReg = 0;
        // The index starts at -1, so a register with no index assigned can be told apart from one
        // at index 0.
        index = -1;
    }

    public int getAddr() {
        return addr;
    }

    public int getBlueReg() {
        return blueReg;
    }

    public int getGreenReg() {
        return greenReg;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getRedReg() {
        return redReg;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public void setBlueReg(int blueReg) {
        this.blueReg = blueReg;
    }

    public void setGreenReg(int greenReg) {
        this.greenReg = greenReg;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRedReg(int redReg) {
        this.redReg = redReg;
    }
}
