/*
 * Edits and sends the receive-card display parameters of one device. bindDeviceParams copies the
 * shared deviceModel and its module into the form. Each row opens a picker screen, and the
 * picker's result comes back through onActivityResult, which writes it into deviceModel and
 * rebuilds the option lists and previews that depend on it. Gray level, refresh multiple and
 * refresh rate form a chain: each option list is limited by the value before it, so changes are
 * applied in that order. The suppressListeners flag is raised around updates made by code, so seek
 * bars, pickers and text watchers do not write those values back into the model. The form also
 * sends parameters through SendActivity, reads them back from the card, imports and exports them
 * as JSON files, shares them over HTTP, and turns a smart-scan result into a new module before
 * sending it.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.GammaTableUtils;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.CommonParameterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.DeviceParamModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.model.UISmartStepModel;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipDP3264Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipFM6047Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipFM6126Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipFM6127Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipICN2038SActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipICN2053Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipICN2055Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipICN2065Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipICN2153Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipICN2163Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16017SActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16169SActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16207SActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16237DSActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16259Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16369Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16380Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16389Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSUM2017TDActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSUM2035Activity;
import com.fk189.fkplayer.view.activity.decodeChip.DeviceParameterDecodeChipDP32020Activity;
import com.fk189.fkplayer.view.activity.decodeChip.DeviceParameterDecodeChipICN2018Activity;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.EditDialog;
import com.fk189.fkplayer.view.dialog.ModuleInfoDialog;
import com.fk189.fkplayer.view.dialog.ShareParameterDialog;
import com.fk189.fkplayer.view.dialog.SmartScanInfoDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.numberPicker.ActionEnum;
import com.fk189.fkplayer.view.user.numberPicker.NumberPicker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.led.config.ChipConfig;
import app.commu.core.CommuController;
import app.database.BitTableDao;
import app.database.ChipDao2;
import app.database.DatabaseManager;
import gamma.GammaChangeListener;
import app.net.HttpClientManager;
import app.net.Logger;
import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.commu.task.ClockTable;
import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceParameterReceiveCardActivity extends DeviceParameterBaseActivity implements View.OnClickListener, DeviceParameterDataOutputExchangeFragment.ExchangeCloseListener {

    /**
     * Inclusive bounds of the blanking-time popup. initBlankingPicker adds one item per integer
     * from 5 to 300, which is 296 entries, and the title of the chosen item is parsed back as the
     * blanking value.
     */
    private static int blankingTimeMin = 5;
    private static int blankingTimeMax = 300;

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;

    private TextView deviceNameText;
    private TextView deviceInfoText;

    private LinearLayout paramLayout;

    /**
     * Holds a module count, not pixels. Its watcher multiplies the count by the module unit width
     * and writes the pixel width into displayWidthDot and deviceModel.
     */
    private EditText displayWidthEdit;
    /**
     * Pixel width label. refreshMaxSize parses this text as an int, so it must always hold digits;
     * it shows "0" when the count field is empty.
     */
    private TextView displayWidthDot;

    /**
     * Module count for the height, handled the same way as the width field but with the unit
     * height.
     */
    private EditText displayHeightEdit;
    private TextView displayHeightDot;

    /**
     * Shows "maxWidth * maxHeight" from refreshMaxSize. The text turns orange when the current
     * pixel width exceeds maxWidth.
     */
    private TextView displayMaxSize;

    private LinearLayout moduleCommonLayout;
    private TextView moduleCommonText;
    private ImageView infoIcon;

    private LinearLayout hubLayout;
    private TextView hubText;

    private LinearLayout boxDirectionLayout;
    private TextView boxDirectionText;

    private LinearLayout outputModeLayout;
    private TextView outputModeText;

    private LinearLayout outputGroupLayout;
    private TextView outputGroupText;

    /**
     * Opens the output exchange fragment. refreshOutputExchangeStyle colors it to show whether the
     * stored exchange sequence passes the device check.
     */
    private TextView dataExchangeText;

    private LinearLayout grayLevelLayout;
    private TextView grayLevelText;

    private LinearLayout oeLayout;
    private TextView oeText;

    private LinearLayout dataLayout;
    private TextView dataText;

    private LinearLayout advancedLayout;
    private SwitchView advancedSwitch;

    private LinearLayout refreshRateLayout;
    private TextView refreshRateText;

    private LinearLayout refreshMultipleLayout;
    private TextView refreshMultipleText;

    private LinearLayout clockFreqLayout;
    /**
     * Label of the clock frequency row. It shows the clock_freq string resource indexed by the
     * clock frequency stored in deviceModel.
     */
    private TextView rowPortText;

    private LinearLayout brightnessLayout;
    private TextView brightnessText;

    private LinearLayout blankingTimeLayout;
    private TextView blankingTimeText;
    /**
     * Shows the blanking time multiplied by 0.08 with two decimals, so 25 gives "2.00".
     */
    private TextView blankingTimeRemoveText;

    private LinearLayout gclkLayout;
    private TextView gclkText;

    private LinearLayout lineChangeTimeLayout;
    private TextView lineChangeTimeText;

    /**
     * Preview labels filled by refreshCalcPreview: a percentage from calcBrightnessEfficiency and
     * a time in ns from calcRowTime.
     */
    private TextView brightnessEfficiencyText;
    private TextView minOeText;

    private LinearLayout displayModeLayout;
    private TextView displayModeText;

    /**
     * Gamma pair: the seek bar progress is the gamma value minus 1, so progress 99 shows 100 in
     * the picker.
     */
    private SeekBar gammaSeekBar;
    private NumberPicker gammaPicker;
    private LinearLayout gammaLayout;

    private LinearLayout gammaTableLayout;

    private LinearLayout gammaModeLayout;
    private TextView gammaModeText;
    private LinearLayout gammaModeViewLayout;

    private LinearLayout gammaTabLayout;
    private TextView gammaTabText;
    private LinearLayout gammaTabViewLayout;

    /**
     * Red pair: progress is the correction minus 50, so progress 50 stands for 100. The green and
     * blue pairs below use the same offset.
     */
    private SeekBar redSeekBar;
    private NumberPicker redPicker;
    private LinearLayout redLayout;

    private SeekBar greenSeekBar;
    private NumberPicker greenPicker;
    private LinearLayout greenLayout;

    private SeekBar blueSeekBar;
    private NumberPicker bluePicker;
    private LinearLayout blueLayout;

    private LinearLayout sendLayout;

    private TextView wifiSsidText;

    private TextView loadText;
    private TextView importText;
    private TextView exportText;
    private TextView shareText;
    private TextView smartScanAddText;
    private TextView chipSettingText;
    private TextView decodeChipSettingText;

    /**
     * Request codes tell onActivityResult which launched screen a result came from, so each must
     * be distinct within this activity.
     */
    private static final int REQUEST_DEVICE_PARAMETER_MODULE = 2;
    private static final int REQUEST_HUB = 3;
    private static final int REQUEST_OE = 4;
    private static final int REQUEST_DATA = 5;
    private static final int REQUEST_REFRESH_RATE = 6;
    private static final int REQUEST_REFRESH_MULTIPLE = 7;
    private static final int REQUEST_CLOCK_FREQ = 8;
    private static final int REQUEST_BRIGHTNESS_LEVEL = 9;
    private static final int REQUEST_DISPLAY_MODE = 10;
    private static final int REQUEST_GRAY_LEVEL = 11;
    private static final int REQUEST_GAMMA_TAB = 12;
    private static final int REQUEST_CHIP_SETTINGS = 15;
    private static final int REQUEST_GCLK_FREQ = 16;
    private static final int REQUEST_LINECHANGE_TIME = 17;
    private static final int REQUEST_BOX_DIRECTION = 18;
    private static final int REQUEST_OUTPUT_MODE = 19;
    private static final int REQUEST_OUTPUT_COUNT = 20;
    private static final int REQUEST_SMART_SCAN = 21;
    private static final int REQUEST_LOAD = 22;
    private static final int REQUEST_DECODE_CHIP_SETTINGS = 24;
    private static final int REQUEST_GAMMA_MODE = 25;
    private static final int REQUEST_GAMMA_TAB_ITEM = 26;

    /**
     * Codes for the system document pickers used by import and export.
     */
    private static final int REQUEST_IMPORT = 10000;
    private static final int REQUEST_EXPORT = 10001;

    /**
     * Snapshot of selected values taken by cacheOriginalParams. onSaveInstanceState and onCreate
     * carry the integer snapshots across activity recreation.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;
    private int originalGrayLevel = 0;
    private int originalGammaCorrection = 100;
    private int originalRedCorrection = 100;
    private int originalBlueCorrection = 100;
    private int originalGreenCorrection = 100;
    /**
     * Last gamma table text. It is set when the gray level changes, when the gamma table screen
     * returns, and by cacheOriginalParams.
     */
    private String gammaTable = "";
    /**
     * Blanking popup built once by initScreen and reused on every tap of the blanking row.
     */
    private TitlePopup blankingPicker = null;
    /**
     * While true, the seek bar, picker and text-watcher callbacks return at once. Values set by
     * code are then not written back into deviceModel, and the clamping inside the text watchers
     * does not re-enter itself.
     */
    private boolean suppressListeners = false;

    /**
     * Result of the smart scan wizard, kept from the REQUEST_SMART_SCAN result until the naming
     * dialog is confirmed. smartScanListener clears it after building the module.
     */
    private UISmartStepModel smartStepModel = null;

    /**
     * Option lists are kept as fields because the same list instance is handed to the selector
     * screen as "Data", and currentGrayLevelName searches grayLevelItems afterwards.
     */
    private ArrayList grayLevelItems = new ArrayList();
    private ArrayList refreshMultipleItems = new ArrayList();

    private ArrayList refreshRateItems = new ArrayList();

    /**
     * At most one smart scan dialog is kept. showSmartScanDialog dismisses the previous one before
     * creating another.
     */
    private SmartScanInfoDialog smartScanDialog = null;

    /**
     * JSON built in the export file-name dialog. It is held until the document picker returns
     * under REQUEST_EXPORT, where it is written to the chosen file.
     */
    private String exportContent = "";
    /**
     * Runs when the user confirms a name for a smart-scanned module. It builds the module from
     * smartStepModel, gives it a fresh ID and encodes its chip registers. It then stores
     * parameters into the module from a copy of the device, switches the device to the module,
     * rebuilds the dependent option lists, rebinds the form and sends the result to the card.
     */
    SmartScanInfoDialog.SmartScanConfirmListener smartScanListener = new SmartScanInfoDialog.SmartScanConfirmListener() {
        @Override
        public void onSmartScanConfirmed(String shortName, String fid) {
            // The shortName from the dialog gets a "△" prefix. The export file name later turns
            // this mark into "U_".
            final String moduleName = "△" + shortName;
            ModuleModel module = buildModuleFromSmartStep(smartStepModel, moduleName);
            // A random UUID with its hyphens removed gives a 32-character hexadecimal module ID.
            module.setModuleID(UUID.randomUUID().toString().replace("-", ""));
            module.setFactoryID(fid);
            module.setOrderNo(9999);
            module.setCanDeleteFlag(true);
            ModuleEditor moduleHelper = new ModuleEditor(getApplicationContext(), module);
            moduleHelper.loadChips();
            // Chip.create can return null for an IC type it does not know; the register string is
            // then left unset.
            final Chip modChip = Chip.create(getApplicationContext(), module.getICTypeID());
            if (modChip != null) {
                modChip.applyDefaults(deviceModel);
                modChip.onModuleAttached(deviceModel, moduleHelper.getModule());
                module.setICParams(modChip.encodeRegistersToString());
            }

            // Applies the chip option derived from the device's current clock frequency to the new
            // module.
            moduleHelper.applyChipOption(deviceModel.getClockFreq());

            // Parameters are saved into the module from a copy of the device. In the copy, output
            // direction, mode and exchange are reset and the output count is set to 1, so the
            // output settings of the live deviceModel are left as they are.
            DeviceModel tmpDeviceModel = device.copyDeviceModel();
            tmpDeviceModel.setOutputDirection(0);
            tmpDeviceModel.setOutputMode(0);
            tmpDeviceModel.setOutputCount(1);
            tmpDeviceModel.setOutputExchange("");
            Device tmpDevice = new Device(device.getContext(), tmpDeviceModel);
            tmpDevice.updateOutputExchange(true);
            tmpDevice.saveParamsTo(moduleHelper);
            moduleHelper.deleteModule(false);
            // Clearing the cached chip models drops any chip settings edited for the previous
            // module.
            icChipModel = null;
            decodeChipModel = null;

            // Polarity follows the flags buildModuleFromSmartStep set: flag1 comes from OEPolarity
            // == 1 and the enabled flag from DataPolarity == 1.
            deviceModel.setOEPolarity(moduleHelper.isFlag1());
            deviceModel.setDataPolarity(moduleHelper.isEnabled());
            deviceModel.setModuleID(module.getModuleID());

            device.loadParamsFrom(moduleHelper);
            device.saveModule(module);
            // Order matters here. The refresh-multiple limit depends on the gray level through
            // calcBaseGrayCount, and the refresh-rate list depends on the resulting multiple.
            refreshGrayLevelItems(calcGrayLevelLimit());
            refreshRefreshMultipleItems(calcRefreshMultipleLimit());
            refreshRefreshRateItems(calcRefreshMultiple());

            reloadParams();

            // Cleared so a later confirmation cannot reuse stale wizard data.
            smartStepModel = null;
            sendParamsToDevice();
        }
    };

    /**
     * Shows or hides the advanced rows and stores the choice in deviceModel, from which
     * initAdvancedView restores it next time.
     */
    private SwitchView.CheckedChangeListener advancedSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (isChecked) {
                advancedLayout.setVisibility(View.VISIBLE);
            }
            else {
                advancedLayout.setVisibility(View.GONE);
            }
            deviceModel.setAdvancedSetView(isChecked);
        }
    };

    /**
     * Seek bar side of the gamma pair; each move updates the picker and the model.
     */
    private SeekBar.OnSeekBarChangeListener gammaSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (suppressListeners)
                return;

            // Gamma is progress + 1, so progress 0 gives 1 and progress 99 gives 100. The model is
            // written only when that differs from the stored value.
            gammaPicker.setValue(progress + 1);
            if ((progress + 1) != deviceModel.getGammaCorrection())
                deviceModel.setGammaCorrection((int) (progress + 1));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Picker side of the gamma pair. The inverse mapping sets progress to value − 1, so 220 gives
     * progress 219.
     */
    private GammaChangeListener gammaPickerListener = new GammaChangeListener() {
        @Override
        public void onValueChanged(int value, ActionEnum actionEnum) {
            if (suppressListeners)
                return;

            gammaSeekBar.setProgress(value - 1);
            if ((value != deviceModel.getGammaCorrection()))
                deviceModel.setGammaCorrection((int) (value));
        }
    };

    /**
     * Red seek bar: correction = progress + 50, so progress 0 gives 50 and progress 50 gives 100.
     * The picker follows, and the model is written only on a change.
     */
    private SeekBar.OnSeekBarChangeListener redSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (suppressListeners)
                return;

            redPicker.setValue(progress + 50);
            if ((progress + 50) != deviceModel.getRedCorrection())
                deviceModel.setRedCorrection((byte) (progress + 50));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Red picker: sets progress to value − 50, the inverse of redSeekListener.
     */
    private GammaChangeListener redPickerListener = new GammaChangeListener() {
        @Override
        public void onValueChanged(int value, ActionEnum actionEnum) {
            if (suppressListeners)
                return;

            redSeekBar.setProgress(value - 50);
            if ((value != deviceModel.getRedCorrection()))
                deviceModel.setRedCorrection((byte) (value));
        }
    };

    /**
     * Green seek bar, with the same +50 mapping as red.
     */
    private SeekBar.OnSeekBarChangeListener greenSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (suppressListeners)
                return;

            greenPicker.setValue(progress + 50);
            if ((progress + 50) != deviceModel.getGreenCorrection())
                deviceModel.setGreenCorrection((byte) (progress + 50));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Green picker, with the inverse −50 mapping.
     */
    private GammaChangeListener greenPickerListener = new GammaChangeListener() {
        @Override
        public void onValueChanged(int value, ActionEnum actionEnum) {
            if (suppressListeners)
                return;

            greenSeekBar.setProgress(value - 50);
            if ((value != deviceModel.getGreenCorrection()))
                deviceModel.setGreenCorrection((byte) (value));
        }
    };

    /**
     * Blue seek bar, with the same +50 mapping as red.
     */
    private SeekBar.OnSeekBarChangeListener blueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (suppressListeners)
                return;

            bluePicker.setValue(progress + 50);
            if ((progress + 50) != deviceModel.getBlueCorrection())
                deviceModel.setBlueCorrection((byte) (progress + 50));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Blue picker, with the inverse −50 mapping.
     */
    private GammaChangeListener bluePickerListener = new GammaChangeListener() {
        @Override
        public void onValueChanged(int value, ActionEnum actionEnum) {
            if (suppressListeners)
                return;

            blueSeekBar.setProgress(value - 50);
            if ((value != deviceModel.getBlueCorrection()))
                deviceModel.setBlueCorrection((byte) (value));
        }
    };

    /**
     * Rebinds every view from deviceModel with suppressListeners raised. The setText and
     * setProgress calls inside bindDeviceParams then do not trigger the watchers that would write
     * back into the model.
     */
    final void reloadParams() {
        suppressListeners = true;
        bindDeviceParams();
        suppressListeners = false;
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there
     * even when a background task posts the message. Message 101 opens step 1 of the smart scan
     * wizard with the card ID and device model. Message 1 shows an upload success dialog, and any
     * other value shows the upload failure dialog.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 101:
                {
                    Map<String, Object> mapData = new HashMap<>();
                    mapData.put("CardId", cardModel.getCardID());
                    mapData.put("DeviceModel", deviceModel);
                    ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterSmartScanStep1Activity.class, mapData, REQUEST_SMART_SCAN);
                    break;
                }

                case 1:
                {
                    showMessageDialog2(getString(R.string.message_dialog_upload_success));
                    return;
                }
                default:
                {
                    showMessageDialog2(getString(R.string.message_dialog_upload_failure));
                    return;
                }
            }
        }
    };

    /**
     * Background task that ends a smart scan. It waits for the communication driver to be free,
     * then initializes CommuController with a command code and deviceModel. It passes the recover
     * flag as the cancel request and resets the controller state. Its result is always null.
     */
    private class SyncDeviceTask extends AsyncTask<Integer, Integer, Integer>
    {
        private boolean recover;

        public SyncDeviceTask(boolean isRecover)
        {
            recover = isRecover;
        }

        @Override
        protected void onPreExecute()
        {
        }

        protected Integer runTask(Integer... params)
        {
            Integer result = null;

            // Wait to ensure that the background is not occupied
            int waitCount = 5000;
            // Elapsed milliseconds. The loop adds waitInterval per sleep and stops at waitCount,
            // so it waits at most 50 × 100 ms = 5 s.
            int waitPass = 0;
            int waitInterval = 100;
            // The loop ends when the driver is free or when the limit is reached. In the second
            // case the task carries on while the driver is still busy.
            while (CommuController.getInstance().isDriverBusy())
            {
                try
                {
                    // An interrupted sleep is swallowed and still counted as a full interval.
                    Thread.sleep(100);
                }
                catch (Exception ignored)
                {

                }
                waitPass += waitInterval;
                if (waitPass >= waitCount)
                    break;
            }

            CommuController.getInstance().initialize(DeviceParameterReceiveCardActivity.this, 131105, deviceModel, null);
            // The recover value chosen when the wizard closed sets the cancel-request flag before
            // the state reset.
            CommuController.getInstance().setCancelRequested(recover);
            CommuController.getInstance().resetState();

            return result;
        }

        /**
         * Empty hook; onPostExecute passes the null result here.
         */
        protected void onTaskResult(Integer integer)
        {
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            onTaskResult(integer);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        /**
         * All work runs off the main thread through runTask.
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            return runTask(integers);
        }
    }

    /**
     * Background task that starts a smart scan. It waits up to 5 s for the driver, as
     * SyncDeviceTask does, then initializes CommuController with a start command code and
     * deviceModel and resets it. Finally it posts message 101 so that uiHandler opens the wizard
     * on the main thread.
     */
    private class SmartScanStartTask extends AsyncTask<Integer, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
        }

        protected Integer runTask(Integer... params)
        {
            Integer result = null;

            // Wait to ensure that the background is not occupied
            int waitCount = 5000;
            int waitPass = 0;
            int waitInterval = 100;
            while (CommuController.getInstance().isDriverBusy())
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception ignored)
                {

                }
                waitPass += waitInterval;
                if (waitPass >= waitCount)
                    break;
            }

            // Differs from SyncDeviceTask in the command code and in not setting a cancel request.
            CommuController.getInstance().initialize(DeviceParameterReceiveCardActivity.this, 131104, deviceModel, null);
            CommuController.getInstance().resetState();

            // Message.obtain takes a message from the shared pool instead of allocating one.
            Message resultMessage = Message.obtain();
            resultMessage.what = 101;
            uiHandler.sendMessage(resultMessage);

            return result;
        }

        protected void onTaskResult(Integer integer)
        {
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            onTaskResult(integer);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            return runTask(integers);
        }
    }

    /**
     * Shows a plain confirm dialog that carries only the message text.
     */
    private void showMessageDialog2(String message)
    {
        ActivityUtils.showConfirmDialog(getSupportFragmentManager(), message);
    }

    /**
     * Builds the module info dialog. Color type 1 is shown as single, 2 as double, and any other
     * value as three colors. Data and OE polarity come from deviceModel rather than the module,
     * with the same true-to-label mapping as bindDeviceParams. Size is "unitWidth*unitHeight", the
     * chip name comes from a Chip built for the module's IC type, the decode chip name from
     * getDecodeChipName, and the line count from the ModuleEditor.
     */
    private void showModuleInfo()
    {
        ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
        ModuleEditor moduleHelper = new ModuleEditor(moduleModel);

        String color = "";
        if (moduleModel.getColorType() == 1)
            color = getString(R.string.settings_parameter_color_single);
        else if (moduleModel.getColorType() == 2)
            color = getString(R.string.settings_parameter_color_double);
        else
            color = getString(R.string.settings_parameter_color_three);
        String polarity = "";
        if (deviceModel.getDataPolarity() == true)
            polarity = getString(R.string.settings_parameter_polarity_item0);
        else
            polarity = getString(R.string.settings_parameter_polarity_item1);
        String oeEfficiency = "";
        if (deviceModel.getOEPolarity() == true)
            oeEfficiency = getString(R.string.settings_parameter_efficiency_item1);
        else
            oeEfficiency = getString(R.string.settings_parameter_efficiency_item0);
        String size = moduleModel.getUnitWidth() + "*" + moduleModel.getUnitHeight();
        int moduleICType = moduleModel.getICTypeID();
        Chip chip = new Chip(this, moduleICType);
        String modType = chip.getModel().getName();
        String dProType = getDecodeChipName(moduleModel.getDecodeIcType());
        String line = moduleHelper.getLineCount() + "";
        String scanType = moduleModel.getScanType() + "";

        ModuleInfoDialog.newInstance(color, size, scanType, polarity, oeEfficiency, modType, line, dProType)
                .setShowPosition(0)
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Shows the parameter area and sets both the advanced switch and the advanced rows from the
     * saved advanced-view flag. The gamma picker is switched to percent display here, once.
     */
    private void initAdvancedView()
    {
        paramLayout.setVisibility(View.VISIBLE);
        advancedSwitch.setChecked(false);
        gammaPicker.setDisplayPercent(true);
        if (deviceModel.getAdvancedSetView())
        {
            advancedSwitch.setChecked(true);
            advancedLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            advancedSwitch.setChecked(false);
            advancedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current Wi-Fi SSID, or hides the label when getCurrentSsid returns an empty
     * string. onResume calls it so the label follows network changes made while the activity was
     * in the background.
     */
    private void refreshTipText()
    {
        String ssid = NetworkUtils.getCurrentSsid(this);
        if (ssid.equals(""))
        {
            wifiSsidText.setVisibility(View.GONE);
        }
        else
        {
            wifiSsidText.setVisibility(View.VISIBLE);
            wifiSsidText.setText(ssid);
        }
    }

    /**
     * Starts the scan on a background task. The wizard opens only after message 101 reaches
     * uiHandler.
     */
    private void startSmartScan()
    {
        SmartScanStartTask smartScanStartTask = new SmartScanStartTask();
        smartScanStartTask.execute();
    }
    /**
     * Ends the scan on a background task; recover is passed through to the controller as its
     * cancel request.
     */
    private void endSmartScan(boolean recover)
    {
        Logger.logDebug("=====================smartScanEnd:" + recover);
        SyncDeviceTask syncDeviceTask = new SyncDeviceTask(recover);
        syncDeviceTask.execute();
    }

    /**
     * Checks the size fields before saving or sending, in this order: width count present and
     * non-zero, height count present and non-zero, each pixel size at most 10000, total dots
     * within the card limit, and finally the output mode check. On the first failure it focuses
     * the field (for field errors), shows a message and returns false. For example, 8 modules of
     * 64 across and 4 of 32 down give 512 × 128 = 65536 dots for the card check.
     */
    private boolean validateSize()
    {
        String strW = displayWidthEdit.getText().toString();
        if (strW.isEmpty())
        {
            // Together these four calls move focus and the cursor to the field from code,
            // including in touch mode.
            displayWidthEdit.setFocusable(true);
            displayWidthEdit.setFocusableInTouchMode(true);
            displayWidthEdit.requestFocus();
            displayWidthEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_width_null));
            return false;
        }

        int cabinetWC = Integer.parseInt(strW.trim());
        if (cabinetWC == 0)
        {
            displayWidthEdit.setFocusable(true);
            displayWidthEdit.setFocusableInTouchMode(true);
            displayWidthEdit.requestFocus();
            displayWidthEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_width_integral));
            return false;
        }

        String strH = displayHeightEdit.getText().toString();
        if (strH.isEmpty())
        {
            displayHeightEdit.setFocusable(true);
            displayHeightEdit.setFocusableInTouchMode(true);
            displayHeightEdit.requestFocus();
            displayHeightEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_height_null));
            return false;
        }

        int cabinetHC = Integer.parseInt(strH);
        if (cabinetHC == 0)
        {
            displayHeightEdit.setFocusable(true);
            displayHeightEdit.setFocusableInTouchMode(true);
            displayHeightEdit.requestFocus();
            displayHeightEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_height_integral));
            return false;
        }

        // The module unit size turns the module counts into pixels.
        ModuleModel moduleModel = device.loadModule(device.getDeviceModel().getModuleID());

        int cabinetW = moduleModel.getUnitWidth();
        int cabinetH = moduleModel.getUnitHeight();

        int displayWidth = cabinetWC * cabinetW;
        int displayHeight = cabinetHC * cabinetH;

        // A fresh card lookup for the total-dot limit. This local variable shadows the cardModel
        // field.
        CardInfo cardInfo = new CardInfo(this, deviceModel.getCardID());
        CardModel cardModel = cardInfo.getCard();

        if (displayWidth > 10000)
        {
            displayWidthEdit.setFocusable(true);
            displayWidthEdit.setFocusableInTouchMode(true);
            displayWidthEdit.requestFocus();
            displayWidthEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), String.format(Locale.US, getString(R.string.message_device_width_max), 10000));
            return false;
        }

        if (displayHeight > 10000)
        {
            displayHeightEdit.setFocusable(true);
            displayHeightEdit.setFocusableInTouchMode(true);
            displayHeightEdit.requestFocus();
            displayHeightEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), String.format(Locale.US, getString(R.string.message_device_height_max), 10000));
            return false;
        }

        // Both sides are at most 10000, so the product stays below 10^8 and fits in an int.
        if (displayWidth * displayHeight > cardModel.getSingleMaxTotalDot())
        {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), String.format(Locale.US, getString(R.string.message_device_single_total_max), cardModel.getSingleMaxTotalDot()));
            return false;
        }

        // Uses the width and height in deviceModel, which the text watchers keep equal to count ×
        // unit size. Codes 2 and 3 are the same failure codes that the output-mode and
        // output-count handlers report with box-width and box-height messages.
        int ret = device.checkOutputMode(deviceModel.getWidth(), deviceModel.getHeight(), deviceModel.getOutputMode(), moduleModel);
        if (ret == 2)
        {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.device_parameter_outputmode_message1));
            return false;
        }
        if (ret == 3)
        {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.device_parameter_outputmode_message2));
            return false;
        }

        return true;
    }

    /**
     * Stores "<version>.bin" as the FPGA file name, taking the version from the module's IC type;
     * version 3 gives "3.bin". It is called before every send and export so the name follows the
     * current module.
     */
    private void updateFpgaFile(DeviceModel deviceModel)
    {
        ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
        int version = Chip.getVersion(this, moduleModel.getICTypeID());
        deviceModel.setFpgaFile(String.format("%d.bin", version));
    }

    /**
     * Opens the settings screen for the module's IC type with ModuleID and DeviceID extras, all
     * under REQUEST_CHIP_SETTINGS, whose result stores the returned chip model. Two of the screens
     * also receive the clock frequency and a title. One screen serves two IC types, with a
     * different title for each. A missing module, or a type with no case, opens nothing.
     */
    private void openChipSettings()
    {
        ModuleEditor moduleHelper = new ModuleEditor(this, deviceModel.getModuleID());
        if (moduleHelper.getModule() == null)
            return;

        moduleHelper.getIcChip();
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("ModuleID", deviceModel.getModuleID());
        mapData.put("DeviceID", deviceModel.getDeviceID());

        // Each case pairs an IC type code with its settings screen. updateChipSettingVisibility
        // shows the button for any non-zero type, and a non-zero type without a case here opens no
        // screen.
        int icType = moduleHelper.getModule().getICTypeID();
        switch (icType)
        {
            case 327682:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipDP3264Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 65538:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipICN2038SActivity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 65539:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipICN2053Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 65540:
                // This screen also receives the current clock frequency and a fixed title.
                mapData.put("ClockFreq", deviceModel.getClockFreq());
                mapData.put("title", "ICN2065");
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipICN2065Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 65541:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipICN2163Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 65542:
                mapData.put("ClockFreq", deviceModel.getClockFreq());
                mapData.put("title", "ICN2055");
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipICN2055Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 65543:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipICN2153Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 131073:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16207SActivity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 131074:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16237DSActivity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 131075:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16017SActivity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            // This type and 131081 open the same screen; only the title extra differs.
            case 131076:
                mapData.put("title", "SM16159");
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16169SActivity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 131077:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16259Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 131078:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16389Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 131079:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16380Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 131080:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16369Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 131081:
                mapData.put("title", "SM16169S");
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSM16169SActivity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 196609:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipFM6126Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 196610:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipFM6047Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 196611:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipFM6127Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 262145:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSUM2017TDActivity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            case 262146:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterChipSUM2035Activity.class, mapData, REQUEST_CHIP_SETTINGS);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the decode chip settings screen for the module's decode IC type under
     * REQUEST_DECODE_CHIP_SETTINGS. Only the two listed types have a screen, and
     * updateDecodeChipVisibility shows the button for exactly those two.
     */
    private void openDecodeChipSettings()
    {
        ModuleEditor moduleHelper = new ModuleEditor(this, deviceModel.getModuleID());
        if (moduleHelper.getModule() == null)
            return;

        moduleHelper.getDecodeChip();
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("ModuleID", deviceModel.getModuleID());
        mapData.put("DeviceID", deviceModel.getDeviceID());

        int icType = moduleHelper.getModule().getDecodeIcType();
        switch (icType)
        {
            case 65539:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterDecodeChipICN2018Activity.class, mapData, REQUEST_DECODE_CHIP_SETTINGS);
                break;
            case 196609:
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterReceiveCardActivity.this, DeviceParameterDecodeChipDP32020Activity.class, mapData, REQUEST_DECODE_CHIP_SETTINGS);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a 256-entry lookup from input level to output level for a bitDepth-bit panel. Entry 0
     * is 0. For i = 2..256, entry i−1 is maxGray × (y / maxGray)^gamma + 0.5, truncated and capped
     * at maxGray, where y = i × 2^bitDepth / 256 − 1. With bitDepth 8 and gamma 1 each entry
     * equals its index; with bitDepth 12 the last entry is 4095.
     */
    private int[] buildGammaCurve(int bitDepth, float gammaCorrect) {
        final int[] gammaTab = new int[256];

        // For bitDepth 16, index × grayCount reaches 256 × 65536 = 16777216, which is still within
        // int range before the float division.
        final int grayCount = 1 << bitDepth;
        final int maxGray = grayCount - 1;
        final int tabCount = 256;

        gammaTab[0] = 0;

        for (int index = 2; index <= tabCount; index++) {
            // y spreads the 256 inputs over the full gray range, in steps of grayCount / 256 per
            // entry.
            float y = index * grayCount / (float) tabCount - 1;
            double value = maxGray * Math.pow(y / maxGray, gammaCorrect) + 0.5;
            // Capped at maxGray so no entry exceeds the panel's top level.
            gammaTab[index - 1] = (int) Math.min(maxGray, value);
        }

        return gammaTab;
    }

    /**
     * Looks up every view by ID. It must run before bindListeners and initScreen, which use these
     * fields.
     */
    private void bindViews()
    {
        titleText = (TextView)findViewById(R.id.title_tv_title);
        leftText = (TextView)findViewById(R.id.title_tv_left);
        leftIcon = (ImageView)findViewById(R.id.title_iv_left);

        deviceNameText = (TextView)findViewById(R.id.settings_device_name);
        deviceInfoText = (TextView)findViewById(R.id.settings_device_info);

        paramLayout = (LinearLayout)findViewById(R.id.settings_param_layout);

        displayWidthEdit = (EditText)findViewById(R.id.settings_param_et_display_width);
        displayWidthDot = (TextView)findViewById(R.id.settings_param_et_display_width_dot);
        displayHeightEdit = (EditText)findViewById(R.id.settings_param_et_display_height);
        displayHeightDot = (TextView)findViewById(R.id.settings_param_et_display_height_dot);

        displayMaxSize = (TextView)findViewById(R.id.settings_param_display_max_size);

        moduleCommonLayout = (LinearLayout)findViewById(R.id.settings_param_module_common);
        moduleCommonText = (TextView)findViewById(R.id.settings_param_tv_module_common);
        infoIcon = findViewById(R.id.info);

        hubLayout = (LinearLayout)findViewById(R.id.settings_param_hub);
        hubText = (TextView)findViewById(R.id.settings_param_tv_hub);

        boxDirectionLayout = (LinearLayout)findViewById(R.id.settings_param_box_direction);
        boxDirectionText = (TextView)findViewById(R.id.settings_param_tv_box_direction);

        outputModeLayout = (LinearLayout)findViewById(R.id.settings_param_output_mode);
        outputModeText = (TextView)findViewById(R.id.settings_param_tv_output_mode);

        outputGroupLayout = (LinearLayout)findViewById(R.id.settings_param_output_group);
        outputGroupText = (TextView)findViewById(R.id.settings_param_tv_output_group);

        dataExchangeText = findViewById(R.id.settings_param_data_exchange);

        grayLevelLayout = (LinearLayout)findViewById(R.id.settings_param_gray_level);
        grayLevelText = (TextView)findViewById(R.id.settings_param_tv_gray_level);

        oeLayout = (LinearLayout)findViewById(R.id.settings_param_oe);
        oeText = (TextView)findViewById(R.id.settings_param_tv_oe);

        dataLayout = (LinearLayout)findViewById(R.id.settings_param_data);
        dataText = (TextView)findViewById(R.id.settings_param_tv_data);

        advancedLayout = (LinearLayout)findViewById(R.id.settings_parameter_layout_advance);
        advancedSwitch = (SwitchView)findViewById(R.id.settings_parameter_cb_advanced_settings);

        refreshRateLayout = (LinearLayout)findViewById(R.id.settings_param_refresh_rate);
        refreshRateText = (TextView)findViewById(R.id.settings_param_tv_refresh_rate);

        refreshMultipleLayout = (LinearLayout)findViewById(R.id.settings_param_refresh_multiple);
        refreshMultipleText = (TextView)findViewById(R.id.settings_param_tv_refresh_multiple);

        clockFreqLayout = (LinearLayout)findViewById(R.id.settings_param_clock_freq);
        rowPortText = (TextView)findViewById(R.id.settings_param_tv_row_port);

        brightnessLayout = (LinearLayout)findViewById(R.id.settings_param_brightness_level);
        brightnessText = (TextView)findViewById(R.id.settings_param_tv_brightness_level);

        blankingTimeLayout = (LinearLayout)findViewById(R.id.settings_param_blanking_time);
        blankingTimeText = (TextView)findViewById(R.id.settings_param_tv_blanking_time);
        blankingTimeRemoveText = (TextView)findViewById(R.id.settings_param_tv_blanking_time_remove);

        gclkLayout = (LinearLayout)findViewById(R.id.settings_param_gclk);
        gclkText = (TextView)findViewById(R.id.settings_param_tv_gclk);

        lineChangeTimeLayout = (LinearLayout)findViewById(R.id.settings_param_line_change_time);
        lineChangeTimeText = (TextView)findViewById(R.id.settings_param_tv_line_change_time);

        brightnessEfficiencyText = (TextView)findViewById(R.id.settings_param_tv_brightness_efficiency);
        minOeText = (TextView)findViewById(R.id.settings_param_tv_min_oe);

        displayModeLayout = (LinearLayout)findViewById(R.id.settings_param_display_mode);
        displayModeText = (TextView)findViewById(R.id.settings_param_tv_display_mode);

        gammaSeekBar = (SeekBar)findViewById(R.id.settings_parameter_gamma_correct);
        gammaPicker = (NumberPicker)findViewById(R.id.settings_parameter_gamma_correct_value);
        gammaLayout = (LinearLayout)findViewById(R.id.settings_parameter_gamma_correct_layout);

        gammaTableLayout = (LinearLayout)findViewById(R.id.settings_parameter_gamma_table);

        gammaModeLayout = (LinearLayout)findViewById(R.id.settings_param_gamma_mode);
        gammaModeText = (TextView)findViewById(R.id.settings_param_tv_gamma_mode);
        gammaModeViewLayout = (LinearLayout)findViewById(R.id.settings_param_gamma_mode_view);

        gammaTabLayout = (LinearLayout)findViewById(R.id.settings_param_gamma_tab);
        gammaTabText = (TextView)findViewById(R.id.settings_param_tv_gamma_tab);
        gammaTabViewLayout = (LinearLayout)findViewById(R.id.settings_param_gamma_tab_view);

        redSeekBar = (SeekBar)findViewById(R.id.settings_parameter_red_correct);
        redPicker = (NumberPicker)findViewById(R.id.settings_parameter_red_correct_value);
        redLayout = (LinearLayout)findViewById(R.id.settings_parameter_red_correct_layout);

        greenSeekBar = (SeekBar)findViewById(R.id.settings_parameter_green_correct);
        greenPicker = (NumberPicker)findViewById(R.id.settings_parameter_green_correct_value);
        greenLayout = (LinearLayout)findViewById(R.id.settings_parameter_green_correct_layout);

        blueSeekBar = (SeekBar)findViewById(R.id.settings_parameter_blue_correct);
        bluePicker = (NumberPicker)findViewById(R.id.settings_parameter_blue_correct_value);
        blueLayout = (LinearLayout)findViewById(R.id.settings_parameter_blue_correct_layout);
        sendLayout = (LinearLayout)findViewById(R.id.send);

        wifiSsidText = (TextView)findViewById(R.id.wifi_ssid);

        loadText = (TextView) findViewById(R.id.settings_parameter_load);
        importText = (TextView) findViewById(R.id.parameter_import);
        exportText = (TextView)findViewById(R.id.parameter_export);
        shareText = (TextView)findViewById(R.id.parameter_share);
        smartScanAddText = (TextView) findViewById(R.id.settings_parameter_smart_scan_add);
        chipSettingText = (TextView) findViewById(R.id.settings_parameter_chip_setting);
        decodeChipSettingText = (TextView) findViewById(R.id.settings_parameter_decode_chip_setting);
    }

    /**
     * Estimates the display efficiency as 100 × R2 / countR2, using integer division. R2 sums the
     * on-time weights of each gray bit and countR2 the weights at full on-time. Display mode 0
     * uses a computed split point. Mode 1, and mode 2 for chips other than chip mode 1, use fixed
     * tables. Chip mode 1 in mode 2 derives its weights from the stored bit pattern, and any other
     * mode returns 100.
     */
    private int calcBrightnessEfficiency()
    {
        int grayLevel = deviceModel.getGrayLevel();
        int displayMode = deviceModel.getDisplayMode();
        int grayDisplayMode = deviceModel.getBrightnessMode();
        ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
        int chipMode = 0;
        if (moduleModel != null)
        {
            // chipMode is the register code of the IC type, or 0 when the module cannot be loaded.
            chipMode = Chip.getRegCode(this, moduleModel.getICTypeID());
        }

        List<Integer> grayArray = new ArrayList<Integer>();
        List<Integer> statusArray = new ArrayList<Integer>();
        int efficiency = 100;
        int oemode = 10;

        switch (displayMode)
        {
            case 0:
            {
                // Split point: half the gray level, plus 1 for brightness mode 0 and minus 1 for
                // brightness mode 2.
                int offStatus = grayLevel >> 1;
                switch (grayDisplayMode)
                {
                    case 0:
                        offStatus += 1;
                        break;
                    case 2:
                        offStatus -= 1;
                        break;
                    default:
                        break;
                }

                // Bits up to offStatus add 2^n to R2 but a full 2^offStatus to countR2; higher
                // bits add 2^n to both. For example, gray 8 with brightness mode 1 gives offStatus
                // 4, R2 = 31 + 224 = 255 and countR2 = 80 + 224 = 304, so efficiency = 25500 / 304
                // = 83.
                int R2 = 0;
                int countR2 = 0;
                for (int n = 0; n < grayLevel; n++)
                {
                    int weight;
                    if (n <= offStatus)
                    {
                        R2 += 1 << n;
                        weight = 1 << offStatus;
                    }
                    else
                    {
                        // Equals 2^n, written as the split-point weight times the remaining shift.
                        weight = (1 << offStatus) * (1 << (n - offStatus));
                        R2 += weight;
                    }
                    countR2 += weight;
                }
                // countR2 here equals calcBaseGrayCount × 2^offStatus, which is 19 × 16 = 304 in
                // the example above.
                efficiency = R2 * 100 / countR2;
                break;
            }
            case 1:
            {
                // Each row gives, for every gray bit, a slot count (grayArray) and an exponent
                // (statusArray). oemode is the full-on exponent and is the same value calcRowTime
                // uses as its shift. For gray 8 the slot counts sum to 96, the base count
                // calcBaseGrayCount returns for this mode.
                switch (grayLevel)
                {
                    case 8:grayArray = Arrays.asList(4,4,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,1,1,2,3,4,5);oemode=5;break;
                    case 9:grayArray = Arrays.asList(2,2,4,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,1,1,1,2,3,4,5);oemode=5;break;
                    case 10:grayArray = Arrays.asList(1,1,2,4,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,1,1,1,1,2,3,4,5);oemode=5;break;
                    case 11:grayArray = Arrays.asList(1,1,1,1,4,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,2,3,2,2,2,3,4,5,6);oemode=6;break;
                    case 12:grayArray = Arrays.asList(1,1,1,1,2,2,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,2,3,3,4,3,3,4,5,6,7);oemode=7;break;
                    case 13:grayArray = Arrays.asList(2,2,4,8,8,8,8,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,1,1,2,3,4,5,5,6,7,8,9);oemode=9;break;
                    case 14:grayArray = Arrays.asList(1,1,2,4,8,8,8,8,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,1,1,1,2,3,4,5,5,6,7,8,9);oemode=9;break;
                    case 15:grayArray = Arrays.asList(1,1,1,1,4,8,8,8,8,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,2,3,2,2,3,4,5,6,6,7,8,9,10);break;
                    case 16:grayArray = Arrays.asList(1,1,1,1,2,2,8,8,8,8,8,16,16,16,16,16);statusArray = Arrays.asList(0,1,2,3,3,4,3,4,5,6,7,7,8,9,10,11);oemode=11;break;
                    default:oemode=0;break;
                }
                // For gray 8: R2 = 4+8+16+32+64+128+256+512 = 1020 and countR2 = 96 × 32 = 3072,
                // so efficiency = 102000 / 3072 = 33.
                int R2 = 0;
                int countR2 = 0;
                for (int n = 0; n < grayArray.size(); n++)
                {
                    R2 += grayArray.get(n) * (1 << statusArray.get(n));
                    countR2 += grayArray.get(n) * (1 << oemode);
                }
                efficiency = R2 * 100 / countR2;
                break;
            }
            case 2:
            {
                // Chip mode 1 takes its bit layout from the database pattern for the current
                // refresh multiple and gray level instead of from a table.
                if (chipMode == 1)
                {
                    int[] codePoint = loadGrayMapping(calcRefreshMultiple(), grayLevel);
                    int n = 0;
                    // Counts how many pattern entries fall on each gray bit. Pattern values must
                    // lie in 0..grayLevel−1 to index grayArray.
                    do
                    {
                        grayArray.add(0);
                    } while (++n < grayLevel);

                    n = 0;
                    do
                    {
                        int point = codePoint[n];
                        grayArray.set(point, grayArray.get(point) + 1);
                        n++;
                    } while (n < codePoint.length);

                    // Sets each bit's exponent relative to the previous bit: the same count adds
                    // 1, double keeps it, four times subtracts 1, eight times subtracts 2, half
                    // adds 2, and any other ratio keeps it. calcRowLimit applies the same rule, so
                    // the two must change together.
                    int codeFlag = grayArray.get(0);
                    statusArray.add(0);
                    int codeFlag2 = 0;
                    for (int k = 1; k < grayLevel; k++)
                    {
                        int count = grayArray.get(k);
                        if (count == codeFlag)
                        {
                            codeFlag2++;
                        }
                        else if (count == codeFlag << 1)
                        {
                        }
                        else if (count == codeFlag << 2)
                        {
                            codeFlag2--;
                        }
                        else if (count == codeFlag << 3)
                        {
                            codeFlag2 -= 2;
                        }
                        else if (count == codeFlag >> 1)
                        {
                            codeFlag2 += 2;
                        }
                        statusArray.add(codeFlag2);
                        codeFlag = count;
                    }

                    // Pattern entries are read in consecutive pairs, and each pair weighs 2^a +
                    // 2^b. The result compares the sum with every pair at the largest weight; two
                    // pairs weighing 6 and 4 give 1000 / (6 × 2) = 83.
                    int R2 = 0;
                    int codeFlag3 = 0;
                    int index = 0;
                    do
                    {
                        int value = (1 << statusArray.get(codePoint[index])) + (1 << statusArray.get(codePoint[index + 1]));
                        R2 += value;
                        if (value > codeFlag3)
                            codeFlag3 = value;
                        index += 2;
                    } while (index < codePoint.length);
                    efficiency = R2 * 100 / (codeFlag3 * codePoint.length / 2);
                }
                else
                {
                    // Same scheme as mode 1 but with the mode-2 tables. For gray 8, R2 = 255 and
                    // countR2 = 48 × 8 = 384, giving 66; 48 is calcBaseGrayCount's value for mode
                    // 2 at gray 12 or below.
                    switch (grayLevel)
                    {
                        case 8:grayArray = Arrays.asList(1,1,2,4,8,8,8,16);statusArray = Arrays.asList(0,1,1,1,1,2,3,3);oemode=3;break;
                        case 9:grayArray = Arrays.asList(1,1,1,1,4,8,8,8,16);statusArray = Arrays.asList(0,1,2,3,2,2,3,4,4);oemode=4;break;
                        case 10:grayArray = Arrays.asList(1,1,1,1,2,2,8,8,8,16);statusArray = Arrays.asList(0,1,2,3,3,4,3,4,5,5);oemode=5;break;
                        case 11:grayArray = Arrays.asList(1,1,1,1,1,1,2,8,8,8,16);statusArray = Arrays.asList(0,1,2,3,4,5,5,4,5,6,6);oemode=6;break;
                        case 12:grayArray = Arrays.asList(1,1,1,1,1,1,2,4,4,8,8,16);statusArray = Arrays.asList(0,1,2,3,4,5,5,5,6,6,7,7);oemode=7;break;
                        case 13:grayArray = Arrays.asList(1,1,1,1,1,1,2,4,4,8,8,16,32);statusArray = Arrays.asList(0,1,2,3,4,5,5,5,6,6,7,7,7);oemode=7;break;
                        case 14:grayArray = Arrays.asList(1,1,1,1,1,1,2,2,2,4,8,8,16,32);statusArray = Arrays.asList(0,1,2,3,4,5,5,6,7,7,7,8,8,8);oemode=8;break;
                        case 15:grayArray = Arrays.asList(1,1,1,1,1,1,2,2,2,4,4,4,8,16,32);statusArray = Arrays.asList(0,1,2,3,4,5,5,6,7,7,8,9,9,9,9);oemode=9;break;
                        case 16:grayArray = Arrays.asList(1,1,1,1,1,1,2,2,2,2,2,4,4,8,16,32);statusArray = Arrays.asList(0,1,2,3,4,5,5,6,7,8,9,9,10,10,10,10);break;
                        default:oemode=0;break;
                    }
                    int R2 = 0;
                    int countR2 = 0;
                    for (int n = 0; n < grayArray.size(); n++)
                    {
                        R2 += grayArray.get(n) * (1 << statusArray.get(n));
                        countR2 += grayArray.get(n) * (1 << oemode);
                    }
                    efficiency = R2 * 100 / countR2;
                }
                break;
            }
            default:
                break;
        }

        return efficiency;
    }

    /**
     * Reads the bit pattern for a scan count and gray level from the shared database. The database
     * is opened here and closed in finally on every path; any exception is logged and null is
     * returned.
     */
    private int[] loadGrayMapping(int scanCount, int grayMode)
    {
        DatabaseManager dbManager = null;
        try
        {
            dbManager = DatabaseManager.getInstance();
            dbManager.open(this);
            BitTableDao bitTableDao = new BitTableDao(dbManager.getDatabase());
            return bitTableDao.loadPattern(scanCount, grayMode);
        }
        catch (Exception e)
        {
            Logger.logDebug(e.getStackTrace().toString());
        }
        finally
        {
            if (dbManager != null)
                dbManager.close();
        }

        return null;
    }

    /**
     * Joins the 256 curve entries with commas and no trailing comma, e.g. "0,1,2,…,255" for 8 bits
     * and gamma 1.
     */
    private String buildGammaTableString(int level, float gammaCorrect)
    {
        int[] gammaCurve = buildGammaCurve(level, gammaCorrect);

        String gammaCurveText = "";
        for (int n = 0; n < gammaCurve.length - 1; n++)
        {
            gammaCurveText += gammaCurve[n];
            gammaCurveText += ",";
        }
        gammaCurveText += gammaCurve[gammaCurve.length - 1];

        return gammaCurveText;
    }

    /**
     * Adds one item per box-direction string resource, numbered from 0 until the first missing ID,
     * at most 50. The item whose label equals the displayed text is preselected, so selection goes
     * by label, not by stored value.
     */
    private void fillBoxDirectionItems(ArrayList data)
    {
        for (int n = 0; n < 50; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_box_direction_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (item.getName().equals(boxDirectionText.getText().toString()) == true)
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Counts the base time slots of one gray cycle. In display mode 0, each bit up to the split
     * point takes 1 slot and each higher bit 2^(n − split). Mode 1 uses 96 up to gray 12 and 128
     * above; mode 2 uses 48 up to gray 12 and 80 above; other modes use 128. Example: mode 0, gray
     * 8 and brightness mode 1 have split 4 and give 5 + 2 + 4 + 8 = 19.
     */
    private int calcBaseGrayCount()
    {
        int grayLevel = deviceModel.getGrayLevel();
        int displayMode = deviceModel.getDisplayMode();
        int grayDisplayMode = deviceModel.getBrightnessMode();

        int baseCount = 128;
        int offset = 0;
        int offStauts = 0;

        switch (displayMode)
        {
            case 0:
                // Split point, computed the same way as in calcBrightnessEfficiency and
                // calcRowTime.
                offStauts = grayLevel >> 1;
                switch (grayDisplayMode)
                {
                    case 0:
                        offStauts += 1;
                        break;
                    case 2:
                        offStauts -= 1;
                        break;
                    default:
                        break;
                }

                baseCount = 0;
                for (int n = 0; n < grayLevel; n++)
                {
                    offset = n > offStauts ? n - offStauts : 0;
                    if (n <= offStauts)
                        baseCount++;
                    else
                        baseCount += (1 << offset);
                }
                break;
            case 1:
                if (grayLevel <= 12)
                    baseCount = 96;
                else
                    baseCount = 128;
                break;
            case 2:
                if (grayLevel > 12)
                    baseCount = 80;
                else
                    baseCount = 48;
                break;
            default:
                break;
        }

        return baseCount;
    }

    /**
     * Brightness items are preselected by stored value, unlike the lists matched by label.
     */
    private void fillBrightnessItems(ArrayList data)
    {
        for (int n = 0; n < 50; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_brightness_level_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (deviceModel.getBrightnessMode() == item.getValue())
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Highest gray level offered: 16, except in display mode 0, where brightness mode 1 allows 12,
     * mode 2 allows 10 and any other mode 13. refreshGrayLevelItems drops items above this limit.
     */
    final int calcGrayLevelLimit()
    {
        int limit = 16;

        int displayMode = deviceModel.getDisplayMode();
        int grayDisplayMode = deviceModel.getBrightnessMode();

        switch (displayMode)
        {
            case 0:
            {
                switch (grayDisplayMode)
                {
                    case 1:
                        limit = 12;
                        break;
                    case 2:
                        limit = 10;
                        break;
                    default:
                        limit = 13;
                }
            }
            break;
            default:
                break;
        }

        return limit;
    }

    /**
     * Card name for the share request, or "" when the card cannot be loaded.
     */
    private String getCardName()
    {
        CardModel cardModel = device.loadCard(device.getDeviceModel().getCardID());

        if (cardModel != null)
            return cardModel.getCardName();

        return "";
    }

    /**
     * Highest index into the refresh multiple list {1, 2, 4, 8, 16, 32}. Display mode 0 starts at
     * 4 and lowers it while the base slot count divided by 2^limit is below 2; mode 2 allows 5 and
     * other modes 4. Base count 19 gives 19 / 16 = 1, then 19 / 8 = 2, so the limit is 3 and
     * multiples go up to 8.
     */
    final int calcRefreshMultipleLimit()
    {
        int limit = 4;

        int displayMode = deviceModel.getDisplayMode();

        switch (displayMode)
        {
            case 0:
            {
                int baseCount = calcBaseGrayCount();
                while (limit > 0 && baseCount / (1 << limit) < 2)
                    limit--;
                break;
            }
            case 2:
                limit = 5;
                break;
            default:
                break;
        }

        return limit;
    }

    /**
     * Shared by the clock frequency and GCLK rows; checkedValue picks which stored index is
     * preselected.
     */
    private void fillClockFreqItems(ArrayList data, int checkedValue)
    {
        for (int n = 0; n < 50; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_clock_freq_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (checkedValue == item.getValue())
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Estimates the widest display the current timing allows, starting from 256. A general formula
     * uses refresh rate, clock period, scan height, base slot count and blanking, then scales by
     * output mode × 75 %. A different formula replaces it for chip mode 1 in display mode 2 and
     * for chip modes with bit 0x10 set. The result is capped at the card's single maximum width,
     * and any exception leaves the value computed so far.
     */
    private int calcMaxWidth()
    {
        int maxWidth = 256;

        try
        {
            ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
            ModuleEditor moduleHelper = new ModuleEditor(moduleModel);
            if (moduleModel == null)
                return maxWidth;

            // Refresh cycles per 60 Hz step, at least 1; for example 3840 / (16 × 60) = 4.
            int frequency = deviceModel.getRefreshRate() / (calcRefreshMultiple() * 60);
            if (frequency == 0)
                frequency = 1;
            int scanH = moduleModel.getScanHeight();
            int clockFreq = deviceModel.getClockFreq();

            // Whole-number clock period from the table entry for the stored clock index.
            int clockPeriod = (int) (1000.0F / ClockTable.periodTable[clockFreq]);
            int baseGrayCount = calcBaseGrayCount();

            // refresh multiple
            int refreshMultiple = deviceModel.getRefreshMultiple();

            // Blanking is scaled by 80. hideTotalTime uses the stored refresh-multiple value as it
            // is, not the value calcRefreshMultiple expands.
            int blankingTime = deviceModel.getBlankingTime() * 80;
            int hideTotalTime = moduleHelper.getModule().getScanType() * refreshMultiple * blankingTime * frequency;

            // Output mode index + 1, so mode 0 counts once.
            int outputMode = deviceModel.getOutputMode() + 1;

            // Example with clock period 40, scan height 16, base count 19, frequency 1 and no
            // blanking: (17241379 − 6080 − 200000) / 12160 = 1400, then 1400 × 1 × 75 / 100 =
            // 1050.
            maxWidth = (17241379 - hideTotalTime - baseGrayCount * 8 * clockPeriod * frequency - 200000) / (scanH * clockPeriod * baseGrayCount * frequency);
            maxWidth = (maxWidth * outputMode * 75) / 100;

            int chipMode = Chip.getRegCode(this, moduleHelper.getModule().getICTypeID());
            int displayMode = deviceModel.getDisplayMode();
            // Chip mode 1 in display mode 2 ignores the previous result and computes width =
            // 17041379 / (multiple × scanType × 2 + chipCount) / clockPeriod × outputMode / (scanH
            // / scanType).
            if (chipMode == 1 && displayMode == 2)
            {
                int chipCount = ChipConfig.getChipDescription(this, moduleHelper);
                int scanType = moduleHelper.getModule().getScanType();

                maxWidth = 17041379 / (refreshMultiple * scanType * 2 + chipCount);
                maxWidth /= clockPeriod;
                maxWidth = (maxWidth * outputMode) / (scanH / scanType);
            }

            // Any chip mode with bit 0x10 set overrides the width again with a clock-factor
            // formula based on the scan type.
            if ((chipMode & 0x10) != 0)
            {
                float factor = ClockTable.factorTable[clockFreq];
                int multiple = (moduleModel.getScanType() << 4) + 10;
                maxWidth = (int) (factor * 50000.0F / (multiple * 3)) * outputMode;
            }

            // The width never goes above the card's single maximum width.
            if (maxWidth > cardModel.getSingleMaxWidth())
                maxWidth = cardModel.getSingleMaxWidth();

        }
        catch (Exception e)
        {

        }

        return maxWidth;
    }

    /**
     * Label 0 is selected when data polarity is true and label 1 when it is false.
     * bindDeviceParams shows the same mapping and REQUEST_DATA stores it back.
     */
    private void fillPolarityItems(ArrayList data)
    {
        for (int n = 0; n < 50; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_polarity_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (n == 0 && deviceModel.getDataPolarity() == true)
                item.setSelected(true);
            else if (n == 1 && deviceModel.getDataPolarity() == false)
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Computes the minimum OE time shown in ns. A per-row dot count is multiplied by the clock
     * period, raised to a floor, shifted right by the gray-mode exponent and divided by the
     * refresh frequency. Chip mode 1 in display mode 2 uses calcRowLimit instead, and the method
     * returns 50 when the module is missing.
     */
    private int calcRowTime()
    {
        int limit = 0;

        // These defaults stay in force for any value that a throwing lookup did not reach;
        // scanType starts at 4 rather than 0.
        int scanH = 0;
        int scanType = 4;
        int unitWidth = 0;
        int decGroupNumber = 0;
        int calculateMode = 0;
        int chipCount = 0;
        int refreshMultiple = 1;

        try
        {
            ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
            if (moduleModel == null)
                return 50;

            ModuleEditor moduleHelper = new ModuleEditor(moduleModel);

            scanType = moduleModel.getScanType();
            scanH = moduleModel.getScanHeight();
            decGroupNumber = moduleHelper.getLineCount();
            unitWidth = moduleModel.getUnitWidth();
            calculateMode = Chip.getRegCode(this, moduleHelper.getModule().getICTypeID());
            chipCount = ChipConfig.getChipDescription(this, moduleHelper);
            refreshMultiple = calcRefreshMultiple();
        }
        catch (Exception ignored)
        {

        }

        int grayLevel = deviceModel.getGrayLevel();
        int displayMode = deviceModel.getDisplayMode();
        int grayDisplayMode = deviceModel.getBrightnessMode();

        // Dots per row: scanH × unitWidth / scanType plus the decoder line count, times the
        // cabinet count typed in the width field. An empty field counts as 0 cabinets.
        int linePoint = (scanH * unitWidth) / scanType + decGroupNumber;
        String widthCountText = displayWidthEdit.getText().toString().trim();
        linePoint *= widthCountText.isEmpty() ? 0 : Integer.parseInt(widthCountText);

        int clockFreq = deviceModel.getClockFreq();

        // Whole-number clock period; multiplying by it turns the dot count into a time.
        int clockPeriod = (int) (1000.0F / ClockTable.periodTable[clockFreq]);
        linePoint *= clockPeriod;

        // Floor on the row time. For example, scan type 8 and base count 19 give 10^9 / 8816 =
        // 113430.
        int minLimit = 1000000000 / (58 * scanType * calcBaseGrayCount());
        if (linePoint < minLimit)
            linePoint = minLimit;

        // Same frequency as in calcMaxWidth, at least 1.
        int frequency = deviceModel.getRefreshRate() / (calcRefreshMultiple() * 60);
        if (frequency == 0)
            frequency = 1;

        if (displayMode == 2 && calculateMode == 1)
            return calcRowLimit(grayLevel, refreshMultiple, scanType, chipCount, deviceModel.getBlankingTime() * 80);

        // Shift exponent: mode 0 uses the split point, and modes 1 and 2 use the oemode value of
        // calcBrightnessEfficiency's table for the same gray level.
        switch (displayMode)
        {
            case 0:
                limit = grayLevel >> 1;
                switch (grayDisplayMode)
                {
                    case 0:
                        limit += 1;
                        break;
                    case 2:
                        limit -= 1;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
            {
                switch (grayLevel)
                {
                    case 8:
                    case 9:
                    case 10:
                        limit = 5;
                        break;
                    case 11:
                        limit = 6;
                        break;
                    case 12:
                        limit = 7;
                        break;
                    case 13:
                    case 14:
                        limit = 9;
                        break;
                    case 15:
                        limit = 10;
                        break;
                    case 16:
                        limit = 11;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 2:
                switch (grayLevel)
                {
                    case 8:
                        limit = 3;
                        break;
                    case 9:
                        limit = 4;
                        break;
                    case 10:
                        limit = 5;
                        break;
                    case 11:
                        limit = 6;
                        break;
                    case 12:
                    case 13:
                        limit = 7;
                        break;
                    case 14:
                        limit = 8;
                        break;
                    case 15:
                        limit = 9;
                        break;
                    case 16:
                        limit = 10;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Example: 16 × 64 / 8 = 128 dots per module, 4 modules and clock period 40 give 20480,
        // which is raised to 113430. Gray 8 in mode 0 with brightness mode 1 shifts by 4 to 7089,
        // and frequency 1 keeps 7089.
        int result = linePoint >> limit;
        result /= frequency;

        return result;
    }

    /**
     * Looks up the decode chip record by value and prefers the localized string keyed by its order
     * number, falling back to the stored name. Returns "" when no record matches. The database is
     * opened and closed inside the call.
     */
    private String getDecodeChipName(int decodeType) {
        String decodeChipName = "";
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        databaseManager.open(this);

        ChipDao2 chipDao2 = new ChipDao2(databaseManager.getDatabase());
        ChipModel chipModel2 = chipDao2.getByValue(decodeType);
        databaseManager.close();
        if (chipModel2 != null) {
            int resId = getResources().getIdentifier("settings_parameter_smart_scan_line_decoding_item" + chipModel2.getOrderNo(), "string", getPackageName());
            if (resId != 0) {
                decodeChipName = getString(resId);
            } else {
                decodeChipName = chipModel2.getName();
            }
        }

        return decodeChipName;
    }

    /**
     * Row time for chip mode 1 in display mode 2. A scan budget is computed from scan type,
     * multiple and chip count, then doubled, reduced by blanking and 16, and divided by the
     * heaviest pair weight of the stored bit pattern. Scan type 8, multiple 4, no chips, blanking
     * 2000 and heaviest pair 6 give 17041379 / 64 = 266271, then (532542 − 2016) / 6 = 88421.
     */
    private int calcRowLimit(int grayLevel, int refreshMultiple, int scanType, int chipCount, int blankingTime)
    {
        int scanCount = (17041379) / (scanType * refreshMultiple * 2 + chipCount);
        int[] codePoint = loadGrayMapping(refreshMultiple, grayLevel);
        int[] codePoint2 = new int[grayLevel];
        int[] codePower = new int[grayLevel];
        int codeFlag2 = 0;
        // Counts pattern entries per gray bit, as calcBrightnessEfficiency does.
        for (int i = 0; i < codePoint.length; i++)
        {
            codePoint2[codePoint[i]]++;
        }

        int codeFlag = codePoint2[0];
        codePower[0] = 0;
        // Same exponent rule as the chip-mode-1 branch of calcBrightnessEfficiency.
        for (int n = 1; n < grayLevel; n++)
        {
            if (codePoint2[n] == codeFlag)
            {
                codeFlag2++;
            }
            else if (codePoint2[n] == codeFlag << 1)
            {
            }
            else if (codePoint2[n] == codeFlag << 2)
            {
                codeFlag2 --;
            }
            else if (codePoint2[n] == codeFlag << 3)
            {
                codeFlag2 -= 2;
            }
            else if (codePoint2[n] == codeFlag >> 1)
            {
                codeFlag2 += 2;
            }

            codePower[n] = codeFlag2;
            codeFlag = codePoint2[n];
        }

        int codeFlag3 = 0;
        int n = 0;
        // Heaviest pair: pattern entries are read two at a time, as in calcBrightnessEfficiency.
        do
        {
            int R2 = (1 << codePower[codePoint[n]]) + (1 << codePower[codePoint[n + 1]]);
            if (R2 > codeFlag3)
                codeFlag3 = R2;
            n += 2;
        } while (n < codePoint.length);
        scanCount = (scanCount * 2 - blankingTime - 16) / (codeFlag3);

        return scanCount;
    }

    /**
     * Uses the cached moduleModel field when it is already set; the moduleID argument is read only
     * to fill the field when it is null. Returns the default decode chip's name, or "".
     */
    private String getDecodeChipNameByModule(String moduleID) {
        if (moduleModel == null) {
            moduleModel = device.loadModule(moduleID);
        }

        Chip decodeChip = Chip.createDefault(this, moduleModel.getDecodeIcType());
        if (decodeChip != null && decodeChip.getModel() != null) {
            return decodeChip.getModel().getName();
        }
        return "";
    }

    /**
     * Rebuilds gammaTabItems from the gamma tables listed for the module's IC type. With at least
     * one table, the saved gamma name is kept if it is listed; otherwise the first table is
     * selected and stored, and in both cases the table row is shown and the mode row hidden. With
     * no tables, the gamma name is cleared and the mode row shows the label for the stored gamma
     * mode. Exceptions are swallowed.
     */
    private void loadGammaItems(ModuleModel moduleModel)
    {
        gammaTabItems.clear();
        try
        {
            String[] chipGammas = GammaTableUtils.loadTabList(this, moduleModel.getICTypeID());
            if (chipGammas.length > 0)
            {
                boolean findGammaTab = false;
                String gammaTabName = "";
                for (int n = 0; n < chipGammas.length; n++)
                {
                    SelectorItemModel item = new SelectorItemModel();
                    item.setName(chipGammas[n]);
                    item.setValue(n);
                    gammaTabItems.add(item);

                    // Only the first table whose name matches is selected.
                    if (findGammaTab == false && deviceModel.getGammaName().equals(chipGammas[n]) == true)
                    {
                        gammaTabName = chipGammas[n];
                        item.setSelected(true);
                        findGammaTab = true;
                    }
                }

                if (findGammaTab == true)
                {
                    gammaTabText.setText(gammaTabName);
                    deviceModel.setGammaName(gammaTabName);
                }
                else
                {
                    SelectorItemModel item = (SelectorItemModel)gammaTabItems.get(0);
                    item.setSelected(true);
                    gammaTabText.setText(chipGammas[0]);
                    deviceModel.setGammaName(chipGammas[0]);
                }

                gammaModeViewLayout.setVisibility(View.GONE);
                gammaTabViewLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                deviceModel.setGammaName("");

                int id = getResources().getIdentifier("device_param_gamma_mode_item" + deviceModel.getGammaMode(), "string", getPackageName());
                gammaModeText.setText(getString(id));

                gammaModeViewLayout.setVisibility(View.VISIBLE);
                gammaTabViewLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Display mode items are preselected by stored value, and every other item is explicitly
     * unselected.
     */
    private void fillDisplayModeItems(ArrayList data)
    {
        for (int n = 0; n < 50; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_display_mode_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (deviceModel.getDisplayMode() == item.getValue())
                item.setSelected(true);
            else
                item.setSelected(false);

            data.add(item);
        }
    }

    /**
     * Up to five gamma mode labels, preselected by matching the displayed text.
     */
    private void fillGammaModeItems(ArrayList data)
    {
        for (int n = 0; n < 5; n++)
        {
            int id = getResources().getIdentifier("device_param_gamma_mode_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (item.getName().equals(gammaModeText.getText().toString()) == true)
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Returns the label of the gray item whose value equals the stored gray level, the first
     * item's label when none match, or "" when the list is empty.
     */
    private String currentGrayLevelName()
    {
        if (grayLevelItems.size() == 0)
            return "";

        String currentName = ((SelectorItemModel)grayLevelItems.get(0)).getName();

        for (int n = 0; n < grayLevelItems.size(); n++)
        {
            if (((SelectorItemModel)grayLevelItems.get(n)).getValue() == deviceModel.getGrayLevel())
            {
                currentName = ((SelectorItemModel) grayLevelItems.get(n)).getName();
                break;
            }
        }

        return currentName;
    }

    /**
     * Hub items are preselected by the stored hub type.
     */
    private void fillHubItems(ArrayList data)
    {
        for (int n = 0; n < 50; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_hub_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (n == deviceModel.getHubType())
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Same caching as getDecodeChipNameByModule, but uses Chip.create for the main IC type.
     */
    private String getChipNameByModule(String moduleID) {
        if (moduleModel == null) {
            moduleModel = device.loadModule(moduleID);
        }
        Chip chip = Chip.create(this, moduleModel.getICTypeID());
        if (chip != null && chip.getModel() != null) {
            return chip.getModel().getName();
        }
        return "";
    }

    /**
     * Line change times from 0 to 30; each item's label is its number.
     */
    private void fillLineChangeItems(ArrayList data)
    {
        for (int n = 0; n < 31; n++)
        {
            SelectorItemModel item = new SelectorItemModel();
            item.setName(n + "");
            item.setValue(n);

            if (deviceModel.getLineChangeTime() == item.getValue())
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Lists the refresh multiples the database offers for chip mode 1 in display mode 2. Returns
     * null on any exception, and the database is closed in finally.
     */
    private int[] loadRefreshMultiples()
    {
        DatabaseManager dbManager = null;
        try
        {
            dbManager = DatabaseManager.getInstance();
            dbManager.open(this);
            BitTableDao bitTableDao = new BitTableDao(dbManager.getDatabase());
            return bitTableDao.loadRefreshMultiples();
        }
        catch (Exception e)
        {
            Logger.logDebug(e.getStackTrace().toString());
        }
        finally
        {
            if (dbManager != null)
                dbManager.close();
        }
        return null;
    }

    /**
     * Label 0 is selected when OE polarity is false and label 1 when it is true, the opposite of
     * the data polarity list. REQUEST_OE stores value 0 as false.
     */
    private void fillOeItems(ArrayList data)
    {
        for (int n = 0; n < 50; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_efficiency_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (n == 0 && deviceModel.getOEPolarity() == false)
                item.setSelected(true);
            else if (n == 1 && deviceModel.getOEPolarity() == true)
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Up to five output group labels, preselected by the displayed text.
     */
    private void fillOutputGroupItems(ArrayList data)
    {
        for (int n = 0; n < 5; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_output_group_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (item.getName().equals(outputGroupText.getText().toString()) == true)
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Output mode labels, preselected by the displayed text.
     */
    private void fillOutputModeItems(ArrayList data)
    {
        for (int n = 0; n < 50; n++)
        {
            int id = getResources().getIdentifier("settings_parameter_output_mode_item" + n, "string", getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(n);

            if (item.getName().equals(outputModeText.getText().toString()) == true)
                item.setSelected(true);

            data.add(item);
        }
    }

    /**
     * Turns the stored refresh-multiple value into the actual multiple. For chip mode 1 in display
     * mode 2 the stored value is the multiple itself; otherwise it is an exponent, so stored 3
     * gives 1 << 3 = 8.
     */
    final int calcRefreshMultiple()
    {
        int refreshMultiple = 1;
        // refresh multiple
        ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
        int calculateMode = 0;

        if (moduleModel != null)
        {
            calculateMode = Chip.getRegCode(this, moduleModel.getICTypeID());
        }

        if (deviceModel.getDisplayMode() == 2 && calculateMode == 1)
            refreshMultiple = deviceModel.getRefreshMultiple();
        else
            refreshMultiple <<= deviceModel.getRefreshMultiple();

        return refreshMultiple;
    }

    /**
     * Fills the blanking popup with the values 5 to 300 as text.
     */
    private void initBlankingPicker()
    {
        blankingPicker = new TitlePopup(this);
        blankingPicker.setListener(blankingSelectListener);

        for(int i = blankingTimeMin; i <= blankingTimeMax; i++)
        {
            blankingPicker.addItem(new PopupItem(this, "" + i));
        }
    }

    /**
     * Gamma table choices built by loadGammaItems; the list itself is passed to the selector
     * screen.
     */
    ArrayList gammaTabItems = new ArrayList<>();
    /**
     * Sets up the title bar, hides share when the current user ID is empty, restores the advanced
     * view and builds the blanking popup.
     */
    private void initScreen()
    {
        titleText.setText(getString(R.string.settings_parameter_receive_card_parameter));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.device_title));

        leftIcon.setVisibility(View.VISIBLE);

        if (StringUtils.isNullOrEmpty(getCurrentUserId()))
        {
            shareText.setVisibility(View.GONE);
        }

        initAdvancedView();
        initBlankingPicker();
    }

    /**
     * Back navigation: stays on the screen when validateSize fails. Otherwise it saves the
     * settings and returns the device ID with RESULT_OK.
     */
    private void finishWithResult()
    {
        if (validateSize() == false)
            return;

        saveDeviceSettings();
        Intent data = new Intent();
        data.putExtra("DeviceID", deviceModel.getDeviceID());
        setResult(RESULT_OK, data);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Rebuilds grayLevelItems within [minGray, limit], where minGray is 12 for chip mode 1 in
     * display mode 2 and 8 otherwise. Chip mode 18 gets a single fixed item chosen by the stored
     * refresh multiple. When the stored gray level is not among the items, it is replaced by the
     * first item's value.
     */
    final void refreshGrayLevelItems(int limit)
    {
        int displayMode = deviceModel.getDisplayMode();
        ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
        int calculateMode = 0;
        if (moduleModel != null)
        {
            calculateMode = Chip.getRegCode(this, moduleModel.getICTypeID());
        }

        int grayValue = 12;
        boolean found = true;
        int minGray = (displayMode == 2 && calculateMode == 1) ? 12 : 8;
        grayLevelItems.clear();
        if (calculateMode != 18)
        {
            found = false;
            for (int n = 0; n < 50; n++)
            {
                // Label and numeric value come from paired string resources with the same index,
                // and the value resource must parse as an integer. Reading stops at the first
                // missing label.
                int id = getResources().getIdentifier("settings_parameter_gray_level_item" + n, "string", getPackageName());
                int valueId = getResources().getIdentifier("settings_parameter_gray_level_value" + n, "string", getPackageName());
                if (id == 0)
                    break;

                int value = Integer.parseInt(getString(valueId));
                if (value <= limit && value >= minGray)
                {
                    SelectorItemModel item = new SelectorItemModel();
                    item.setName(getString(id));
                    item.setValue(value);
                    if (deviceModel.getGrayLevel() == item.getValue())
                    {
                        item.setSelected(true);
                        found = true;
                    }
                    else
                    {
                        item.setSelected(false);
                    }
                    grayLevelItems.add(item);
                }
            }
        }
        else
        {
            String name;
            // Stored multiple 2 gives the item "16384" with value 13; 3 gives "8192" with value 12
            // (the initial grayValue); any other value gives "4096" with value 11.
            switch (deviceModel.getRefreshMultiple())
            {
                case 2:
                    name = 16384 + "";
                    grayValue = 13;
                    break;
                case 3:
                    name = 8192 + "";
                    break;
                default:
                    name = 4096 + "";
                    grayValue = 11;
                    break;
            }

            SelectorItemModel item = new SelectorItemModel();
            item.setName(name);
            item.setValue(grayValue);
            if (deviceModel.getGrayLevel() == item.getValue())
            {
                item.setSelected(true);
            }
            else
            {
                item.setSelected(false);
                found = false;
            }
            grayLevelItems.add(item);
        }

        if (!found)
            deviceModel.setGrayLevel(((SelectorItemModel) grayLevelItems.get(0)).getValue());
    }

    /**
     * Rebuilds refreshRateItems for the given multiple, treating 0 as 1. Chip mode 1 in display
     * mode 2 and chip mode 18 each offer one rate. Otherwise every multiple of 60 × multiple up to
     * 7680 is listed, so multiple 16 gives 960, 1920, …, 7680 (8 rates). A stored rate that is not
     * in the list is replaced by the first item's value.
     */
    final void refreshRefreshRateItems(int multiple)
    {
        boolean found = true;
        if (multiple == 0)
            multiple = 1;

        int displayMode = deviceModel.getDisplayMode();
        ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
        int calculateMode = 0;
        if (moduleModel != null)
        {
            calculateMode = Chip.getRegCode(this, moduleModel.getICTypeID());
        }

        refreshRateItems.clear();
        if (displayMode == 2 && calculateMode == 1)
        {
            // The rate is 60 times the stored multiple, unless the argument is one of the database
            // multiples; in that case it is 60 times the argument.
            int rate = deviceModel.getRefreshMultiple() * 60;
            for (int value : loadRefreshMultiples())
            {
                if (multiple == value)
                {
                    rate = value * 60;
                    break;
                }
            }

            SelectorItemModel item = new SelectorItemModel();
            item.setName("" + rate);
            item.setValue(rate);
            if (rate == deviceModel.getRefreshRate())
                item.setSelected(true);
            else
                found = false;
            refreshRateItems.add(item);
        }
        else if (calculateMode == 18)
        {
            SelectorItemModel item = new SelectorItemModel();
            item.setName(3840 + "");
            item.setValue(3840);
            if (3840 == deviceModel.getRefreshRate())
                item.setSelected(true);
            else
                found = false;
            refreshRateItems.add(item);
        }
        else
        {
            found = false;
            for (int n = 1; n <= 128; n++)
            {
                if (n % multiple == 0)
                {
                    int rate = n * 60;
                    SelectorItemModel item = new SelectorItemModel();
                    item.setName("" + rate);
                    item.setValue(rate);
                    if (rate == deviceModel.getRefreshRate())
                    {
                        item.setSelected(true);
                        found = true;
                    }
                    refreshRateItems.add(item);
                }
            }
        }

        if (!found)
            deviceModel.setRefreshRate(((SelectorItemModel) refreshRateItems.get(0)).getValue());
    }

    /**
     * Rebuilds refreshMultipleItems. For chip mode 1 in display mode 2, each database multiple
     * becomes an item whose value is the multiple itself. Otherwise the items 1, 2, 4, … up to
     * index limit have the index as their value, matching the exponent form that
     * calcRefreshMultiple expands. A stored value that is not listed is replaced by the first
     * database value, or by index 1 (a multiple of 2) in the other branch.
     */
    final void refreshRefreshMultipleItems(int limit)
    {
        int displayMode = deviceModel.getDisplayMode();
        ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
        int calculateMode = 0;
        if (moduleModel != null)
        {
            calculateMode = Chip.getRegCode(this, moduleModel.getICTypeID());
        }

        refreshMultipleItems.clear();
        if (displayMode == 2 && calculateMode == 1)
        {
            int[] multiples = loadRefreshMultiples();
            boolean found = false;
            for (int n = 0; n < multiples.length; n++)
            {
                SelectorItemModel item = new SelectorItemModel();
                item.setName("" + multiples[n]);
                item.setValue(multiples[n]);
                refreshMultipleItems.add(item);
                if (item.getValue() == deviceModel.getRefreshMultiple())
                {
                    item.setSelected(true);
                    found = true;
                }
            }

            if (!found)
            {
                ((SelectorItemModel) refreshMultipleItems.get(0)).setSelected(true);
                deviceModel.setRefreshMultiple(((SelectorItemModel) refreshMultipleItems.get(0)).getValue());
            }
        }
        else
        {
            int[] multiples = {1, 2, 4, 8, 16, 32};
            boolean found = false;
            for (int n = 0; n < 6 && n <= limit; n++)
            {
                SelectorItemModel item = new SelectorItemModel();
                item.setName("" + multiples[n]);
                item.setValue(n);
                if (item.getValue() == deviceModel.getRefreshMultiple())
                {
                    item.setSelected(true);
                    found = true;
                }
                refreshMultipleItems.add(item);
            }

            if (!found)
                deviceModel.setRefreshMultiple(1);
        }
    }

    /**
     * Sets the FPGA file name, saves the settings and opens SendActivity with the command type,
     * deviceModel and moduleModel.
     */
    private void sendParamsToDevice()
    {
        updateFpgaFile(deviceModel);
        saveDeviceSettings();
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("CommandType", 64);
        mapData.put("DeviceModel", deviceModel);
        mapData.put("ModuleModel", moduleModel);
        ActivityUtils.startActivityWithSlide(this, SendActivity.class, mapData);
    }

    /**
     * Recomputes the efficiency, minimum OE time and maximum size previews. It is called after
     * every change that feeds these calculations.
     */
    private void refreshCalcPreview()
    {
        brightnessEfficiencyText.setText(calcBrightnessEfficiency() + "%");
        minOeText.setText(calcRowTime() + "ns");
        refreshMaxSize();
    }

    /**
     * Shows the device name with its prefix, and the device's size text.
     */
    final void refreshDeviceName()
    {
        String name = getString(R.string.settings_firmware_device_text) + device.getDeviceModel().getDeviceName();
        deviceNameText.setText(name);
        deviceInfoText.setText(device.getUiSizeText());
    }

    /**
     * Sets every seek bar and picker from the model, using the offsets the listeners use (gamma
     * −1, colors −50). Correction rows are revealed by color type: 1 shows gamma and red, 2 adds
     * green, 4 adds blue. Rows are only made visible here; other color types leave them as the
     * layout has them.
     */
    private void refreshCorrectionViews()
    {
        gammaSeekBar.setProgress(deviceModel.getGammaCorrection() - 1);
        gammaPicker.setValue(deviceModel.getGammaCorrection());
        redSeekBar.setProgress(deviceModel.getRedCorrection() - 50);
        redPicker.setValue(deviceModel.getRedCorrection());
        greenSeekBar.setProgress(deviceModel.getGreenCorrection() - 50);
        greenPicker.setValue(deviceModel.getGreenCorrection());
        blueSeekBar.setProgress(deviceModel.getBlueCorrection() - 50);
        bluePicker.setValue(deviceModel.getBlueCorrection());
        displayModeLayout.setVisibility(View.VISIBLE);

        switch (deviceModel.getColorType())
        {
            case 1:
                gammaLayout.setVisibility(View.VISIBLE);
                redLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                gammaLayout.setVisibility(View.VISIBLE);
                redLayout.setVisibility(View.VISIBLE);
                greenLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                gammaLayout.setVisibility(View.VISIBLE);
                redLayout.setVisibility(View.VISIBLE);
                greenLayout.setVisibility(View.VISIBLE);
                blueLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Attaches this activity as the click handler for each row and button, adds the correction
     * listeners, and adds text watchers on the two count fields.
     */
    private void bindListeners()
    {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
        grayLevelLayout.setOnClickListener(this);
        moduleCommonLayout.setOnClickListener(this);
        oeLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        hubLayout.setOnClickListener(this);
        boxDirectionLayout.setOnClickListener(this);
        outputModeLayout.setOnClickListener(this);
        outputGroupLayout.setOnClickListener(this);
        dataExchangeText.setOnClickListener(this);
        advancedSwitch.setOnCheckedChangeListener(advancedSwitchListener);
        refreshRateLayout.setOnClickListener(this);
        refreshMultipleLayout.setOnClickListener(this);
        clockFreqLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        blankingTimeLayout.setOnClickListener(this);
        gclkLayout.setOnClickListener(this);
        lineChangeTimeLayout.setOnClickListener(this);
        displayModeLayout.setOnClickListener(this);
        gammaSeekBar.setOnSeekBarChangeListener(gammaSeekListener);
        gammaPicker.setValueChangedListener(gammaPickerListener);
        redSeekBar.setOnSeekBarChangeListener(redSeekListener);
        redPicker.setValueChangedListener(redPickerListener);
        greenSeekBar.setOnSeekBarChangeListener(greenSeekListener);
        greenPicker.setValueChangedListener(greenPickerListener);
        blueSeekBar.setOnSeekBarChangeListener(blueSeekListener);
        bluePicker.setValueChangedListener(bluePickerListener);
        gammaTableLayout.setOnClickListener(this);
        gammaModeLayout.setOnClickListener(this);
        gammaTabLayout.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        loadText.setOnClickListener(this);
        importText.setOnClickListener(this);
        exportText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        smartScanAddText.setOnClickListener(this);
        chipSettingText.setOnClickListener(this);
        decodeChipSettingText.setOnClickListener(this);

        // Width count watcher: each edit recomputes the pixel width as count × module unit width
        // (e.g. 8 × 64 = 512), stores it in deviceModel and refreshes the previews. Counts of
        // 99999 or more are replaced by "99999" with the cursor at the end. The replacement runs
        // under suppression so it does not re-enter this watcher.
        displayWidthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (suppressListeners)
                    return;

                String text = editable.toString();
                if (!text.equals("") && !text.trim().isEmpty())
                {
                    if (Integer.valueOf(text) >= 99999)
                    {
                        suppressListeners = true;
                        displayWidthEdit.setText("99999");
                        displayWidthEdit.setSelection(displayWidthEdit.getText().length());
                        suppressListeners = false;
                        // Returns after clamping; the width in deviceModel is not updated for the
                        // clamped value in this pass.
                        return;
                    }

                    int count = Integer.parseInt(text);
                    int unitWidth = device.loadModule(deviceModel.getModuleID()).getUnitWidth();
                    int width = unitWidth * count;
                    displayWidthDot.setText("" + width);
                    deviceModel.setWidth(width);
                    refreshMaxSize();
                    refreshCalcPreview();
                    return;
                }

                // Empty text shows "0" dots but leaves the width in deviceModel as it was.
                suppressListeners = true;
                displayWidthDot.setText("0");
                suppressListeners = false;
                refreshMaxSize();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });

        // Height count watcher, following the same rules as the width watcher but with the module
        // unit height.
        displayHeightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (suppressListeners)
                    return;

                String text = editable.toString();
                if (!text.equals("") && !text.trim().isEmpty())
                {
                    if (Integer.valueOf(text) >= 99999)
                    {
                        suppressListeners = true;
                        displayHeightEdit.setText("99999");
                        displayHeightEdit.setSelection(displayHeightEdit.getText().length());
                        suppressListeners = false;
                        return;
                    }

                    int count = Integer.parseInt(text);
                    int unitHeight = device.loadModule(deviceModel.getModuleID()).getUnitHeight();
                    int height = unitHeight * count;
                    displayHeightDot.setText("" + height);
                    deviceModel.setHeight(height);
                    refreshMaxSize();
                    refreshCalcPreview();
                    return;
                }

                suppressListeners = true;
                displayHeightDot.setText("0");
                refreshMaxSize();
                suppressListeners = false;
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
    }

    /**
     * Uses a blue border when an exchange sequence is stored and the device reports it invalid,
     * and black otherwise, including when no sequence is stored.
     */
    private void refreshOutputExchangeStyle()
    {
        if (!StringUtils.isNullOrEmpty(deviceModel.getOutputExchange()) && !device.isExchangeSequenceValid())
        {
            dataExchangeText.setTextColor(ContextCompat.getColor(this, R.color.blue));
            dataExchangeText.setBackground(getDrawable(R.drawable.common_textview_border));
        }
        else
        {
            dataExchangeText.setTextColor(ContextCompat.getColor(this, R.color.black));
            dataExchangeText.setBackground(getDrawable(R.drawable.common_textview_border_black));
        }
    }

    /**
     * Fills every form view from deviceModel and its module. If the module cannot be loaded, it is
     * replaced by the module with ID "100001" and that ID is stored. Stored sizes are snapped down
     * to whole modules, with at least one module each way. The method ends by restyling the
     * exchange row, recomputing previews, setting the correction views and loading the gamma
     * choices. Callers raise suppressListeners first so the setText calls do not run the watchers.
     */
    private void bindDeviceParams()
    {
        ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
        if (moduleModel == null)
        {
            moduleModel = device.loadModule("100001");
            deviceModel.setModuleID("100001");
        }

        moduleCommonText.setText(moduleModel.getModuleName());
        updateChipSettingVisibility(moduleModel);
        updateDecodeChipVisibility(moduleModel);

        int unitWidth = moduleModel.getUnitWidth();
        int unitHeight = moduleModel.getUnitHeight();

        // Integer division snaps the size to whole modules: width 500 with unit 64 gives 7 modules
        // and 448 pixels.
        int countW = deviceModel.getWidth() / unitWidth;
        if (countW > 0)
        {
            displayWidthEdit.setText("" + countW);
            int width = countW * unitWidth;
            displayWidthDot.setText("" + width);
            deviceModel.setWidth(width);
        }
        else
        {
            displayWidthEdit.setText("1");
            displayWidthDot.setText("" + unitWidth);
            deviceModel.setWidth(unitWidth);
        }

        int countH = deviceModel.getHeight() / unitHeight;
        if (countH > 0)
        {
            displayHeightEdit.setText("" + countH);
            int height = countH * unitHeight;
            displayHeightDot.setText("" + height);
            deviceModel.setHeight(height);
        }
        else
        {
            displayHeightEdit.setText("1");
            displayHeightDot.setText("" + unitHeight);
            deviceModel.setHeight(unitHeight);
        }

        int id = getResources().getIdentifier("settings_parameter_hub_item" + (int) deviceModel.getHubType(), "string", getPackageName());
        hubText.setText(getString(id));

        // Gray items are built only on the first bind; later changes rebuild them through their
        // own handlers.
        if (grayLevelItems.size() == 0)
            refreshGrayLevelItems(calcGrayLevelLimit());
        grayLevelText.setText(currentGrayLevelName());

        // True data polarity shows label 0, while true OE polarity shows label 1.
        if (deviceModel.getDataPolarity())
            dataText.setText(getString(R.string.settings_parameter_polarity_item0));
        else
            dataText.setText(getString(R.string.settings_parameter_polarity_item1));

        if (deviceModel.getOEPolarity())
            oeText.setText(getString(R.string.settings_parameter_efficiency_item1));
        else
            oeText.setText(getString(R.string.settings_parameter_efficiency_item0));

        id = getResources().getIdentifier("settings_parameter_display_mode_item" + deviceModel.getDisplayMode(), "string", getPackageName());
        displayModeText.setText(getString(id));

        refreshRateText.setText("" + deviceModel.getRefreshRate());
        refreshMultipleText.setText("" + calcRefreshMultiple());

        id = getResources().getIdentifier("settings_parameter_clock_freq_item" + deviceModel.getClockFreq(), "string", getPackageName());
        rowPortText.setText(getString(id));

        id = getResources().getIdentifier("settings_parameter_brightness_level_item" + deviceModel.getBrightnessMode(), "string", getPackageName());
        brightnessText.setText(getString(id));

        blankingTimeText.setText(String.valueOf(deviceModel.getBlankingTime()));
        // Same 0.08 scaling as the blanking popup, so 100 gives "8.00".
        blankingTimeRemoveText.setText(String.format("%.2f", deviceModel.getBlankingTime() * 0.08));

        id = getResources().getIdentifier("settings_parameter_clock_freq_item" + deviceModel.getGclkFreq(), "string", getPackageName());
        gclkText.setText(getString(id));

        lineChangeTimeText.setText("" + deviceModel.getLineChangeTime());

        id = getResources().getIdentifier("settings_parameter_box_direction_item" + deviceModel.getOutputDirection(), "string", getPackageName());
        boxDirectionText.setText(getString(id));

        id = getResources().getIdentifier("settings_parameter_output_mode_item" + deviceModel.getOutputMode(), "string", getPackageName());
        outputModeText.setText(getString(id));

        id = getResources().getIdentifier("settings_parameter_output_group_item" + deviceModel.getOutputCount(), "string", getPackageName());
        outputGroupText.setText(getString(id));

        refreshOutputExchangeStyle();
        refreshCalcPreview();
        refreshCorrectionViews();
        loadGammaItems(moduleModel);
    }

    /**
     * Shows the largest allowed size. maxHeight is the card's total dot limit divided by maxWidth,
     * capped at the card's maximum height, and is 0 when maxWidth is 0 to avoid dividing by zero.
     * The label turns orange when the pixel width in displayWidthDot exceeds maxWidth. A limit of
     * 1048576 dots and maxWidth 1050 give 998 rows before the cap.
     */
    private void refreshMaxSize()
    {
        int maxWidth = calcMaxWidth();
        int maxHeight;
        if (maxWidth == 0)
        {
            maxHeight = 0;
        }
        else
        {
            maxHeight = cardModel.getSingleMaxTotalDot() / maxWidth;
            if (maxHeight > cardModel.getSingleMaxHeight())
                maxHeight = cardModel.getSingleMaxHeight();
        }
        displayMaxSize.setText(maxWidth + " * " + maxHeight);

        int width = Integer.parseInt(displayWidthDot.getText().toString());
        Integer.parseInt(displayHeightDot.getText().toString());
        if (width > maxWidth)
            displayMaxSize.setTextColor(ContextCompat.getColor(this, R.color.orange));
        else
            displayMaxSize.setTextColor(Color.BLACK);
    }

    /**
     * Stores the chosen blanking time and shows it with its 0.08-scaled value, so 40 gives "3.20".
     * Previews are not recomputed here.
     */
    private TitlePopup.TitlePopupListener blankingSelectListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            device.loadModule(deviceModel.getModuleID());

            blankingTimeText.setText(item.title);
            int blankingTime = Integer.parseInt(item.title.toString());
            blankingTimeRemoveText.setText(String.format("%.2f", blankingTime * 0.08));
            deviceModel.setBlankingTime(blankingTime);
        }
    };

    /**
     * Phone number from the share dialog, sent as the sharePhone header.
     */
    private String sharePhone = "";

    /**
     * Posts the current device and module parameters as JSON, wrapped in the CommonParameterModel,
     * to the share endpoint with userId, token and sharePhone headers. OkHttp calls back on a
     * background thread, so results go through resultHandler: -1 on failure, and 107 when
     * handleResponse accepts the response. The client manager is disabled again on every path.
     */
    private void uploadShareParameter(CommonParameterModel cpm)
    {
        HttpClientManager httpClientManager = HttpClientManager.getInstance();
        httpClientManager.setEnabled(true);

        showLoading(getString(R.string.message_loading_task));

        DeviceParamModel deviceParamModel = new DeviceParamModel(deviceModel, moduleModel);
        // The DeviceParamModel is serialized on its own as the content, then the whole cpm is
        // serialized again as the request body.
        String content = new Gson().toJson(deviceParamModel, DeviceParamModel.class);
        cpm.setContent(content);

        OkHttpClient client = httpClientManager.getClient(DeviceParameterReceiveCardActivity.this);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(cpm));
        Request request = new Request.Builder()
                .url(httpClientManager.buildBaseUrl() + "/commonClient/quickShareParameter")
                .addHeader("userId", StringUtils.urlEncodeIfNeeded(getCurrentUserId()))
                .addHeader("token", StringUtils.urlEncodeIfNeeded(generateToken()))
                .addHeader("sharePhone", StringUtils.urlEncodeIfNeeded(sharePhone))
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            Message lastMessage;

            @Override
            public void onFailure(Call call, IOException e) {
                lastMessage = new Message();
                lastMessage.what = -1;
                resultHandler.sendMessage(lastMessage);
                httpClientManager.setEnabled(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When handleResponse returns false, no message is posted here.
                if (handleResponse(call, response) == false) {
                    httpClientManager.setEnabled(false);
                }
                else
                {
                    lastMessage = new Message();
                    lastMessage.what = 107;
                    resultHandler.sendMessage(lastMessage);
                    httpClientManager.setEnabled(false);
                }
            }
        });
    }

    /**
     * Task 107, queued from the share dialog, runs the upload with the model it was given.
     */
    @Override
    protected void onTaskDone(int taskId, Object object) {
        if (taskId == 107)
        {
            uploadShareParameter((CommonParameterModel)object);
        }
    }

    /**
     * Replaces any earlier smart scan naming dialog with a new one wired to smartScanListener.
     */
    public void showSmartScanDialog()
    {
        if (smartScanDialog != null)
        {
            smartScanDialog.dismiss();
        }

        smartScanDialog = new SmartScanInfoDialog();
        smartScanDialog.setConfirmListener(smartScanListener);
        if (smartScanDialog.isVisible())
            return;
        smartScanDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Calls the base with false whatever the argument, then snapshots size, gray level,
     * corrections and gamma table from deviceModel.
     */
    @Override
    protected void cacheOriginalParams(boolean isReceiveCard)
    {
        super.cacheOriginalParams(false);

        originalWidth = deviceModel.getWidth();
        originalHeight = deviceModel.getHeight();
        originalGrayLevel = deviceModel.getGrayLevel();
        originalGammaCorrection = deviceModel.getGammaCorrection();
        originalRedCorrection = deviceModel.getRedCorrection();
        originalBlueCorrection = deviceModel.getBlueCorrection();
        originalGreenCorrection = deviceModel.getGreenCorrection();
        gammaTable = deviceModel.getGammaTable();
    }

    /**
     * Builds a module from the smart scan results. It sets size, scan height, scan type =
     * ControlRow / BreakRow (e.g. 16 / 4 = 4), chip types, polarity and color order flags, and
     * line count. The row-decode flag is set only when RowDecode is 1 and BreakRow equals
     * SelectBreakRow. Scan data is copied as text when UseScanData is set and the text is
     * non-empty; otherwise it is built from the cell list as 1024 comma-separated byte values. An
     * empty cell list leaves the scan data unset.
     */
    public ModuleModel buildModuleFromSmartStep(UISmartStepModel smartStepModel, String moduleName) {
        ModuleModel module = new ModuleModel();
        ModuleEditor moduleHelper = new ModuleEditor(module);

        module.setModuleName(moduleName);
        module.setColorType((byte)smartStepModel.DisplayType);
        module.setUnitWidth(smartStepModel.ModuleWidth);
        module.setUnitHeight(smartStepModel.ModuleHeight);
        module.setScanHeight(smartStepModel.ControlRow);
        module.setScanType(smartStepModel.ControlRow / smartStepModel.BreakRow);
        module.setICTypeID(smartStepModel.ICType);
        module.setDecodeIcType(smartStepModel.RowDecodeChipType);

        moduleHelper.setEnabled(smartStepModel.DataPolarity == 1);
        moduleHelper.setFlag1(smartStepModel.OEPolarity == 1);
        moduleHelper.setColorOrderIndex(smartStepModel.ChangeRG);
        moduleHelper.setLineCount(smartStepModel.NullDoc);
        boolean bDecode = (smartStepModel.RowDecode == 1) && (smartStepModel.BreakRow == smartStepModel.SelectBreakRow);
        moduleHelper.setFlag5(bDecode);

        if (smartStepModel.UseScanData && !StringUtils.isNullOrEmpty(smartStepModel.ScanDataString))
        {
            module.setScanData(smartStepModel.ScanDataString);
        }
        else
        {
            List<Integer> scanData = new ArrayList<Integer>();
            ArrayList<String> cellArray = smartStepModel.CellArrayList;
            if (cellArray != null && cellArray.size() > 0)
            {
                ArrayList<String> scanDataArray = new ArrayList<String>();
                scanDataArray.addAll(smartStepModel.CellArrayList);
                int cellPos = 0;

                // Insert the empty dots at their positions
                if (smartStepModel.EmptyDotArrayList != null && smartStepModel.EmptyDotArrayList.size() > 0)
                {
                    // Each listed position gets an empty dot "0,k", with k counting down from size
                    // − 1 to 0. Each insertion shifts the later positions, so positions refer to
                    // the list as it grows.
                    for (int n = 0; n < smartStepModel.EmptyDotArrayList.size(); n++)
                    {
                        cellPos = Integer.parseInt(smartStepModel.EmptyDotArrayList.get(n).toString());
                        String text = 0 + "," + (smartStepModel.EmptyDotArrayList.size() - 1 - n);
                        scanDataArray.add(cellPos, text);
                    }
                }

                int value;
                int minY = Integer.MAX_VALUE;
                String[] dotValue;
                int dotX;
                int dotY;
                int sp = 0;
                // Walks the list from the end, appending each "x,y" as two ints, up to 1024 ints
                // (512 dots). minY tracks the smallest first coordinate.
                for (int n = scanDataArray.size() - 1; n >= 0; n--)
                {
                    dotValue = scanDataArray.get(n).split(",");
                    dotX = Integer.parseInt(dotValue[0]);
                    dotY = Integer.parseInt(dotValue[1]);

                    if (minY > dotX)
                        minY = dotX;

                    scanData.add(sp, dotX);
                    scanData.add(sp + 1, dotY);

                    sp += 2;
                    if (sp >= 1024)
                        break;
                }

                // Repeat the data
                if (sp > 0 && sp < 1024)
                {
                    // Fills the rest up to 1024 by repeating the pair sp ints earlier, with the
                    // second coordinate raised by the unit width. Example: 3 dots give sp = 6;
                    // ints 6–7 copy 0–1 plus one unit width, and ints 12–13 copy 6–7, so each
                    // repetition adds another unit width.
                    for (int n = sp; n < 1024; n += 2)
                    {
                        scanData.add(n, scanData.get(n - sp));
                        scanData.add(n + 1, scanData.get(n - sp + 1) + module.getUnitWidth());
                    }
                }

                // Subtract the minimum first coordinate
                if  (minY > 0 && minY < module.getScanType())
                {
                    // Shifts every first coordinate down so the smallest becomes 0, but only when
                    // that smallest value lies between 1 and scanType − 1.
                    for (int n = 0; n < 1024; n += 2)
                    {
                        value = scanData.get(n);
                        scanData.set(n, value - minY);
                    }
                }

                String scanDataStr = "";
                for (int i = 0; i < scanData.size(); i++) {
                    // Each value is written modulo 256 through & 0xFF.
                    value = scanData.get(i) & 0xFF;
                    if (i != scanData.size() - 1)
                        scanDataStr = scanDataStr + value + ",";
                    else
                        scanDataStr = scanDataStr + value;
                }
                module.setScanData(scanDataStr);
            }
        }

        return module;
    }

    /**
     * Called when the exchange fragment closes, so the row's color reflects the edited sequence.
     */
    @Override
    public void onDialogClosed() {
        // change output exchange style
        this.refreshOutputExchangeStyle();
    }

    /**
     * Asks before applying read-back parameters. On OK, the parameters are returned to the caller
     * with RESULT_OK and this screen finishes without saving the form.
     */
    void confirmReadbackCover(CardDeviceParamAllAX cardDeviceParamAllAX)
    {
        ConfirmDialog.newInstance(1, getString(R.string.message_readback_cover_display_param), "")
                .setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder viewFinder, BaseDialog dialog) {
                        viewFinder.setClickListener(R.id.ok, v -> {
                        Intent data = new Intent();
                        data.putExtra("cardDeviceParamAllAX", cardDeviceParamAllAX);
                        setResult(RESULT_OK, data);
                        finish();
                        });
                    }
                })
                .setShowPosition(0)
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Opens SendActivity to read parameters back from the card with ReturnData set; its result
     * arrives under REQUEST_LOAD.
     */
    void requestCardParams()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", 2560);
        map.put("DeviceModel", deviceModel);
        map.put("ReturnData", true);
        ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, map, REQUEST_LOAD);
    }

    /**
     * Every request is ignored unless the result is RESULT_OK. Each case writes the chosen value
     * into deviceModel and refreshes what depends on it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode)
        {
            case REQUEST_LOAD:
                CardDeviceParamAllAX cardDeviceParamAllAX = null;
                // The read-back result is offered only when the extra is present and non-null.
                if (data != null && data.hasExtra("CardDeviceParamAll"))
                {
                    cardDeviceParamAllAX = (CardDeviceParamAllAX) data.getSerializableExtra("CardDeviceParamAll");

                }
                if (cardDeviceParamAllAX != null)
                    confirmReadbackCover(cardDeviceParamAllAX);
                break;
            // Import rejects a null URI, empty text, unparsable JSON and JSON missing either
            // model, each with the same toast.
            case REQUEST_IMPORT:
                Uri uri = data.getData();
                if (uri == null)
                {
                    ActivityUtils.showLongToast(this, getString(R.string.parameter_module_file_import_null));
                    return;
                }

                String content = FileHelper.readUriText(this, uri);
                if (StringUtils.isNullOrEmpty(content))
                {
                    ActivityUtils.showLongToast(this, getString(R.string.parameter_module_file_import_null));
                    return;
                }

                Gson gson = new Gson();
                DeviceParamModel deviceParamModel;
                try
                {
                    deviceParamModel = gson.fromJson(content, DeviceParamModel.class);
                }
                catch (JsonParseException e)
                {
                    ActivityUtils.showLongToast(this, getString(R.string.parameter_module_file_import_null));
                    return;
                }
                if (deviceParamModel == null || deviceParamModel.getDeviceModel() == null || deviceParamModel.getModuleModel() == null)
                {
                    ActivityUtils.showLongToast(this, getString(R.string.parameter_module_file_import_null));
                    return;
                }

                ConfirmDialog.newInstance(1, getString(R.string.parameter_file_import_msg), "")
                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder viewFinder, BaseDialog dialog) {
                                viewFinder.setClickListener(R.id.ok, v -> {
                                // Replaces the whole device model with the imported one but keeps
                                // this device's ID and card ID. It then saves the imported module
                                // and rebinds the form.
                                deviceModel = deviceParamModel.getDeviceModel();
                                deviceModel.setDeviceID(device.getDeviceModel().getDeviceID());
                                deviceModel.setCardID(device.getDeviceModel().getCardID());

                                refreshDeviceName();
                                moduleModel = deviceParamModel.getModuleModel();
                                device.saveModule(moduleModel);

                                reloadParams();
                                dialog.dismiss();
                                });
                            }
                        })
                        .setShowPosition(0)
                        .showDialog(getSupportFragmentManager());
                break;

            case REQUEST_EXPORT:
                // A cancelled pick with no URI writes nothing.
                Uri uri2 = data.getData();
                if (uri2 == null)
                {
                    return;
                }
                FileHelper.writeUriText(this, exportContent, uri2);
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.parameter_export_success));
                break;

            case REQUEST_DEVICE_PARAMETER_MODULE:
            {
                // A newly chosen module sets the module ID and takes OE polarity from flag1 and
                // data polarity from the enabled flag. It then calls applyModuleToDevice and the
                // clock-dependent chip option before the form is rebound.
                ModuleModel moduleModel = (ModuleModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setModuleID(moduleModel.getModuleID());
                moduleCommonText.setText(moduleModel.getModuleName());

                ModuleEditor moduleHelper = new ModuleEditor(this, moduleModel.getModuleID());
                deviceModel.setOEPolarity(moduleHelper.isFlag1());
                deviceModel.setDataPolarity(moduleHelper.isEnabled());

                applyModuleToDevice(moduleHelper, deviceModel);

                moduleHelper.applyChipOption(deviceModel.getClockFreq());

                moduleHelper.applyDevice(deviceModel);
                moduleHelper.deleteModule(true);

                ModuleEditor.PerforParams refreshParams = moduleHelper.buildPerforParams();
                // When the module carries positive spacing values, they become the device width
                // and height, each raised to at least one module size.
                if (refreshParams != null && refreshParams.getLineSpacing() > 0 && refreshParams.getCharSpacing() > 0) {
                    if (refreshParams.getLineSpacing() < moduleHelper.getModule().getUnitWidth()) {
                        refreshParams.setLineSpacing(moduleHelper.getModule().getUnitWidth());
                    }

                    if (refreshParams.getCharSpacing() < moduleHelper.getModule().getUnitHeight()) {
                        refreshParams.setCharSpacing(moduleHelper.getModule().getUnitHeight());
                    }

                    deviceModel.setWidth(refreshParams.getLineSpacing());
                    deviceModel.setHeight(refreshParams.getCharSpacing());
                }

                reloadParams();
                // Runs after reloadParams so the module's stored parameters override the labels
                // and lists just bound.
                applyDeviceParams(moduleHelper);

                // Drops chip settings edited for the previous module.
                icChipModel = null;
                decodeChipModel = null;
                break;
            }

            case REQUEST_HUB:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                hubText.setText(item.getName());
                deviceModel.setHubType((byte)item.getValue());
                break;
            }

            case REQUEST_OE:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                oeText.setText(item.getName());
                // Value 0 means OE polarity false.
                if (item.getValue() == 0)
                    deviceModel.setOEPolarity(false);
                else
                    deviceModel.setOEPolarity(true);
                break;
            }

            case REQUEST_DATA:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                dataText.setText(item.getName());
                // Value 0 means data polarity true, the reverse of the OE row.
                if (item.getValue() == 0)
                    deviceModel.setDataPolarity(true);
                else
                    deviceModel.setDataPolarity(false);

                break;
            }

            case REQUEST_REFRESH_RATE:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setRefreshRate(item.getValue());
                refreshRateText.setText(item.getName());

                refreshCalcPreview();
                break;
            }

            // A new multiple narrows the rate list and can change the gray range, so both are
            // rebuilt and their labels updated before the module is updated from the device.
            case REQUEST_REFRESH_MULTIPLE:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setRefreshMultiple(item.getValue());
                refreshMultipleText.setText(item.getName());

                refreshRefreshRateItems(calcRefreshMultiple());
                refreshGrayLevelItems(calcGrayLevelLimit());
                refreshRateText.setText(deviceModel.getRefreshRate() + "");
                grayLevelText.setText(currentGrayLevelName());

                ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
                ModuleEditor moduleHelper = new ModuleEditor(this, moduleModel.getModuleID());
                moduleHelper.applyDevice(deviceModel);
                moduleHelper.deleteModule(true);
                refreshCalcPreview();
                break;
            }

            // The chip option depends on the clock frequency, so it is reapplied to the module.
            case REQUEST_CLOCK_FREQ:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setClockFreq(item.getValue());
                rowPortText.setText(item.getName());

                refreshCalcPreview();

                ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
                ModuleEditor moduleHelper = new ModuleEditor(this, moduleModel.getModuleID());
                moduleHelper.applyChipOption(deviceModel.getClockFreq());
                moduleHelper.deleteModule(true);

                break;
            }

            // The brightness mode changes the gray limit in display mode 0, so the gray list is
            // rebuilt.
            case REQUEST_BRIGHTNESS_LEVEL:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setBrightnessMode(item.getValue());
                brightnessText.setText(item.getName());

                refreshGrayLevelItems(calcGrayLevelLimit());
                grayLevelText.setText(currentGrayLevelName());

                refreshCalcPreview();
                break;
            }

            // Rebuilt in dependency order: gray level, then refresh multiple, then refresh rate.
            case REQUEST_DISPLAY_MODE:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setDisplayMode(item.getValue());
                displayModeText.setText(item.getName());

                refreshGrayLevelItems(calcGrayLevelLimit());
                grayLevelText.setText(currentGrayLevelName());

                refreshRefreshMultipleItems(calcRefreshMultipleLimit());
                refreshMultipleText.setText(calcRefreshMultiple() + "");

                refreshRefreshRateItems(calcRefreshMultiple());
                refreshRateText.setText(deviceModel.getRefreshRate() + "");

                refreshCalcPreview();
                break;
            }

            // The base slot count depends on the gray level, so the multiple and rate lists are
            // rebuilt, the gamma table is regenerated, and the form is rebound.
            case REQUEST_GRAY_LEVEL:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setGrayLevel(item.getValue());

                refreshRefreshMultipleItems(calcRefreshMultipleLimit());
                refreshMultipleText.setText(calcRefreshMultiple() + "");

                refreshRefreshRateItems(calcRefreshMultiple());
                refreshRateText.setText(deviceModel.getRefreshRate() + "");

                grayLevelText.setText(item.getName());

                gammaTable = buildGammaTableString(deviceModel.getGrayLevel(), deviceModel.getGammaCorrection());
                reloadParams();
                break;
            }

            case REQUEST_GAMMA_TAB:
            {
                // The returned table is kept both in the field and in the model.
                String gammaTable = data.getSerializableExtra("GammaTab").toString();
                this.gammaTable = gammaTable;
                deviceModel.setGammaTable(gammaTable);
                break;
            }
            case REQUEST_CHIP_SETTINGS:
            {
                // The edited chip model is kept in icChipModel; a module change or a smart scan
                // confirmation clears it.
                icChipModel = (ChipModel)data.getSerializableExtra("ChipModel");
                break;
            }
            case REQUEST_GCLK_FREQ:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setGclkFreq(item.getValue());

                ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
                ModuleEditor moduleHelper = new ModuleEditor(this, moduleModel.getModuleID());
                moduleHelper.applyDevice(deviceModel);
                moduleHelper.deleteModule(true);
                gclkText.setText(item.getName());

                break;
            }
            case REQUEST_LINECHANGE_TIME:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setLineChangeTime(item.getValue());
                lineChangeTimeText.setText(item.getName());
                break;
            }
            case REQUEST_DECODE_CHIP_SETTINGS:
            {
                decodeChipModel = (ChipModel)data.getSerializableExtra("DecodeChipModel");
                break;
            }
            case REQUEST_BOX_DIRECTION:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                boxDirectionText.setText(item.getName());
                deviceModel.setOutputDirection(item.getValue());
                break;
            }
            // The chosen mode is checked against the current size. Failure code 2 (width) or 3
            // (height) shows a message and resets the mode to 0 with its label; otherwise the mode
            // is stored. Either way the exchange sequence is recomputed.
            case REQUEST_OUTPUT_MODE:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
                if (moduleModel == null)
                    return;

                int width = deviceModel.getWidth();
                int height = deviceModel.getHeight();
                int mode = item.getValue();
                int ret = device.checkOutputMode(width, height, mode, moduleModel);
                if (ret == 2)
                {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_output_exchange_msg_box_width));
                    suppressListeners = true;
                    deviceModel.setOutputMode(0);
                    outputModeText.setText(getString(R.string.settings_parameter_output_mode_item0));
                    device.updateOutputExchange(false);
                    refreshCalcPreview();
                    suppressListeners = false;
                    break;
                }

                if (ret == 3)
                {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_output_exchange_msg_box_height));
                    suppressListeners = true;
                    deviceModel.setOutputMode(0);
                    outputModeText.setText(getString(R.string.settings_parameter_output_mode_item0));
                    device.updateOutputExchange(false);
                    refreshCalcPreview();
                    suppressListeners = false;
                    break;
                }

                deviceModel.setOutputMode(mode);
                outputModeText.setText(item.getName());
                device.updateOutputExchange(false);
                suppressListeners = true;
                refreshCalcPreview();
                suppressListeners = false;
                break;
            }
            // The count is stored before the check, which uses the current output mode. On failure
            // the mode is reset to 0 and the count to 1, with the matching labels.
            case REQUEST_OUTPUT_COUNT:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                ModuleModel moduleModel = device.loadModule(deviceModel.getModuleID());
                if (moduleModel == null)
                    return;

                int width = deviceModel.getWidth();
                int height = deviceModel.getHeight();
                deviceModel.setOutputCount(item.getValue());
                int group = item.getValue();
                int ret = device.checkOutputMode(width, height, deviceModel.getOutputMode(), moduleModel);
                if (ret == 2)
                {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_output_exchange_msg_box_width));
                    suppressListeners = true;
                    deviceModel.setOutputMode(0);
                    deviceModel.setOutputCount(1);
                    outputModeText.setText(getString(R.string.settings_parameter_output_mode_item0));
                    outputGroupText.setText(getString(R.string.settings_parameter_output_group_item1));
                    device.updateOutputExchange(false);
                    refreshCalcPreview();
                    suppressListeners = false;
                    break;
                }

                if (ret == 3)
                {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_output_exchange_msg_box_height));
                    suppressListeners = true;
                    deviceModel.setOutputMode(0);
                    deviceModel.setOutputCount(1);
                    outputModeText.setText(getString(R.string.settings_parameter_output_mode_item0));
                    outputGroupText.setText(getString(R.string.settings_parameter_output_group_item1));
                    device.updateOutputExchange(false);
                    refreshCalcPreview();
                    suppressListeners = false;
                    break;
                }

                deviceModel.setOutputCount(group);
                outputGroupText.setText(item.getName());
                device.updateOutputExchange(false);

                break;
            }
            case REQUEST_SMART_SCAN: {
                // returnType 3 means the wizard finished: the scan ends without recovery, the
                // result is kept and the naming dialog opens. Any other return ends the scan using
                // the Recover extra, which is false when absent.
                int smartScanIntentType = (Integer) data.getSerializableExtra("returnType");
                if (smartScanIntentType == 3) {
                    endSmartScan(false);
                    smartStepModel = (UISmartStepModel) data.getSerializableExtra("SmartModel");
                    showSmartScanDialog();

                } else {
                    boolean recover = false;
                    if (data.hasExtra("Recover"))
                        recover = data.getBooleanExtra("Recover", true);
                    endSmartScan(recover);
                }
                break;
            }

            // Gamma mode is stored by value here, while the gamma table choice below is stored by
            // name.
            case REQUEST_GAMMA_MODE:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setGammaMode(item.getValue());
                gammaModeText.setText(item.getName());

                break;
            }
            case REQUEST_GAMMA_TAB_ITEM:
            {
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                deviceModel.setGammaName(item.getName());
                gammaTabText.setText(item.getName());

                break;
            }

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each selector row builds a Title, BackTitle and Data map and opens CommonSelectorActivity
     * with the request code that onActivityResult handles for it.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Back in the title bar follows the same validate-and-save path as the hardware back
            // key.
            case R.id.title_iv_left:
            case R.id.title_tv_left:
            {
                finishWithResult();
                break;
            }

            case R.id.settings_param_blanking_time:
            {
                // The popup is anchored below the blanking value.
                blankingPicker.showBelowAnchor(blankingTimeText);
                break;
            }
            case R.id.info:
            {
                showModuleInfo();
                break;
            }
            case R.id.settings_param_hub:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_hub));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillHubItems(data);
                mapData.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_HUB);
                break;
            }

            case R.id.settings_param_box_direction:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_box_direction));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillBoxDirectionItems(data);
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_BOX_DIRECTION);
                break;
            }

            case R.id.settings_param_output_mode:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_output_mode));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillOutputModeItems(data);
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_OUTPUT_MODE);
                break;
            }

            case R.id.settings_param_output_group:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_output_count));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillOutputGroupItems(data);
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_OUTPUT_COUNT);
                break;
            }

            case R.id.settings_param_oe:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_oe));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillOeItems(data);
                mapData.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_OE);
                break;
            }

            case R.id.settings_param_data:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_data));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillPolarityItems(data);
                mapData.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_DATA);
                break;
            }

            case R.id.settings_param_data_exchange:
            {
                DeviceParameterDataOutputExchangeFragment fragment = new DeviceParameterDataOutputExchangeFragment();
                // Recomputes and saves the exchange before the fragment reads the device, so the
                // fragment starts from the stored state.
                device.updateOutputExchange(false);
                saveDeviceSettings();

                fragment.setDevice(device);
                fragment.setModule(moduleModel);
                if (fragment.isVisible())
                    return;

                fragment.show(getSupportFragmentManager());

                break;
            }

            case R.id.settings_param_brightness_level:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_brightness_level));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillBrightnessItems(data);
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_BRIGHTNESS_LEVEL);
                break;
            }

            case R.id.settings_param_clock_freq:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_clock_freq));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillClockFreqItems(data, deviceModel.getClockFreq());
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_CLOCK_FREQ);
                break;
            }
            case R.id.settings_param_gclk:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", "GCLK");
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillClockFreqItems(data, deviceModel.getGclkFreq());
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_GCLK_FREQ);
                break;
            }
            case R.id.settings_param_line_change_time:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_line_change_time));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillLineChangeItems(data);
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_LINECHANGE_TIME);
                break;
            }

            case R.id.settings_param_display_mode:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_display_mode));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillDisplayModeItems(data);
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_DISPLAY_MODE);
                break;
            }

            case R.id.settings_param_gray_level:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_gray_level));
                mapData.put("BackTitle", getString(R.string.settings_parameter_title));

                // The gray, refresh-rate and refresh-multiple lists are rebuilt just before
                // opening so they reflect the current settings, and the list object itself is
                // passed.
                refreshGrayLevelItems(calcGrayLevelLimit());
                mapData.put("Data", grayLevelItems);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_GRAY_LEVEL);
                break;
            }

            // The module picker gets the whole device model; its result arrives under
            // REQUEST_DEVICE_PARAMETER_MODULE.
            case R.id.settings_param_module_common:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("DeviceModel", deviceModel);

                ActivityUtils.startActivityForResultWithSlide(this, DeviceParameterModuleActivity.class, mapData, REQUEST_DEVICE_PARAMETER_MODULE);
                break;
            }

            case R.id.settings_param_refresh_rate:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_refresh_rate));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                refreshRefreshRateItems(calcRefreshMultiple());
                mapData.put("Data", refreshRateItems);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_REFRESH_RATE);
                break;
            }

            case R.id.settings_param_refresh_multiple:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.settings_parameter_refresh_multiple));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                refreshRefreshMultipleItems(calcRefreshMultipleLimit());
                mapData.put("Data", refreshMultipleItems);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_REFRESH_MULTIPLE);
                break;
            }

            case R.id.settings_parameter_gamma_table:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("GrayLevel", deviceModel.getGrayLevel());
                mapData.put("GammaTab", deviceModel.getGammaTable());
                // The picker value is a percentage, so 220 is passed as 2.2.
                mapData.put("GammaCorrect", (float)gammaPicker.getValue() / (float)100);
                ActivityUtils.startActivityForResultWithSlide(this, GammaTableActivity.class, mapData, REQUEST_GAMMA_TAB);
                break;
            }

            case R.id.settings_param_gamma_mode:
            {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.device_param_gamma_mode));
                mapData.put("BackTitle", getString(R.string.device_parameter));

                ArrayList data = new ArrayList();
                fillGammaModeItems(data);
                mapData.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_GAMMA_MODE);
                break;
            }

            case R.id.settings_param_gamma_tab:
            {

                Map<String, Object> mapData = new HashMap<>();
                mapData.put("Title", getString(R.string.device_param_gamma_table));
                mapData.put("BackTitle", getString(R.string.device_parameter));
                mapData.put("Data", gammaTabItems);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, mapData, REQUEST_GAMMA_TAB_ITEM);
                break;
            }

            case R.id.send:
            {
                // Sending is blocked until the size checks pass.
                if (!validateSize())
                    break;

                sendParamsToDevice();
                refreshDeviceName();
                break;
            }

            case R.id.settings_parameter_load:
            {
                requestCardParams();
                break;
            }

            case R.id.parameter_import:
            {
                // Lets the user pick any file with an application MIME type; the result is read
                // under REQUEST_IMPORT.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/*");
                startActivityForResult(intent, REQUEST_IMPORT);
                return;
            }

            case R.id.parameter_export:
            {
                // moduleModel is cleared here and must be set again by saveDeviceSettings; export
                // stops when it is still null.
                moduleModel = null;
                updateFpgaFile(deviceModel);
                saveDeviceSettings();

                if (moduleModel == null) {
                    return;
                }

                // Uses the localized module name for the order number when such a string exists.
                int resId = getResources().getIdentifier("settings_parameter_module_item" + moduleModel.getOrderNo(), "string", getPackageName());
                String moduleName = moduleModel.getModuleName();
                if (resId != 0) {
                    moduleName = getString(resId);
                }

                // The file name is "<width>X<height>_<module name>.fkd", with "△" turned into
                // "U_", "/" into "_", "*" into "x" and spaces into "_". For example, 512 × 256 and
                // "△A 64*32" give "512X256_U_A_64x32.fkd".
                String fileName = String.format("%dX%d_%s",  deviceModel.getWidth(), deviceModel.getHeight(), moduleName.replace("\u25B3", "U_").replace("/", "_").replace("*", "x")) + ".fkd";
                fileName = fileName.replace(" ", "_");
                EditDialog.newInstance(2, getString(R.string.parameter_module_import_title), "", fileName, false)
                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder finder, BaseDialog dialog) {
                                finder.setClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String fileName2 = finder.getText2(R.id.edit);
                                        // Empty names and names over 100 characters are refused.
                                        // Otherwise the JSON is prepared in exportContent and the
                                        // system create-document screen opens.
                                        if (fileName2.isEmpty()) {
                                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.parameter_module_file_name_empty));
                                        } else {
                                            if (fileName2.length() > 100) {
                                                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.parameter_module_file_name_max));
                                                return;
                                            }
                                            DeviceParamModel deviceParamModel = new DeviceParamModel(deviceModel, moduleModel);
                                            Gson gson = new Gson();
                                            exportContent = gson.toJson(deviceParamModel, DeviceParamModel.class);

                                            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                            intent.setType("application/*");
                                            intent.putExtra(Intent.EXTRA_TITLE, fileName2);
                                            startActivityForResult(intent, REQUEST_EXPORT);
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                finder.setClickListener(R.id.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setShowPosition(0)
                        .showDialog(getSupportFragmentManager());
                break;
            }

            case R.id.parameter_share:
            {
                ShareParameterDialog.newInstance(getString(R.string.device_parameter_share))
                        .setConvertListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder finder, BaseDialog dialog) {
                                finder.setClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sharePhone = finder.getText2(R.id.phone_edit);
                                        // The phone must be present and at least 11 characters
                                        // long, and a name must be entered, before anything is
                                        // saved.
                                        if (StringUtils.isNullOrEmpty(sharePhone) || sharePhone.length() < 11)
                                        {
                                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.device_parameter_share_hint));
                                            return;
                                        }

                                        String editName = finder.getText2(R.id.name_edit);
                                        if (StringUtils.isNullOrEmpty(editName))
                                        {
                                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.device_parameter_bind_name_hint));
                                            return;
                                        }
                                        String editRemark = finder.getText2(R.id.remarks_edit);

                                        // Saves first so the share describes the stored settings;
                                        // the upload then runs as task 107.
                                        saveDeviceSettings();
                                        CommonParameterModel cpm = new CommonParameterModel();
                                        cpm.setUserId(getCurrentUserId());
                                        cpm.setDeviceName(editName);
                                        cpm.setWidth(deviceModel.getWidth() + "");
                                        cpm.setHeight(deviceModel.getHeight() + "");
                                        cpm.setiCType(getChipNameByModule(deviceModel.getModuleID()));
                                        cpm.setDecodeIcType(getDecodeChipNameByModule(deviceModel.getModuleID()));
                                        cpm.setModuleName(moduleModel.getModuleName());
                                        cpm.setCardType(getCardName());
                                        cpm.setRemarks(editRemark);
                                        executeTask(107, cpm);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setShowPosition(0)
                        .showDialog(getSupportFragmentManager());
                return;
            }

            case R.id.settings_parameter_smart_scan_add:
            {
                startSmartScan();
                break;
            }
            // default is placed before the last two cases. Java selects by label, so its position
            // does not change which case runs.
            default:
                break;

            case R.id.settings_parameter_chip_setting:
            {
                openChipSettings();
                break;
            }

            case R.id.settings_parameter_decode_chip_setting:
            {
                openDecodeChipSettings();
                break;
            }
        }
    }

    /**
     * Restores the original-value snapshot when the activity is recreated. It then sets the layout
     * and runs, in order: views, listeners, screen setup, device name and a suppressed bind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // The values were stored as Integer by onSaveInstanceState and are unboxed here.
            originalWidth = (int)savedInstanceState.getSerializable("OriginalWidth");
            originalHeight = (int)savedInstanceState.getSerializable("OriginalHeight");
            originalGrayLevel = (int)savedInstanceState.getSerializable("OriginalGrayLevel");
            originalGammaCorrection = (int)savedInstanceState.getSerializable("OriginalGammaCorrection");
            originalRedCorrection = (int)savedInstanceState.getSerializable("OriginalRedCorrection");
            originalBlueCorrection = (int)savedInstanceState.getSerializable("OriginalBlueCorrection");
            originalGreenCorrection = (int)savedInstanceState.getSerializable("OriginalGreenCorrection");
        }

        setContentView(R.layout.device_parameter_receive_card);

        bindViews();
        bindListeners();
        initScreen();

        refreshDeviceName();
        reloadParams();
    }

    /**
     * Back runs the validate-and-save path, so the screen stays open while validation fails. The
     * method returns true for every key code, so no key reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishWithResult();
        }
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        refreshTipText();
    }

    /**
     * Saves the original-value snapshot before the base state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("OriginalWidth", originalWidth);
        outState.putSerializable("OriginalHeight", originalHeight);
        outState.putSerializable("OriginalGrayLevel", originalGrayLevel);
        outState.putSerializable("OriginalGammaCorrection", originalGammaCorrection);
        outState.putSerializable("OriginalRedCorrection", originalRedCorrection);
        outState.putSerializable("OriginalBlueCorrection", originalBlueCorrection);
        outState.putSerializable("OriginalGreenCorrection", originalGreenCorrection);

        super.onSaveInstanceState(outState);
    }

    /**
     * The chip settings button is shown for any non-zero IC type.
     */
    void updateChipSettingVisibility(ModuleModel moduleModel) {
        chipSettingText.setVisibility(View.GONE);
        if (moduleModel.getICTypeID() != 0) {
            chipSettingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The decode chip button is shown only for the two decode types that openDecodeChipSettings
     * can open.
     */
    void updateDecodeChipVisibility(ModuleModel moduleModel) {
        decodeChipSettingText.setVisibility(View.GONE);
        int decodeChipType = moduleModel.getDecodeIcType();
        if (decodeChipType == 65539 || decodeChipType == 196609) {
            decodeChipSettingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the module's stored parameters to the form under suppression. Each getter of the
     * parameter object feeds one label: display mode, brightness, clock, GCLK, blanking, line
     * change, box direction, output mode and output group. The gray, multiple and rate lists are
     * also rebuilt, and deviceModel changes only through those rebuilds and the output exchange.
     * An exception silently skips the rest, and the flag is lowered afterwards.
     */
    void applyDeviceParams(ModuleEditor moduleHelper) {
        ModuleEditor.PerforParams refreshParams = moduleHelper.buildPerforParams();
        if (refreshParams == null) {
            return;
        }
        suppressListeners = true;
        try {
            int resId = getResources().getIdentifier("settings_parameter_display_mode_item" + refreshParams.getRepeat(), "string", getPackageName());
            displayModeText.setText(getString(resId));

            resId = getResources().getIdentifier("settings_parameter_brightness_level_item" + refreshParams.getExitEffect(), "string", getPackageName());
            brightnessText.setText(getString(resId));


            refreshGrayLevelItems(calcGrayLevelLimit());
            grayLevelText.setText(currentGrayLevelName());

            refreshRefreshMultipleItems(calcRefreshMultipleLimit());
            refreshMultipleText.setText(calcRefreshMultiple() + "");

            // Direction values below 16 are an exponent and become 1 << value, so 3 gives 8;
            // values of 16 and above are used as the multiple itself.
            int value = refreshParams.getDirection();
            if (value < 16) /*移位*/{
                value = (1 << value);
            }

            refreshRefreshRateItems(value);
            refreshRateText.setText(deviceModel.getRefreshRate() + "");


            resId = getResources().getIdentifier("settings_parameter_clock_freq_item" + refreshParams.getEntryEffect(), "string", getPackageName());
            rowPortText.setText(getString(resId));

            resId = getResources().getIdentifier("settings_parameter_clock_freq_item" + refreshParams.getHoldTime(), "string", getPackageName());
            gclkText.setText(getString(resId));

            blankingTimeText.setText(String.valueOf(refreshParams.getFontSize()));
            lineChangeTimeText.setText(refreshParams.getAlignment() + "");

            resId = getResources().getIdentifier("settings_parameter_box_direction_item" + refreshParams.getPageCount(), "string", getPackageName());
            boxDirectionText.setText(getString(resId));
            resId = getResources().getIdentifier("settings_parameter_output_mode_item" + refreshParams.getPauseTime(), "string", getPackageName());
            outputModeText.setText(getString(resId));
            resId = getResources().getIdentifier("settings_parameter_output_group_item" + refreshParams.getLoopCount(), "string", getPackageName());
            outputGroupText.setText(getString(resId));
            // A null or empty text clears the stored exchange.
            if (!StringUtils.isNullOrEmpty(refreshParams.getText())) {
                deviceModel.setOutputExchange(refreshParams.getText());
            } else {
                deviceModel.setOutputExchange("");
            }

            refreshOutputExchangeStyle();
            refreshCalcPreview();
        } catch (Exception ignored) {

        }
        suppressListeners = false;
    }

    /**
     * Messages -1 and 107 come from the share upload. Any other message the base did not handle
     * shows a generic error, and the method always reports the message as handled.
     */
    @Override
    protected boolean dispatchMessage(Message msg)
    {
        boolean ret = super.dispatchMessage(msg);

        switch (msg.what)
        {
            case -1:
                showErrorMessage(getString(R.string.device_parameter_share_failed), 1500);
                break;
            case 107:
                showErrorMessage(getString(R.string.device_parameter_share_success), 1500);
                break;
            default:
                if (!ret)
                    showErrorMessage(getString(R.string.common_handle_error_messages), 1500);
                break;
        }

        return true;
    }
}
