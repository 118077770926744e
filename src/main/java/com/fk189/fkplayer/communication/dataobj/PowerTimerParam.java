/*
 * Holds an ordered list of power on/off timers, each an enable flag plus on and off times as ints.
 * fromBytes replaces the list from a count followed by that many int triples, and toBytes writes
 * the same shape. toTaskPowerModel maps the first four timers onto the four numbered slots of a
 * TaskPowerModel. addTimer appends to the same list, so timers added after fromBytes come after
 * the ones read.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TaskPowerModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PowerTimerParam implements Serializable {

    /**
     * A non-static inner class, so each instance is tied to an enclosing PowerTimerParam;
     * fromBytes and addTimer create them through the current one.
     */
    public class PowerTimer implements Serializable {
        public int enable;
        public int timerOn;
        public int timerOff;

        public PowerTimer() { }
        public PowerTimer(int enable, int timeOn, int timeOff) {
            this.enable = enable;
            this.timerOn = timeOn;
            this.timerOff = timeOff;
        }
    }

    ArrayList<PowerTimer> mPowerTimers = new ArrayList<>();

    public void addTimer(int enable, int timeOn, int timeOff) {
        mPowerTimers.add(new PowerTimer(enable, timeOn, timeOff));
    }

    /**
     * Clears the list first, then reads the count and each timer through reverseInt. A stream
     * error part-way leaves the timers read so far in the list and returns false.
     */
    public boolean fromBytes(DataInputStream is) {
        boolean result = false;

        try {
            mPowerTimers.clear();

            int count = is.readInt();
            count = ByteUtils.reverseInt(count);

            for(int i = 0; i < count; i++) {
                PowerTimer powerTimer = new PowerTimer();
                powerTimer.enable = is.readInt();
                powerTimer.enable = ByteUtils.reverseInt(powerTimer.enable);
                powerTimer.timerOn = is.readInt();
                powerTimer.timerOn = ByteUtils.reverseInt(powerTimer.timerOn);
                powerTimer.timerOff = is.readInt();
                powerTimer.timerOff = ByteUtils.reverseInt(powerTimer.timerOff);

                mPowerTimers.add(powerTimer);
            }

            result = true;
        }
        catch (Exception ex) { }

        return result;
    }

    /**
     * Returns a new array sized to the list, in list order; the PowerTimer objects in it are the
     * same ones the list holds.
     */
    public PowerTimer[] getPowerTimers() {
        PowerTimer params[] = new PowerTimer[mPowerTimers.size()];
        return mPowerTimers.toArray(params);
    }

    public byte[] toBytes() {
        byte[] result = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(4096);

        try {
            // Writes the count, then enable, timerOn and timerOff for each timer, in the order
            // fromBytes reads them.
            int size = mPowerTimers.size();
            stream.write(ByteUtils.intToBytes(size));

            for(int i = 0; i < size; i++) {
                PowerTimer timer = mPowerTimers.get(i);
                stream.write(ByteUtils.intToBytes(timer.enable));
                stream.write(ByteUtils.intToBytes(timer.timerOn));
                stream.write(ByteUtils.intToBytes(timer.timerOff));
            }
        }
        catch (Exception ex) { }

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

    /**
     * Always sets select mode on. Only timers 1 to 4 are mapped: extra timers are ignored, and
     * with fewer timers the later slots keep the model's defaults. A timer counts as selected only
     * when enable is exactly 1.
     */
    public TaskPowerModel toTaskPowerModel() {
        TaskPowerModel model = new TaskPowerModel();

        model.setPowerSelectMode(true);
        model.setPowerTimeSelect(false);
        // Becomes true when any mapped timer is enabled: enables {0,1} give slot 1 off, slot 2 on
        // and an overall time select of true.
        boolean select = false;

        if(mPowerTimers.size() >= 1) {
            model.setPowerTimeSelect1(mPowerTimers.get(0).enable == 1 ? true : false);
            model.setPowerTimeOn1(mPowerTimers.get(0).timerOn);
            model.setPowerTimeOff1(mPowerTimers.get(0).timerOff);

            select = model.getPowerTimeSelect1();
        }

        if(mPowerTimers.size() >= 2) {
            model.setPowerTimeSelect2(mPowerTimers.get(1).enable == 1 ? true : false);
            model.setPowerTimeOn2(mPowerTimers.get(1).timerOn);
            model.setPowerTimeOff2(mPowerTimers.get(1).timerOff);

            select |= model.getPowerTimeSelect2();
        }

        if(mPowerTimers.size() >= 3) {
            model.setPowerTimeSelect3(mPowerTimers.get(2).enable == 1 ? true : false);
            model.setPowerTimeOn3(mPowerTimers.get(2).timerOn);
            model.setPowerTimeOff3(mPowerTimers.get(2).timerOff);

            select |= model.getPowerTimeSelect3();
        }

        if(mPowerTimers.size() >= 4) {
            model.setPowerTimeSelect4(mPowerTimers.get(3).enable == 1 ? true : false);
            model.setPowerTimeOn4(mPowerTimers.get(3).timerOn);
            model.setPowerTimeOff4(mPowerTimers.get(3).timerOff);

            select |= model.getPowerTimeSelect4();
        }

        model.setPowerTimeSelect(select);
        return model;
    }
}
