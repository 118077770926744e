/*
 * Base for the device parameter screens. It holds the device, its model, card, chosen chips and
 * module, and writes edited settings back. onCreate restores DeviceModel and CardModel from saved
 * state when they are there, and loadDeviceData then fills in whatever is still missing from the
 * "map" extra. saveDeviceSettings passes device fields through a ModuleEditor's PerforParams,
 * applies any chosen chips, copies the params back when a chip was set, and stores the display
 * parameters.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.os.Bundle;

import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.google.gson.Gson;

import java.util.Map;

import app.util.ActivityUtils;
import app.util.LocaleManager;
import app.util.StringUtils;

public class DeviceParameterBaseActivity extends UriBaseActivity {

    protected DeviceModel deviceModel = null;
    protected Device device = null;

    protected CardModel cardModel = null;
    /**
     * Chip choices made by a subclass screen. They are cleared on every loadDeviceData call, and
     * saveDeviceSettings applies them when they are set.
     */
    protected ChipModel icChipModel = null;
    protected ChipModel decodeChipModel = null;
    protected ModuleModel moduleModel = null;

    /**
     * Chip choices are cleared first, then the method returns once deviceModel exists. So the
     * intent is read only when nothing was restored and no earlier call loaded the device.
     */
    protected void loadDeviceData(boolean reload) {
        icChipModel = null;
        decodeChipModel = null;

        if (deviceModel != null) {
            return;
        }

        Map<String, Object> map = (Map<String, Object>) this.getIntent().getSerializableExtra("map");
        String deviceId = (String) map.get("DeviceID");

        device = new Device(this, deviceId);
        deviceModel = device.getDeviceModel();

        // The card is looked up only if saved state did not supply one.
        if (cardModel == null) {
            CardInfo cardInfo = new CardInfo(this, deviceModel.getCardID());
            cardModel = cardInfo.getCard();
        }
    }

    /**
     * PerforParams fields serve as slots for device values, for example gray level into speed and
     * width into line spacing. applyModuleToDevice reads the same slots back, so the two mappings
     * must stay in step.
     */
    protected void applyDeviceToModule(ModuleEditor moduleHelper, DeviceModel deviceModel) {
        if (null == moduleHelper || null == deviceModel) {
            return;
        }

        ModuleEditor.PerforParams p = moduleHelper.buildPerforParams();
        if (p == null)
            return;

        p.setSpeed(deviceModel.getGrayLevel());
        p.setRepeat(deviceModel.getDisplayMode());
        p.setDelay(deviceModel.getRefreshRate());
        p.setDirection(deviceModel.getRefreshMultiple());
        p.setEntryEffect(deviceModel.getClockFreq());
        p.setExitEffect(deviceModel.getBrightnessMode());
        p.setHoldTime(deviceModel.getGclkFreq());
        p.setFontSize(deviceModel.getBlankingTime());
        p.setAlignment(deviceModel.getLineChangeTime());
        p.setPageCount(deviceModel.getOutputDirection());
        p.setPauseTime(deviceModel.getOutputMode());
        p.setLoopCount(deviceModel.getOutputCount());
        p.setLineSpacing(deviceModel.getWidth());
        p.setCharSpacing(deviceModel.getHeight());
        p.setText(deviceModel.getOutputExchange());

        moduleHelper.setPerforParams(p);
    }

    protected void applyModuleToDevice(ModuleEditor moduleHelper, DeviceModel deviceModel) {
        if (null == moduleHelper || null == deviceModel) {
            return;
        }

        ModuleEditor.PerforParams p = moduleHelper.buildPerforParams();
        if (p == null)
            return;

        deviceModel.setGrayLevel(p.getSpeed());
        deviceModel.setDisplayMode(p.getRepeat());
        deviceModel.setRefreshRate(p.getDelay());
        deviceModel.setRefreshMultiple(p.getDirection());
        deviceModel.setClockFreq(p.getEntryEffect());
        deviceModel.setBrightnessMode(p.getExitEffect());
        deviceModel.setGclkFreq(p.getHoldTime());
        deviceModel.setBlankingTime(p.getFontSize());
        deviceModel.setLineChangeTime(p.getAlignment());
        deviceModel.setOutputDirection(p.getPageCount());
        deviceModel.setOutputMode(p.getPauseTime());
        deviceModel.setOutputCount(p.getLoopCount());
        // Size is copied only when both values are positive. For example, line spacing 0 keeps the
        // existing width and height.
        if (p.getLineSpacing() > 0 && p.getCharSpacing() > 0) {
            deviceModel.setWidth(p.getLineSpacing());
            deviceModel.setHeight(p.getCharSpacing());
        }

        // Null or empty text is stored as "".
        if (!StringUtils.isNullOrEmpty(p.getText())) {
            deviceModel.setOutputExchange(p.getText());
        } else {
            deviceModel.setOutputExchange("");
        }
    }

    protected void saveDeviceSettings() {
        if (device.getDeviceModel() != null) {
            ModuleEditor moduleHelper = new ModuleEditor(this.getApplicationContext(), device.getDeviceModel().getModuleID());

            moduleHelper.applyChipOption(device.getDeviceModel().getClockFreq());
            moduleHelper.applyDevice(device.getDeviceModel());
            moduleHelper.setFlag1(device.getDeviceModel().getOEPolarity());
            moduleHelper.setEnabled(device.getDeviceModel().getDataPolarity());

            applyDeviceToModule(moduleHelper, device.getDeviceModel());
            // Chips are applied only when the module's isCanDeleteFlag is false.
            if (!moduleHelper.getModule().isCanDeleteFlag()) {
                if (icChipModel != null) {
                    Chip chip = new Chip(this, icChipModel);
                    moduleHelper.applyIcChip(chip);
                }
                if (decodeChipModel != null) {
                    Chip chip = new Chip(this, decodeChipModel);
                    moduleHelper.applyDecodeChip(chip);
                }
            }

            // Copying back happens only if a chip was chosen, because applying a chip may change
            // the editor's params.
            if (icChipModel != null || decodeChipModel != null) {
                applyModuleToDevice(moduleHelper, device.getDeviceModel());
            }

            moduleHelper.deleteModule(true);

            // The editor's module is read after deleteModule(true) and kept in moduleModel.
            moduleModel = moduleHelper.getModule();

            // For current type 0, the UI and display sizes are set to the panel size (64 by 32
            // sets all four to 64 and 32), and a default connect setting is stored as JSON.
            if (device.getDeviceModel().getCurrentType() == 0) {
                DeviceModel model = deviceModel;

                model.setUiDisplayWidth(model.getWidth());
                model.setUiDisplayHeight(model.getHeight());

                model.setDisplayWidth(model.getWidth());
                model.setDisplayHeight(model.getHeight());

                ConnectSettingModel csm = device.buildDefaultConnectSetting();
                String currentConnectSetting = new Gson().toJson(csm,
                        ConnectSettingModel.class);
                deviceModel.setConnectSetting(currentConnectSetting);
            }
        }

        // Runs even when the device has no model, so display parameters are saved in every case.
        device.saveDisplayParam();
    }

    /**
     * The base keeps no originals of its own; a screen that has some records them in its override.
     */
    protected void cacheOriginalParams(boolean isReceiveCard) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // With automatic language on, the context is wrapped by LocaleManager before it is
        // attached.
        if (LocaleManager.getInstance().isAutoLanguage()) {
            super.attachBaseContext(LocaleManager.getInstance().wrapContext(newBase));
        } else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            DeviceModel deviceModel = (DeviceModel) savedInstanceState.getSerializable("DeviceModel");
            if (deviceModel != null) {
                this.deviceModel = deviceModel;
                this.device = new Device(this, deviceModel);
            }

            CardModel cardModel = (CardModel) savedInstanceState.getSerializable("CardInfo");
            if (cardModel != null) {
                this.cardModel = cardModel;
            }
        }

        // Runs after the restore so that a restored deviceModel makes loadDeviceData skip the
        // intent.
        loadDeviceData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.removeActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back.
        if (deviceModel != null) {
            outState.putSerializable("DeviceModel", deviceModel);
        }
        if (cardModel != null) {
            outState.putSerializable("CardInfo", cardModel);
        }

        super.onSaveInstanceState(outState);
    }
}
