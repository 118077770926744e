/*
 * Shows and edits chip parameters stored as bit fields in registerList, whose entries 0 to 3 each
 * hold a red, green and blue register value. refresh decodes those fields into labels, switches,
 * checkboxes and seek bars. It sets initialized for the whole load so the listeners ignore the
 * changes it makes itself. Once loading is done, each switch, checkbox and seek bar listener
 * writes its bits straight back with a read-modify-write mask. Selector rows open
 * CommonSelectorActivity with request codes 0 to 9, and handleActivityResult writes the chosen
 * value into the matching bits. onCreateView binds views, then listeners, then calls refresh.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

/**
 * 参数设置-ICN2053通用
 */
public class DeviceParameterChipICN2053CommonFragment extends DeviceParameterChipBaseFragment {

    /**
     *  第一亮线电平
     */
    private LinearLayout firstLineRedRow;
    /**
     * Shows the first-line level as 1 to 4; bits 4 and 5 of register 3 store it minus one.
     */
    private TextView firstLineRedValue;
    private LinearLayout firstLineGreenRow;
    private TextView firstLineGreenValue;
    private LinearLayout firstLineBlueRow;
    private TextView firstLineBlueValue;
    /**
     * One checkbox per channel, each mapped to bit 6 (0x40) of register 3.
     */
    private CheckBox firstLineRedCheck;
    private CheckBox firstLineGreenCheck;
    private CheckBox firstLineBlueCheck;

    /**
     * 低灰
     */
    private LinearLayout lowAshRow;
    /**
     * Shows the low-ash level 0 to 3, taken from bits 6 and 7 (0xc0) of register 0.
     */
    private TextView lowAshValue;

    /**
     * 下鬼影消除
     */
    private LinearLayout ghostRedRow;
    /**
     * Ghost level labels hold 0 to 31, from bits 10 to 14 (0x7c00) of register 1.
     */
    private TextView ghostRedValue;
    private LinearLayout ghostGreenRow;
    private TextView ghostGreenValue;
    private LinearLayout ghostBlueRow;
    private TextView ghostBlueValue;
    /**
     * Each ghost switch is on when bit 0 of its channel in register 1 is 0, so the switch shows
     * that bit inverted.
     */
    private SwitchView ghostRedSwitch;
    private SwitchView ghostGreenSwitch;
    private SwitchView ghostBlueSwitch;

    /**
     * 低彩补偿
     */
    private LinearLayout colorCompRedRow;
    /**
     * Compensation level labels show 0 to 15; register 2 stores the level inverted in bits 4 to 7.
     */
    private TextView colorCompRedValue;
    private LinearLayout colorCompGreenRow;
    private TextView colorCompGreenValue;
    private LinearLayout colorCompBlueRow;
    private TextView colorCompBlueValue;
    /**
     * Compensation on/off switches, mapped to bit 14 (0x4000) of register 3 per channel.
     */
    private SwitchView colorCompRedSwitch;
    private SwitchView colorCompGreenSwitch;
    private SwitchView colorCompBlueSwitch;

    /**
     * 灯珠耦合优化
     */
    private SwitchView couplingSwitch;

    /**
     * 伽马曲线校正
     */
    private TextView gammaCurveText;

    /**
     * 坏点
     */
    private SwitchView badPointSwitch;
    /**
     * refresh hides this bad point row at the end of every load.
     */
    private LinearLayout badPointRow;
    private TextView badPointText;

    /**
     * 坏点增强
     */
    private SwitchView badPointEnhanceSwitch;
    /**
     * The enhance switch only shows or hides badPointEnhanceRow; no register bit is tied to it
     * here.
     */
    private LinearLayout badPointEnhanceRow;
    private TextView badPointMode1Text;
    private TextView badPointMode2Text;
    private TextView badPointMode3Text;
    private TextView badPointMode4Text;

    /**
     * 电流调节
     */
    private SeekBar currentRedSeekBar;
    /**
     * Current seek bars get a max of 18750 in refresh; progress plus 1250 is the shown value in
     * hundredths of a percent.
     */
    private SeekBar currentGreenSeekBar;
    private SeekBar currentBlueSeekBar;
    /**
     * Percent labels are written both by the seek listeners and by loadGhostAndCurrentPanel.
     */
    private TextView currentRedValue;
    private TextView currentGreenValue;
    private TextView currentBlueValue;

