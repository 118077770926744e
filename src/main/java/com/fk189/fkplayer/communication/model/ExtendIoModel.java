/*
 * Holds two parallel 16-element int arrays of function codes and parameters plus a single offFunc
 * and offFuncParam pair, all of them zero on construction.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;

/******************************************************
 *
 * 扩展io模型
 *
 ******************************************************/

public class ExtendIoModel implements Serializable {
    private int[] ioFunc;
    private int[] ioFuncParam;
    private int offFunc;
    private int offFuncParam;

    public ExtendIoModel()
    {
        // The arrays start with sixteen entries each, but the setters can replace them with arrays
        // of any length or with null.
        ioFunc = new int[16];
        ioFuncParam = new int[16];

        offFunc = 0;
        offFuncParam = 0;
    }

    /**
     * The live array is returned, so writing an element changes this model.
     */
    public int[] getIoFunc() {
        return ioFunc;
    }

    public int[] getIoFuncParam() {
        return ioFuncParam;
    }

    public int getOffFunc() {
        return offFunc;
    }

    public int getOffFuncParam() {
        return offFuncParam;
    }

    public void setIoFunc(int[] ioFunc) {
        this.ioFunc = ioFunc;
    }

    public void setIoFuncParam(int[] ioFuncParam) {
        this.ioFuncParam = ioFuncParam;
    }

    public void setOffFunc(int offFunc) {
        this.offFunc = offFunc;
    }

    public void setOffFuncParam(int offFuncParam) {
        this.offFuncParam = offFuncParam;
    }
}
