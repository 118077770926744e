/*
 * Holds brightness settings. A single lightMenuValue is used when lightSelectMode is false,
 * otherwise up to four time-slot entries apply, each with an enable flag, a time value and a
 * brightness value. Brightness values are Java bytes defaulting to 100. A signed byte holds only
 * -128 to 127, so callers passing wider values must cast, and the stored value wraps. All methods
 * are plain accessors with no checks between mode, flags and values.
 */
package com.fk189.fkplayer.communication.model;

/**
 * 亮度设置返回数据
 */
public class TaskBrightnessModel extends TaskScheduleModel
{

    /**
     * Fixed serialVersionUID: Java serialization accepts previously serialized instances only
     * while this number stays unchanged.
     */
    private static final long serialVersionUID = 4004333622282700064L;

    private boolean lightSelectMode = false; // 亮度是否采用四路选择,FALSE代表只要一笔通用的亮度设置,默认为否.
    /**
     * Default 100, the same starting value as each of the four slot brightness values below.
     */
    private byte lightMenuValue = 100;

    private boolean lightSelect1 = false;
    /**
     * Slot time values are plain ints whose unit is not given here. Nothing orders the four slots
     * by time.
     */
    private int lightTimeValue1 = 0;
    private byte lightValue1 = 100;

    private boolean lightSelect2 = false;
    private int lightTimeValue2 = 0;
    private byte lightValue2 = 100;

    private boolean lightSelect3 = false;
    private int lightTimeValue3 = 0;
    private byte lightValue3 = 100;

    private boolean lightSelect4 = false;
    private int lightTimeValue4 = 0;
    private byte lightValue4 = 100;

    public byte getLightMenuValue()
    {
        return lightMenuValue;
    }

    public boolean getLightSelect1()
    {
        return lightSelect1;
    }

    public boolean getLightSelect2()
    {
        return lightSelect2;
    }

    public boolean getLightSelect3()
    {
        return lightSelect3;
    }

    public boolean getLightSelect4()
    {
        return lightSelect4;
    }

    public boolean getLightSelectMode()
    {
        return lightSelectMode;
    }

    public int getLightTimeValue1()
    {
        return lightTimeValue1;
    }

    public int getLightTimeValue2()
    {
        return lightTimeValue2;
    }

    public int getLightTimeValue3()
    {
        return lightTimeValue3;
    }

    public int getLightTimeValue4()
    {
        return lightTimeValue4;
    }

    public byte getLightValue1()
    {
        return lightValue1;
    }

    public byte getLightValue2()
    {
        return lightValue2;
    }

    public byte getLightValue3()
    {
        return lightValue3;
    }

    public byte getLightValue4()
    {
        return lightValue4;
    }


    /**
     * Takes a byte, so an int such as 200 must be cast by the caller and is then stored as -56.
     */
    public void setLightMenuValue(byte lightMenuValue)
    {
        this.lightMenuValue = lightMenuValue;
    }

    public void setLightSelect1(boolean lightSelect1)
    {
        this.lightSelect1 = lightSelect1;
    }

    public void setLightSelect2(boolean lightSelect2)
    {
        this.lightSelect2 = lightSelect2;
    }

    public void setLightSelect3(boolean lightSelect3)
    {
        this.lightSelect3 = lightSelect3;
    }

    public void setLightSelect4(boolean lightSelect4)
    {
        this.lightSelect4 = lightSelect4;
    }

    public void setLightSelectMode(boolean lightSelectMode)
    {
        this.lightSelectMode = lightSelectMode;
    }

    public void setLightTimeValue1(int lightTimeValue1)
    {
        this.lightTimeValue1 = lightTimeValue1;
    }

    public void setLightTimeValue2(int lightTimeValue2)
    {
        this.lightTimeValue2 = lightTimeValue2;
    }

    public void setLightTimeValue3(int lightTimeValue3)
    {
        this.lightTimeValue3 = lightTimeValue3;
    }

    public void setLightTimeValue4(int lightTimeValue4)
    {
        this.lightTimeValue4 = lightTimeValue4;
    }

    public void setLightValue1(byte lightValue1)
    {
        this.lightValue1 = lightValue1;
    }

    public void setLightValue2(byte lightValue2)
    {
        this.lightValue2 = lightValue2;
    }

    public void setLightValue3(byte lightValue3)
    {
        this.lightValue3 = lightValue3;
    }

    public void setLightValue4(byte lightValue4)
    {
        this.lightValue4 = lightValue4;
    }
}
