/*
 * Holds the on/off schedule for four relay channels. Each channel has an enable flag and an on
 * time and an off time, all starting disabled and 0. Each flag can be read through both
 * getTimeSelectN and isTimeSelectN, which return the same field, so code that follows either
 * JavaBeans boolean naming finds it. The four channels are separate fields rather than an array,
 * so adding a channel means adding a field and its methods by hand.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;

public class RelayModel implements Serializable{
    private boolean timeSelect1 = false;// 是否启用第一路
    /**
     * Time values are plain ints whose unit is not fixed here, and nothing checks that an on time
     * comes before its off time.
     */
    private int timeOn1 = 0;// 拨通时间
    private int timeOff1 = 0;// 收回时间

    private boolean timeSelect2 = false;// 是否启用第二路
    private int timeOn2 = 0;// 拨通时间
    private int timeOff2 = 0;// 收回时间

    private boolean timeSelect3 = false;// 是否启用第三路
    private int timeOn3 = 0;// 拨通时间
    private int timeOff3 = 0;// 收回时间

    private boolean timeSelect4 = false;// 是否启用第四路
    private int timeOn4 = 0;// 拨通时间
    private int timeOff4 = 0;// 收回时间

    public int getTimeOff1() {
        return timeOff1;
    }

    public int getTimeOff2() {
        return timeOff2;
    }

    public int getTimeOff3() {
        return timeOff3;
    }

    public int getTimeOff4() {
        return timeOff4;
    }

    public int getTimeOn1() {
        return timeOn1;
    }

    public int getTimeOn2(){
        return timeOn2;
    }

    public int getTimeOn3() {
        return timeOn3;
    }

    public int getTimeOn4(){
        return timeOn4;
    }

    /**
     * Returns the same field as isTimeSelect1. If one of the two accessors ever reads something
     * else, callers using different names would see different states.
     */
    public boolean getTimeSelect1() {
        return timeSelect1;
    }

    public boolean getTimeSelect2() {
        return timeSelect2;
    }

    public boolean getTimeSelect3()
    {
        return timeSelect3;
    }

    public boolean getTimeSelect4(){
        return timeSelect4;
    }

    /**
     * The is-form accessors duplicate the get-forms above for each of the four channels.
     */
    public boolean isTimeSelect1() {
        return timeSelect1;
    }

    public boolean isTimeSelect2() {
        return timeSelect2;
    }

    public boolean isTimeSelect3() {
        return timeSelect3;
    }

    public boolean isTimeSelect4() {
        return timeSelect4;
    }

    public void setTimeOff1(int timeOff1) {
        this.timeOff1 = timeOff1;
    }

    public void setTimeOff2(int timeOff2) {
        this.timeOff2 = timeOff2;
    }

    public void setTimeOff3(int timeOff3) {
        this.timeOff3 = timeOff3;
    }

    public void setTimeOff4(int timeOff4) {
        this.timeOff4 = timeOff4;
    }

    public void setTimeOn1(int timeOn1) {
        this.timeOn1 = timeOn1;
    }

    public void setTimeOn2(int timeOn2) {
        this.timeOn2 = timeOn2;
    }

    public void setTimeOn3(int timeOn3) {
        this.timeOn3 = timeOn3;
    }

    public void setTimeOn4(int timeOn4) {
        this.timeOn4 = timeOn4;
    }

    public void setTimeSelect1(boolean timeSelect1) {
        this.timeSelect1 = timeSelect1;
    }

    public void setTimeSelect2(boolean timeSelect2)
    {
        this.timeSelect2 = timeSelect2;
    }

    public void setTimeSelect3(boolean timeSelect3) {
        this.timeSelect3 = timeSelect3;
    }

    public void setTimeSelect4(boolean timeSelect4) {
        this.timeSelect4 = timeSelect4;
    }
}
