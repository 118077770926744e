/*
 * Holds a display brightness setting and converts it between a sequence of 32-bit ints read from a
 * DataInputStream, a byte array built with ByteUtils, and a TaskBrightnessModel. The mode value
 * picks static, timer or sensor brightness. Only in timer mode does the byte form carry a count
 * followed by one enable/brightness/time triple per BrightnessTimer. fromBytes and toBytes handle
 * fields in the same order, so a change to one must be mirrored in the other.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TaskBrightnessModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class BrightnessParam implements Serializable {
    /**
     * Mode codes stored in mode and compared directly against the int read from or written to the
     * stream.
     */
    public static final int BrightnessModeStatic = 0;
    public static final int BrightnessModeTimer = 1;
    public static final int BrightnessModeSensor = 2;
    public int brightness;
    public int mode;
    public ArrayList<BrightnessTimer> brightnessTimers = new ArrayList<>();

    /**
     * Non-static inner class: each timer is created through an enclosing BrightnessParam instance,
     * and serializing a timer also carries that enclosing object.
     */
    public class BrightnessTimer implements Serializable {
        public int enable;
        public int brightness;
        public int time;

        public BrightnessTimer(){

        }

        public BrightnessTimer(int en, int v, int t){
            this.enable = en;
            this.brightness = v;
            this.time = t;
        }
    }

    public void addTimer(int enable, int brightness, int time){
        BrightnessTimer timer = new BrightnessTimer(enable, brightness,time);
        brightnessTimers.add(timer);
    }

    /**
     * Reads mode and brightness, then, only in timer mode, a count and that many triples, each int
     * passed through ByteUtils.reverseInt after readInt. For example, mode 1 with count 2 consumes
     * 3 + 6 ints, which is 36 bytes. Returns false if the stream ends or any read throws, and
     * fields assigned before that point keep their new values.
     */
    public boolean fromBytes(DataInputStream ins){
        boolean result = false;

        try {
            this.mode = ByteUtils.reverseInt(ins.readInt());
            this.brightness = ByteUtils.reverseInt(ins.readInt());

            if(this.mode == BrightnessModeTimer){
                int cnt = ByteUtils.reverseInt(ins.readInt());

                // A zero or negative count skips the loop, so no timers are added.
                for (int i = 0; i < cnt; i++)
                {
                    BrightnessTimer timer = new BrightnessTimer();

                    timer.enable =  ByteUtils.reverseInt(ins.readInt());
                    timer.brightness =  ByteUtils.reverseInt(ins.readInt());
                    timer.time =  ByteUtils.reverseInt(ins.readInt());

                    // Timers are appended to whatever the list already holds.
                    this.brightnessTimers.add(timer);
                }


            }

            result = true;
        }catch (Exception ignored){

        }

        return result;
    }

    /**
     * Emits the same sequence fromBytes reads. The count and triples are written only when mode
     * equals BrightnessModeTimer, so timers held under other modes do not reach the bytes. If a
     * write throws, the bytes written up to then are still returned.
     */
    public byte[] toBytes(){
        ByteArrayOutputStream outs = new ByteArrayOutputStream(4096);

        try {
            outs.write(ByteUtils.intToBytes(this.mode));
            outs.write(ByteUtils.intToBytes(this.brightness));

            if(this.mode == BrightnessModeTimer){
                int cnt = this.brightnessTimers.size();
                outs.write(ByteUtils.intToBytes(cnt));

                for(int i=0;i<cnt;i++){
                    BrightnessTimer timer = this.brightnessTimers.get(i);

                    outs.write(ByteUtils.intToBytes(timer.enable));
                    outs.write(ByteUtils.intToBytes(timer.brightness));
                    outs.write(ByteUtils.intToBytes(timer.time));
                }
            }


        }catch (Exception ignored){

        }

        byte[] bs = null;
        try
        {
            bs = outs.toByteArray();
        }
        catch (Exception err)
        {
            return null;
        }

        try
        {
            outs.close();
        }
        catch (Exception ignored)
        {

        }

        return  bs;
    }

    /**
     * Static mode fills only the menu value, from the low byte of brightness (300 becomes 44).
     * Timer and sensor modes both set select mode true and copy the first four timers at most into
     * slots 1 to 4 in list order. Later timers and the top-level brightness are not carried over.
     */
    public TaskBrightnessModel toTaskBrightnessModel(){
        TaskBrightnessModel model = new TaskBrightnessModel();
        if(this.mode == BrightnessModeStatic){
            model.setLightSelectMode(false);
            model.setLightMenuValue((byte)(this.brightness & 0xFF));
        }else {
            model.setLightSelectMode(true);
            if(this.brightnessTimers.size() >=1){
                model.setLightSelect1(true);
                model.setLightTimeValue1(this.brightnessTimers.get(0).time);
                model.setLightValue1((byte) (this.brightnessTimers.get(0).brightness & 0XFF));
            }

            if(this.brightnessTimers.size() >=2){
                model.setLightSelect2(true);
                model.setLightTimeValue2(this.brightnessTimers.get(1).time);
                model.setLightValue2((byte) (this.brightnessTimers.get(1).brightness & 0XFF));
            }

            if(this.brightnessTimers.size() >=3){
                model.setLightSelect3(true);
                model.setLightTimeValue3(this.brightnessTimers.get(2).time);
                model.setLightValue3((byte) (this.brightnessTimers.get(2).brightness & 0XFF));
            }

            if(this.brightnessTimers.size() >=4){
                model.setLightSelect4(true);
                model.setLightTimeValue4(this.brightnessTimers.get(3).time);
                model.setLightValue4((byte) (this.brightnessTimers.get(3).brightness & 0XFF));
            }
        }

        return model;

    }
}
