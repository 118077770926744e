/*
 * Holds the output layout for a receiving card: an output mode, a count of smart outputs, and
 * module, box and load-height sizes. The class only stores the values. It does not check that
 * sizes are positive or that outputCount matches outputMode.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;

/**
 * 智能接收的输出配置
 */
public class SmartOutputModel implements Serializable {
    private int outputMode;// 接收卡输出模式,0-单龙输出,1-智能输出
    /**
     * Per the mode comment above, the count is only meaningful when outputMode is 1; an int
     * default of 0 leaves it unset otherwise.
     */
    private int outputCount;// 智能输出的个数

    /**
     * All five sizes are plain ints with no unit given here, and no relation between module and
     * box sizes is enforced.
     */
    private int moduleWidth;// 模组宽
    private int moduleHeight;// 模组高
    private int boxWidth;// 箱体宽度
    private int boxHeight;// 箱体高度
    private int dataHeight;// 带载高度

    public int getBoxHeight() {
        return boxHeight;
    }

    public int getBoxWidth() {
        return boxWidth;
    }

    public int getDataHeight() {
        return dataHeight;
    }

    public int getModuleHeight() {
        return moduleHeight;
    }

    public int getModuleWidth() {
        return moduleWidth;
    }

    public int getOutputCount() {
        return outputCount;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public void setBoxHeight(int boxHeight) {
        this.boxHeight = boxHeight;
    }

    public void setBoxWidth(int boxWidth) {
        this.boxWidth = boxWidth;
    }

    public void setDataHeight(int dataHeight) {
        this.dataHeight = dataHeight;
    }

    public void setModuleHeight(int moduleHeight) {
        this.moduleHeight = moduleHeight;
    }

    public void setModuleWidth(int moduleWidth) {
        this.moduleWidth = moduleWidth;
    }

    public void setOutputCount(int outputCount) {
        this.outputCount = outputCount;
    }

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }
}