    /**
     * Writes the checkbox state into bit 6 of register 3's red value and leaves its other bits
     * intact. For example, red 0x35 becomes 0x75 when checked and stays 0x35 when cleared.
     */
    private CompoundButton.OnCheckedChangeListener firstLineRedCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // refresh calls setChecked while initialized is true, and that also fires this
            // listener; returning here keeps the displayed state from being written back.
            if (initialized)
                return;

            int value = isChecked ? 1 : 0;
            // 红
            registerList.get(3).setRedReg((registerList.get(3).getRedReg() & ~0x40) | (value << 6));
        }
    };

    /**
     * Same bit 6 write as the red checkbox, on register 3's green value.
     */
    private CompoundButton.OnCheckedChangeListener firstLineGreenCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (initialized)
                return;

            int value = isChecked ? 1 : 0;
            // 绿
            registerList.get(3).setGreenReg((registerList.get(3).getGreenReg() & ~0x40) | (value << 6));
        }
    };

    /**
     * Same bit 6 write as the red checkbox, on register 3's blue value.
     */
    private CompoundButton.OnCheckedChangeListener firstLineBlueCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (initialized)
                return;

            int value = isChecked ? 1 : 0;
            // 蓝
            registerList.get(3).setBlueReg((registerList.get(3).getBlueReg() & ~0x40) | (value << 6));
        }
    };

    /**
     * Writes bit 0 of register 1's red value inverted: on clears the bit, off sets it. This
     * matches loadGhostAndCurrentPanel, which shows the switch on when the bit is 0.
     */
    private SwitchView.CheckedChangeListener ghostRedSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            int value = checked ? 0 : 1;
            // The ~1 mask keeps the current code in bits 1 to 9 and the ghost level in bits 10 to
            // 14 of the same word.
            registerList.get(1).setRedReg((registerList.get(1).getRedReg() & ~1) | value);
        }
    };

    /**
     * Same inverted bit 0 write on register 1's green value.
     */
    private SwitchView.CheckedChangeListener ghostGreenSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            int value = checked ? 0 : 1;
            registerList.get(1).setGreenReg((registerList.get(1).getGreenReg() & ~1) | value);
        }
    };

    /**
     * Same inverted bit 0 write on register 1's blue value.
     */
    private SwitchView.CheckedChangeListener ghostBlueSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            int value = checked ? 0 : 1;
            registerList.get(1).setBlueReg((registerList.get(1).getBlueReg() & ~1) | value);
        }
    };

    /**
     * Sets or clears bit 14 of register 3's red value. The compensation level for the same channel
     * lives separately in register 2 and is changed through the selector.
     */
    private SwitchView.CheckedChangeListener colorCompRedSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            int value = checked ? 1 : 0;
            registerList.get(3).setRedReg((registerList.get(3).getRedReg() & ~0x4000) | (value << 14));
        }
    };

    /**
     * Same bit 14 write on register 3's green value.
     */
    private SwitchView.CheckedChangeListener colorCompGreenSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            int value = checked ? 1 : 0;
            registerList.get(3).setGreenReg((registerList.get(3).getGreenReg() & ~0x4000) | (value << 14));
        }
    };

    /**
     * Same bit 14 write on register 3's blue value.
     */
    private SwitchView.CheckedChangeListener colorCompBlueSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            int value = checked ? 1 : 0;
            registerList.get(3).setBlueReg((registerList.get(3).getBlueReg() & ~0x4000) | (value << 14));
        }
    };

    /**
     * One switch drives bit 3 of register 0 in all three channels at once. Loading reads only the
     * red value's bit 3 to set the switch.
     */
    private SwitchView.CheckedChangeListener couplingSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            int value = checked ? 1 : 0;
            // Bit 3 (mask 8, value shifted by 3) is written the same way to red, green and blue,
            // so the channels stay equal.
            registerList.get(0).setRedReg((registerList.get(0).getRedReg() & ~8) | (value << 3));
            registerList.get(0).setGreenReg((registerList.get(0).getGreenReg() & ~8) | (value << 3));
            registerList.get(0).setBlueReg((registerList.get(0).getBlueReg() & ~8) | (value << 3));
        }
    };

    /**
     * Sets or clears two flags together in every channel: bit 14 of register 0 and bit 7 (0x80) of
     * register 3. Loading reads only bit 14 of register 0's red value to set the switch.
     */
    private SwitchView.CheckedChangeListener badPointSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            int value = checked ? 1 : 0;
            registerList.get(0).setRedReg((registerList.get(0).getRedReg() & ~0x4000) | (value << 14));
            registerList.get(0).setGreenReg((registerList.get(0).getGreenReg() & ~0x4000) | (value << 14));
            registerList.get(0).setBlueReg((registerList.get(0).getBlueReg() & ~0x4000) | (value << 14));

            // The second flag sits in register 3, just above the first-line fields in bits 4 to 6.
            registerList.get(3).setRedReg((registerList.get(3).getRedReg() & ~0x80) | (value << 7));
            registerList.get(3).setGreenReg((registerList.get(3).getGreenReg() & ~0x80) | (value << 7));
            registerList.get(3).setBlueReg((registerList.get(3).getBlueReg() & ~0x80) | (value << 7));
        }
    };

    /**
     * Only toggles the mode row's visibility. refresh hides the row again after each load.
     */
    private SwitchView.CheckedChangeListener badPointEnhanceSwitchListener = new SwitchView.CheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(boolean checked)
        {
            if (initialized)
                return;

            if (checked)
                badPointEnhanceRow.setVisibility(View.VISIBLE);
            else
                badPointEnhanceRow.setVisibility(View.GONE);
        }
    };

    /**
     * Turns the slider position into a 9-bit current code and writes it to bits 1 to 9 (0x3fe) of
     * register 1's red value.
     */
    private SeekBar.OnSeekBarChangeListener currentRedSeekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (initialized)
                return;
            // The slider runs 0 to 18750, so the shifted progress spans 1250 to 20000, shown as
            // 12.50% to 200.00%.
            progress += 1250;
            int value = 0;
            // Above 5000 the coarse scale is used. Since 2368/18.5 is 128, the code is about
            // progress*128/10000; for example, 6000 gives 76.8, truncated to 76.
            if(progress>5000){
                value = (int)((progress/18.5)*2368/10000);
                // The clamp keeps the code within 8 bits near the top: progress 20000 gives about
                // 256, which becomes 255.
                value = value>255?255:value;
                // Adding 256 sets bit 8, which the shift turns into bit 9, the flag
                // loadGhostAndCurrentPanel uses to choose the coarse scale. In the example, 76
                // becomes 332.
                value += 256;
            }else{
                // At or below 5000 the fine scale is used, about progress*512/10000 since
                // 9472/18.5 is 512. Progress 3000 gives 153; 5000 reaches about 256 and is clamped
                // to 255, which is where the coarse branch takes over.
                value = (int)((progress/18.5)*9472/10000);
                value = value>255?255:value;
            }
            // Shifting by one puts the 8-bit code in bits 1 to 8 and the range flag in bit 9,
            // matching the mask. 332 becomes 664 (0x298), and the largest value 511 becomes 1022,
            // which fills 0x3fe exactly.
            value = value<<1;
            // The label shows the shifted progress, not the truncated code, so progress 6000 reads
            // 60.00%.
            currentRedValue.setText(String.format("%.2f",progress*1.0f/100)+"%");

            // Clearing only 0x3fe keeps the ghost polarity in bit 0 and the ghost level in bits 10
            // to 14.
            registerList.get(1).setRedReg((registerList.get(1).getRedReg() & ~0x3fe) | value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

    /**
     * Same mapping as the red listener, written to register 1's green value.
     */
    private SeekBar.OnSeekBarChangeListener currentGreenSeekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (initialized)
                return;

            progress += 1250;
            int value = 0;
            if(progress>5000){
                value = (int)((progress/18.5)*2368/10000);
                value = value>255?255:value;
                value += 256;
            }else{
                value = (int)((progress/18.5)*9472/10000);
                value = value>255?255:value;
            }
            value = value<<1;
            currentGreenValue.setText(String.format("%.2f",progress*1.0f/100)+"%");

            registerList.get(1).setGreenReg((registerList.get(1).getGreenReg() & ~0x3fe) | value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

    /**
     * Same mapping as the red listener, written to register 1's blue value.
     */
    private SeekBar.OnSeekBarChangeListener currentBlueSeekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (initialized)
                return;
            progress += 1250;
            int value = 0;
            if(progress>5000){
                value = (int)((progress/18.5)*2368/10000);
                value = value>255?255:value;
                value += 256;
            }else{
                value = (int)((progress/18.5)*9472/10000);
                value = value>255?255:value;
            }
            value = value<<1;
            currentBlueValue.setText(String.format("%.2f",progress*1.0f/100)+"%");

            registerList.get(1).setBlueReg((registerList.get(1).getBlueReg() & ~0x3fe) | value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

    /**
     * Decodes register 3 per channel: bits 4 and 5 give the first-line level, bit 6 the checkbox,
     * and bit 14 the compensation switch. It must run while initialized is set, because setChecked
     * fires the listeners above.
     */
    private void loadGhostAndCurrent()
    {
        // 第一亮线电平
        int redValue = (registerList.get(3).getRedReg() & 0x30) >> 4;
        // The stored 0 to 3 is shown as 1 to 4, and handleActivityResult subtracts one before
        // writing back. For example, field bits 0x20 decode to 2 and show as 3.
        redValue++;
        firstLineRedValue.setText(redValue + "");
        int redValue1 = (registerList.get(3).getRedReg() & 0x40) >> 6;
        if(redValue1==0){
            firstLineRedCheck.setChecked(false);
        }else{
            firstLineRedCheck.setChecked(true);
        }
        // Bit 14 here is only the compensation on/off flag; loadColorCompensationLevels reads its
        // level from register 2.
        int red4 = (registerList.get(3).getRedReg() & 0x4000) >> 14;
        if(red4==1){
            colorCompRedSwitch.setChecked(true);
        }else{
            colorCompRedSwitch.setChecked(false);
        }

        int greenValue = (registerList.get(3).getGreenReg() & 0x30) >> 4;
        greenValue++;
        firstLineGreenValue.setText(greenValue + "");
        int greenValue1 = (registerList.get(3).getGreenReg() & 0x40) >> 6;
        if(greenValue1==0){
            firstLineGreenCheck.setChecked(false);
        }else{
            firstLineGreenCheck.setChecked(true);
        }
        int green4 = (registerList.get(3).getGreenReg() & 0x4000) >> 14;
        if(green4==1){
            colorCompGreenSwitch.setChecked(true);
        }else{
            colorCompGreenSwitch.setChecked(false);
        }

        int blueValue = (registerList.get(3).getBlueReg() & 0x30) >> 4;
        blueValue++;
        firstLineBlueValue.setText(blueValue + "");
        int blueValue1 = (registerList.get(3).getBlueReg() & 0x40) >> 6;
        if(blueValue1==0){
            firstLineBlueCheck.setChecked(false);
        }else{
            firstLineBlueCheck.setChecked(true);
        }
        int blue4 = (registerList.get(3).getBlueReg() & 0x4000) >> 14;
        if(blue4==1){
            colorCompBlueSwitch.setChecked(true);
        }else{
            colorCompBlueSwitch.setChecked(false);
        }

    }

    /**
     * Decodes register 0's red value: coupling from bit 3, low-ash level from bits 6 and 7, and
     * the bad point flag from bit 14.
     */
    private void loadCouplingAndBadPoint()
    {
        // 灯珠耦合优化
        int couplingValue = (registerList.get(0).getRedReg() & 8) >> 3;
        if (couplingValue == 1)
            couplingSwitch.setChecked(true);
        else
            couplingSwitch.setChecked(false);

        // 低灰
        int lowAshValu = (registerList.get(0).getRedReg() & 0xc0) >> 6;
        // Bits 6 and 7 give 0 to 3, the range the selector for request code 3 offers; for example,
        // both bits set gives 3.
        lowAshValue.setText(lowAshValu + "");

        // 坏点
        int pointValue = (registerList.get(0).getRedReg() & 0x4000) >> 14;
        if (pointValue == 1)
            badPointSwitch.setChecked(true);
        else
            badPointSwitch.setChecked(false);

        registerList.get(0).getGreenReg();

        // The label is set again from register 0's blue value, so the blue channel's field is what
        // stays on screen.
        int blueLowAshValu = (registerList.get(0).getBlueReg() & 0xc0) >> 6;
        lowAshValue.setText(blueLowAshValu + "");

        registerList.get(0).getBlueReg();
    }

    /**
     * Decodes register 1 per channel. Bit 0 is the ghost polarity, shown inverted; bits 10 to 14
     * are the ghost level; bits 1 to 9 are the current code, turned back into slider progress and
     * a percent label.
     */
    private void loadGhostAndCurrentPanel()
    {
        // 下鬼影消除电平
        int redPolarity = (registerList.get(1).getRedReg() & 1);
        if (redPolarity == 0)
            ghostRedSwitch.setChecked(true);
        else
            ghostRedSwitch.setChecked(false);
        // 0x7c00 spans five bits, giving levels 0 to 31, the selector range for request codes 4 to
        // 6.
        int redGhost = (registerList.get(1).getRedReg() & 0x7c00) >> 10;
        ghostRedValue.setText(redGhost + "");


        int greenPolarity = (registerList.get(1).getGreenReg() & 1);
        if (greenPolarity == 0)
            ghostGreenSwitch.setChecked(true);
        else
            ghostGreenSwitch.setChecked(false);
        int greenGhost = (registerList.get(1).getGreenReg() & 0x7c00) >> 10;
        ghostGreenValue.setText(greenGhost + "");

        int bluePolarity = (registerList.get(1).getBlueReg() & 1);
        if (bluePolarity == 0)
            ghostBlueSwitch.setChecked(true);
        else
            ghostBlueSwitch.setChecked(false);
        int blueGhost = (registerList.get(1).getBlueReg() & 0x7c00) >> 10;
        ghostBlueValue.setText(blueGhost + "");

        // 电流调节
        int redRegu = (registerList.get(1).getRedReg() & 0x200) >> 9;
        if(redRegu==1){
            // Reverses the coarse scale: code times 78.125 (18.5/2368*10000). Code 76 gives
            // 5937.5, progress 4687 and label 59.38%, so a value written from 6000 reloads
            // slightly lower because the code was truncated.
            float currentRed = (registerList.get(1).getRedReg() & 0x1fe) >> 1;
            currentRed = (float)(currentRed*18.5)/2368*10000;
            int currentRedProgress = (int)currentRed - 1250;
            // Clamped at zero because small codes reverse to less than 1250; code 0 would give
            // -1250.
            currentRedProgress = currentRedProgress<0?0:currentRedProgress;
            // setProgress fires currentRedSeekListener, which returns early because refresh has
            // set initialized; the seek bar max must already be 18750.
            currentRedSeekBar.setProgress(currentRedProgress);
            currentRedValue.setText(String.format("%.2f",currentRed/100)+"%");
        }else{
            float currentRed = (registerList.get(1).getRedReg() & 0x1fe) >> 1;
            // Reverses the fine scale: code times about 19.53 (18.5/9472*10000). Code 153 gives
            // about 2988.3, progress 1738 and label 29.88%.
            currentRed = (float)(currentRed*18.5)/9472*10000;
            int currentRedProgress = (int)currentRed - 1250;
            currentRedProgress = currentRedProgress<0?0:currentRedProgress;
            currentRedSeekBar.setProgress(currentRedProgress);
            currentRedValue.setText(String.format("%.2f",currentRed/100)+"%");
        }

        // Green uses the same flag test and reverse scaling as red.
        int greenRegu = (registerList.get(1).getGreenReg() & 0x200) >> 9;
        if(greenRegu==1){
            float currentGreen = (registerList.get(1).getGreenReg() & 0x1fe) >> 1;
            currentGreen = (float)(currentGreen*18.5)/2368*10000;
            int currentGreenProgress = (int)currentGreen - 1250;
            currentGreenProgress = currentGreenProgress<0?0:currentGreenProgress;
            currentGreenSeekBar.setProgress(currentGreenProgress);
            currentGreenValue.setText(String.format("%.2f",currentGreen/100)+"%");
        }else{
            float currentGreen = (registerList.get(1).getGreenReg() & 0x1fe) >> 1;
            currentGreen = (float)(currentGreen*18.5)/9472*10000;
            int currentGreenProgress = (int)currentGreen - 1250;
            currentGreenProgress = currentGreenProgress<0?0:currentGreenProgress;
            currentGreenSeekBar.setProgress(currentGreenProgress);
            currentGreenValue.setText(String.format("%.2f",currentGreen/100)+"%");
        }

        // Blue uses the same flag test and reverse scaling as red.
        int blueRegu = (registerList.get(1).getBlueReg() & 0x200) >> 9;
        if(blueRegu==1){
            float currentBlue = (registerList.get(1).getBlueReg() & 0x1fe) >> 1;
            currentBlue = (float)(currentBlue*18.5)/2368*10000;
            int currentBlueProgress = (int)currentBlue - 1250;
            currentBlueProgress = currentBlueProgress<0?0:currentBlueProgress;
            currentBlueSeekBar.setProgress(currentBlueProgress);
            currentBlueValue.setText(String.format("%.2f",currentBlue/100)+"%");
        }else{
            float currentBlue = (registerList.get(1).getBlueReg() & 0x1fe) >> 1;
            currentBlue = (float)(currentBlue*18.5)/9472*10000;
            int currentBlueProgress = (int)currentBlue - 1250;
            currentBlueProgress = currentBlueProgress<0?0:currentBlueProgress;
            currentBlueSeekBar.setProgress(currentBlueProgress);
            currentBlueValue.setText(String.format("%.2f",currentBlue/100)+"%");
        }
    }

    /**
     * Register 2 bits 4 to 7 hold each compensation level inverted. The label shows 15 minus the
     * field, and handleActivityResult stores 15 minus the choice; for example, a field of 3 (0x30)
     * shows 12.
     */
    private void loadColorCompensationLevels()
    {
        // 低彩补偿
        int redComp = (registerList.get(2).getRedReg() & 0xf0) >> 4;
        colorCompRedValue.setText(15 - redComp + "");

        int greenComp = (registerList.get(2).getGreenReg() & 0xf0) >> 4;
        colorCompGreenValue.setText(15 - greenComp + "");

        int blueComp = (registerList.get(2).getBlueReg() & 0xf0) >> 4;
        colorCompBlueValue.setText(15 - blueComp + "");
    }


    /**
     * Reloads every view from registerList, then hides the bad point and enhance rows.
     */
    @Override
    protected void refresh()
    {
        // Set before any setChecked or setProgress call so the listeners skip writing back what is
        // only being displayed; cleared after loading so later user changes are written.
        initialized = true;
        // The max must be set before loadGhostAndCurrentPanel calls setProgress, or progress would
        // be clamped to the previous max. 18750 plus the 1250 offset reaches 20000, the top of the
        // scale.
        currentRedSeekBar.setMax(18750);
        currentGreenSeekBar.setMax(18750);
        currentBlueSeekBar.setMax(18750);
        loadCouplingAndBadPoint();
        loadGhostAndCurrentPanel();
        loadColorCompensationLevels();
        loadGhostAndCurrent();
        initialized = false;

        // Both rows start hidden after each refresh; only toggling the enhance switch shows its
        // row again.
        badPointRow.setVisibility(View.GONE);
        badPointEnhanceRow.setVisibility(View.GONE);
    }

    /**
     * Each selector row opens CommonSelectorActivity with a title, a back title and items from
     * fillSelectorItems built from a range and the number currently shown. The request code tells
     * handleActivityResult which field the choice belongs to.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.settings_parameter_chip_setting_first_line_level_red:{ // 第一亮线电平
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                // The range 1 to 4 matches the shown first-line level. parseInt needs the label to
                // hold a plain number, which refresh and handleActivityResult both write.
                fillSelectorItems(1, 4, Integer.parseInt(firstLineRedValue.getText().toString()), data);
                map.put("Data", data);
                // Request code 0 is the red first-line level; codes 1 and 2 below are green and
                // blue.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 0);
                break;
            }
            case R.id.settings_parameter_chip_setting_first_line_level_green:{ // 第一亮线电平
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                fillSelectorItems(1, 4, Integer.parseInt(firstLineGreenValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 1);
                break;
            }
            case R.id.settings_parameter_chip_setting_first_line_level_blue:{ // 第一亮线电平
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                fillSelectorItems(1, 4, Integer.parseInt(firstLineBlueValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 2);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_ash:{ // 低灰
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_setting_low_ash));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                // The range 0 to 3 fits the two low-ash bits; request code 3.
                fillSelectorItems(0, 3, Integer.parseInt(lowAshValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 3);
                break;
            }
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_red:{ // 下鬼影消除电平
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                // The range 0 to 31 fits the five ghost level bits; codes 4 to 6 cover red, green
                // and blue.
                fillSelectorItems(0, 31, Integer.parseInt(ghostRedValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 4);
                break;
            }
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_green:{ // 下鬼影消除电平
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(ghostGreenValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 5);
                break;
            }
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_blue:{ // 下鬼影消除电平
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(ghostBlueValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 6);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation_red:{ // 低彩补偿
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                // The range 0 to 15 is the shown compensation level, stored inverted; codes 7 to 9
                // cover red, green and blue.
                fillSelectorItems(0, 15, Integer.parseInt(colorCompRedValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 7);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation_green:{ // 低彩补偿
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                fillSelectorItems(0, 15, Integer.parseInt(colorCompGreenValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 8);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation_blue:{ // 低彩补偿
                Map<String, Object> map = new HashMap<>();
                map.put("Title",getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle",getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> data = new ArrayList<>();
                fillSelectorItems(0, 15, Integer.parseInt(colorCompBlueValue.getText().toString()), data);
                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class,
                        map, 9);
                break;
            }
        }
    }

    /**
     * Inflates and sets up the layout only once, keeping it in view. On later calls the cached
     * view is detached from its old parent first, because a View that already has a parent cannot
     * be added to another container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_icn2053_common, container, false);
            // Views must be bound before listeners are attached and before refresh reads the
            // registers into them.
            bindViews(view);
            bindListeners();
            // refresh runs after bindListeners, so its initialized guard is what stops the first
            // load from writing back into registerList.
            refresh();
        } else {
            ViewGroup viewParent = (ViewGroup) view.getParent();
            if (viewParent != null) {
                viewParent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Acts only on RESULT_OK; other result codes change nothing. For each request code it reads
     * the SelectorItemModel under "SelectedItem" and returns early if its name equals the shown
     * text. Otherwise it updates the label and writes the item's value into the matching bits.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 0:{
                        // The item's name becomes the label text, and its value is the number
                        // written to the register.
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(firstLineRedValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        firstLineRedValue.setText(item.getName());
                        // Shown levels 1 to 4 are stored as 0 to 3 in bits 4 and 5; choosing 3
                        // writes 2, which becomes 0x20 in the field.
                        value--;
                        registerList.get(3).setRedReg((registerList.get(3).getRedReg() & ~0x30) | (value << 4));
                        break;
                    }
                    case 1:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(firstLineGreenValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        firstLineGreenValue.setText(item.getName());
                        value--;
                        registerList.get(3).setGreenReg((registerList.get(3).getGreenReg() & ~0x30) | (value << 4));
                        break;
                    }
                    case 2:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(firstLineBlueValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        firstLineBlueValue.setText(item.getName());
                        value--;
                        registerList.get(3).setBlueReg((registerList.get(3).getBlueReg() & ~0x30) | (value << 4));
                        break;
                    }
                    case 3:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(lowAshValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        lowAshValue.setText(item.getName());
                        // The same low-ash value goes to bits 6 and 7 of all three channels of
                        // register 0; choice 2 becomes 0x80.
                        value = value << 6;
                        registerList.get(0).setRedReg((registerList.get(0).getRedReg() & ~0xc0) | value);
                        registerList.get(0).setGreenReg((registerList.get(0).getGreenReg() & ~0xc0) | value);
                        registerList.get(0).setBlueReg((registerList.get(0).getBlueReg() & ~0xc0) | value);
                        break;
                    }
                    case 4:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(ghostRedValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        ghostRedValue.setText(item.getName());
                        // The five-bit level goes into bits 10 to 14; choice 5 becomes 0x1400,
                        // leaving the polarity and current bits untouched.
                        value = value << 10;
                        registerList.get(1).setRedReg((registerList.get(1).getRedReg() & ~0x7c00) | value);
                        break;
                    }
                    case 5:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(ghostGreenValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        ghostGreenValue.setText(item.getName());
                        value = value << 10;
                        registerList.get(1).setGreenReg((registerList.get(1).getGreenReg() & ~0x7c00) | value);
                        break;
                    }
                    case 6:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(ghostBlueValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        ghostBlueValue.setText(item.getName());
                        value = value << 10;
                        registerList.get(1).setBlueReg((registerList.get(1).getBlueReg() & ~0x7c00) | value);
                        break;
                    }
                    case 7:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(colorCompRedValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        colorCompRedValue.setText(item.getName());
                        // Stored inverted: choice 12 gives 3, shifted to 0x30, which
                        // loadColorCompensationLevels shows back as 12.
                        value = 15-value;
                        value = value << 4;
                        registerList.get(2).setRedReg((registerList.get(2).getRedReg() & ~0xf0) | value);
                        break;
                    }
                    case 8:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(colorCompGreenValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        colorCompGreenValue.setText(item.getName());
                        value = 15-value;
                        value = value << 4;
                        registerList.get(2).setGreenReg((registerList.get(2).getGreenReg() & ~0xf0) | value);
                        break;
                    }
                    case 9:{
                        SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                        if (item.getName().equals(colorCompBlueValue.getText())){
                            return;
                        }
                        int value = item.getValue();
                        colorCompBlueValue.setText(item.getName());
                        value = 15-value;
                        value = value << 4;
                        registerList.get(2).setBlueReg((registerList.get(2).getBlueReg() & ~0xf0) | value);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks up each widget in the inflated layout. The row ids are the same ids onClick switches
     * on to pick a selector.
     */
    protected void bindViews(View view)
    {
        firstLineRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red);
        firstLineRedValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_tv);

        firstLineGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green);
        firstLineGreenValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_tv);

        firstLineBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue);
        firstLineBlueValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_tv);

        lowAshRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_ash);
        lowAshValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_ash_tv);

        firstLineRedCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_cb);
        firstLineGreenCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_cb);
        firstLineBlueCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_cb);

        ghostRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_red);
        ghostRedValue = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_red_tv);

        ghostGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_green);
        ghostGreenValue = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_green_tv);

        ghostBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_blue);
        ghostBlueValue = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_blue_tv);

        ghostRedSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_red_cb);
        ghostGreenSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_green_cb);
        ghostBlueSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_blue_cb);

        colorCompRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red);
        colorCompRedValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_tv);

        colorCompGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green);
        colorCompGreenValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_tv);

        colorCompBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue);
        colorCompBlueValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_tv);

        colorCompRedSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_cb);
        colorCompGreenSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_cb);
        colorCompBlueSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_cb);

        couplingSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_cb);
        gammaCurveText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_gamma_curve_correction);

        badPointSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_cb);
        badPointRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_bad_point);
        badPointText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_tv);

        badPointEnhanceSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_enhance_cb);
        badPointEnhanceRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_enhance);
        badPointMode1Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_enhance_mode1);
        badPointMode2Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_enhance_mode2);
        badPointMode3Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_enhance_mode3);
        badPointMode4Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_enhance_mode4);

        currentRedSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_sb);
        currentGreenSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_sb);
        currentBlueSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_sb);

        currentRedValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_tv);
        currentGreenValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_tv);
        currentBlueValue = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_tv);
    }

    /**
     * Selector rows use this fragment as their click listener. Each switch, checkbox and seek bar
     * gets its own listener field, which writes to registerList once initialized is false.
     */
    protected void bindListeners()
    {
        firstLineRedRow.setOnClickListener(this);
        firstLineGreenRow.setOnClickListener(this);
        firstLineBlueRow.setOnClickListener(this);
        lowAshRow.setOnClickListener(this);

        ghostRedRow.setOnClickListener(this);
        ghostGreenRow.setOnClickListener(this);
        ghostBlueRow.setOnClickListener(this);

        ghostRedSwitch.setOnCheckedChangeListener(ghostRedSwitchListener);
        ghostGreenSwitch.setOnCheckedChangeListener(ghostGreenSwitchListener);
        ghostBlueSwitch.setOnCheckedChangeListener(ghostBlueSwitchListener);
        colorCompRedSwitch.setOnCheckedChangeListener(colorCompRedSwitchListener);
        colorCompGreenSwitch.setOnCheckedChangeListener(colorCompGreenSwitchListener);
        colorCompBlueSwitch.setOnCheckedChangeListener(colorCompBlueSwitchListener);

        colorCompRedRow.setOnClickListener(this);
        colorCompGreenRow.setOnClickListener(this);
        colorCompBlueRow.setOnClickListener(this);

        couplingSwitch.setOnCheckedChangeListener(couplingSwitchListener);
        gammaCurveText.setOnClickListener(this);

        badPointSwitch.setOnCheckedChangeListener(badPointSwitchListener);
        badPointText.setOnClickListener(this);

        badPointEnhanceSwitch.setOnCheckedChangeListener(badPointEnhanceSwitchListener);
        badPointMode1Text.setOnClickListener(this);
        badPointMode2Text.setOnClickListener(this);
        badPointMode3Text.setOnClickListener(this);
        badPointMode4Text.setOnClickListener(this);

        // These are attached before refresh sets max and progress, and their guard skips those
        // calls.
        currentRedSeekBar.setOnSeekBarChangeListener(currentRedSeekListener);
        currentGreenSeekBar.setOnSeekBarChangeListener(currentGreenSeekListener);
        currentBlueSeekBar.setOnSeekBarChangeListener(currentBlueSeekListener);

        firstLineRedCheck.setOnCheckedChangeListener(firstLineRedCheckListener);
        firstLineGreenCheck.setOnCheckedChangeListener(firstLineGreenCheckListener);
        firstLineBlueCheck.setOnCheckedChangeListener(firstLineBlueCheckListener);
    }
}
