/*
 * Edits the settings of the selected weather object in a program editor and fetches live weather
 * data for it. refreshObject copies the model from effectModel into switches, texts and images
 * while the inherited updating flag is set, so the listeners it triggers return early. After that,
 * each switch listener, popup handler, selector dialog and onClick case writes one user change
 * back to the model and sets the frame index to 1025. A city picker fed from the province.json
 * asset chooses the address, and WeatherQueryTask runs fetchWeather and fetchAirQuality off the UI
 * thread, storing parsed JSON as strings on the model. The style number (1 to 6) decides default
 * flags, font sizes and which layouts are visible.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;
import pickerbuilder.PickerBuilder;
import pickerlistener.OnOptionsSelectListener;
import pickerview.OptionsPicker;
import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.HttpUtils;
import app.util.LocaleManager;
import app.util.StringUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.WeatherControl;
import com.fk189.fkplayer.model.AirModel;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.ProvinceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.response.ApiResult;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.user.SwitchView;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The two ColorPickListener hooks in this class, getColorByIndex and onColorSelected, use the
 * integer item ids 29 to 36 that onClick passes to showColorPicker. Keep those three places in
 * step when adding a colour.
 */
public class PropertyWeatherFragment extends PropertyEffectFragmentBase implements ColorPickListener {

    private SwitchView addressFlagSwitch;
    private LinearLayout addressLayout;

    private TextView addressFontText;
    private LinearLayout addressFontLayout;
    private TextView addressSizeText;
    private LinearLayout addressSizeLayout;
    private ImageView addressBoldIcon;
    private ImageView addressItalicIcon;
    private ImageView addressUnderlineIcon;
    private LinearLayout addressColorLayout;
    private TextView addressColorText;

    /**
     * Filled from fkPlayerApp in the font picker setup, in the same order as the popup items, so a
     * popup position is used directly as an index into this list.
     */
    protected List addressFontList;
    /**
     * Created in setupContent. It stays null until then, so onClick can only open it after
     * onCreateView has run setupContent.
     */
    TitlePopup addressFontPicker = null;
    TitlePopup addressSizePicker = null;

    private SwitchView weatherFlagSwitch;
    private LinearLayout weatherLayout;

    private TextView weatherFontText;
    private LinearLayout weatherFontLayout;
    private TextView weatherSizeText;
    private LinearLayout weatherSizeLayout;
    private ImageView weatherBoldIcon;
    private ImageView weatherItalicIcon;
    private ImageView weatherUnderlineIcon;
    private LinearLayout weatherColorLayout;
    private TextView weatherColorText;

    protected List weatherFontList;
    TitlePopup weatherFontPicker = null;
    TitlePopup weatherSizePicker = null;

    private SwitchView weatherIconFlagSwitch;
    private LinearLayout weatherIconLayout;

    private TextView weatherIconSizeText;
    private LinearLayout weatherIconSizeLayout;

    TitlePopup weatherIconSizePicker = null;

    private SwitchView dateFlagSwitch;
    private SwitchView nongliFlagSwitch;
    private LinearLayout dateLayout;

    private TextView dateFontText;
    private LinearLayout dateFontLayout;
    private TextView dateSizeText;
    private LinearLayout dateSizeLayout;
    private ImageView dateBoldIcon;
    private ImageView dateItalicIcon;
    private ImageView dateUnderlineIcon;
    private LinearLayout dateColorLayout;
    private TextView dateColorText;

    protected List dateFontList;
    TitlePopup dateFontPicker = null;
    TitlePopup dateSizePicker = null;

    private SwitchView temperatureFlagSwitch;
    private LinearLayout temperatureLayout;

    private TextView temperatureFontText;
    private LinearLayout temperatureFontLayout;
    private TextView temperatureSizeText;
    private LinearLayout temperatureSizeLayout;
    private ImageView temperatureBoldIcon;
    private ImageView temperatureItalicIcon;
    private ImageView temperatureUnderlineIcon;
    private LinearLayout temperatureColorLayout;
    private TextView temperatureColorText;

    protected List temperatureFontList;
    TitlePopup temperatureFontPicker = null;
    TitlePopup temperatureSizePicker = null;

    private SwitchView windDirectionFlagSwitch;
    private LinearLayout windDirectionLayout;

    private TextView windDirectionFontText;
    private LinearLayout windDirectionFontLayout;
    private TextView windDirectionSizeText;
    private LinearLayout windDirectionSizeLayout;
    private ImageView windDirectionBoldIcon;
    private ImageView windDirectionItalicIcon;
    private ImageView windDirectionUnderlineIcon;
    private LinearLayout windDirectionColorLayout;
    private TextView windDirectionColorText;

    protected List windDirectionFontList;
    TitlePopup windDirectionFontPicker = null;
    TitlePopup windDirectionSizePicker = null;

    private SwitchView airQualityFlagSwitch;
    private LinearLayout airQualityLayout;

    private TextView airQualityFontText;
    private LinearLayout airQualityFontLayout;
    private TextView airQualitySizeText;
    private LinearLayout airQualitySizeLayout;
    private ImageView airQualityBoldIcon;
    private ImageView airQualityItalicIcon;
    private ImageView airQualityUnderlineIcon;
    private LinearLayout airQualityColorLayout;
    private TextView airQualityColorText;

    protected List airQualityFontList;
    TitlePopup airQualityFontPicker = null;
    TitlePopup airQualitySizePicker = null;

    private SwitchView informationFlagSwitch;
    private LinearLayout informationLayout;

    private TextView informationFontText;
    private LinearLayout informationFontLayout;
    private TextView informationSizeText;
    private LinearLayout informationSizeLayout;
    private ImageView informationBoldIcon;
    private ImageView informationItalicIcon;
    private ImageView informationUnderlineIcon;
    private LinearLayout informationColorLayout;
    private TextView informationColorText;

    protected List informationFontList;
    TitlePopup informationFontPicker = null;
    TitlePopup informationSizePicker = null;

    /**
     * Each SelectorDialog and its item list is built on the first click that needs it and reused
     * afterwards. The list object given to a dialog is the same one onClick later re-marks as
     * selected.
     */
    private SelectorDialog weatherDaysDialog = null;
    /**
     * Holds the style options from buildStyleOptions, whose values start at 1.
     */
    private ArrayList  styleItems = null;
    private SelectorDialog pictureStyleDialog = null;
    private ArrayList  pictureStyleItems = null;
    private SelectorDialog airOtherDialog = null;
    private ArrayList  airOtherItems = null;

    /**
     * Shows styleItems. Its listener, styleSelectListener, also resets defaults for the chosen
     * style.
     */
    private SelectorDialog styleDialog = null;
    private ArrayList  weatherDaysItems = null;

    private SelectorDialog alignDialog = null;
    private ArrayList  alignItems = null;

    private SelectorDialog rowSpaceDialog = null;
    private ArrayList  rowSpaceItems = null;

    /**
     * Set in onCreateView from the activity's Application. It supplies the font model lists and
     * typefaces, so setupContent and the update*Views methods need it first.
     */
    protected FkPlayerApp fkPlayerApp = null;

    /**
     * Each TitlePopup listener forwards the tapped item and its position. For font popups the
     * position indexes the matching font list, and for size popups only the item title is used.
     */
    private TitlePopup.TitlePopupListener addressFontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onAddressFontSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener addressSizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onAddressSizeSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener weatherFontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onWeatherFontSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener weatherSizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onWeatherSizeSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener weatherIconSizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onWeatherIconSizeSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener dateFontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onDateFontSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener dateSizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onDateSizeSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener temperatureFontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onTemperatureFontSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener temperatureSizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onTemperatureSizeSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener windDirectionFontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onWindDirectionFontSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener windDirectionSizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onWindDirectionSizeSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener airQualityFontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onAirQualityFontSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener airQualitySizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onAirQualitySizeSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener informationFontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onInformationFontSelected(item, position);
        }
    };

    private TitlePopup.TitlePopupListener informationSizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            onInformationSizeSelected(item, position);
        }
    };

    /**
     * Writes the loop switch state into the model. refreshObject sets the switch from the model
     * again on each refresh.
     */
    protected SwitchView.CheckedChangeListener loopSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // refreshObject sets updating while it calls setChecked on this switch, so returning
            // here stops the refresh from writing back to the model or changing the frame index.
            if (updating) return;
            effectModel.getWeather().setLoopFlag(isChecked);
            // Each edit handler in this class ends by setting the frame index to 1025 after
            // changing the model.
            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * When turned on, the address section is filled from the model before it becomes visible. When
     * turned off, only the model flag and visibility change, and the section's font settings are
     * kept.
     */
    private SwitchView.CheckedChangeListener addressSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setAddressFlag(true);
                // refreshObject fills this section only while the address flag is set, so the
                // views may still hold another object's values until this refresh runs.
                updateAddressViews();
                addressLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                effectModel.getWeather().setAddressFlag(false);
                addressLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
            // Re-evaluates which section switch is the last one on, so that switch can be locked.
            updateSwitchEnabledStates();
        }
    };

    /**
     * Same pattern as the address switch, for the weather text section.
     */
    private SwitchView.CheckedChangeListener weatherSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setWeatherFlag(true);
                updateWeatherViews();
                weatherLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                effectModel.getWeather().setWeatherFlag(false);
                weatherLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
            updateSwitchEnabledStates();
        }
    };

    /**
     * The weather icon section has only a size setting, so its refresh sets one text.
     */
    private SwitchView.CheckedChangeListener weatherIconSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setWeatherIconFlag(true);
                updateWeatherIconViews();
                weatherIconLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                effectModel.getWeather().setWeatherIconFlag(false);
                weatherIconLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
            updateSwitchEnabledStates();
        }
    };

    /**
     * Same pattern as the address switch, for the date section. The nongli switch inside the date
     * section has its own listener.
     */
    private SwitchView.CheckedChangeListener dateSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setDateFlag(true);
                updateDateViews();
                dateLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                effectModel.getWeather().setDateFlag(false);
                dateLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
            updateSwitchEnabledStates();
        }
    };

    /**
     * Writes the nongli flag only. It does not change visibility or the locked-switch rules.
     */
    private SwitchView.CheckedChangeListener nongliSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;
            effectModel.getWeather().setNongliFlag(isChecked);
            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Same pattern as the address switch, for the temperature section.
     */
    private SwitchView.CheckedChangeListener temperatureSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setTemperatureFlag(true);
                updateTemperatureViews();
                temperatureLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                effectModel.getWeather().setTemperatureFlag(false);
                temperatureLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
            updateSwitchEnabledStates();
        }
    };

    /**
     * Same pattern as the address switch, for the wind direction section.
     */
    private SwitchView.CheckedChangeListener windDirectionSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setWindDirectionFlag(true);
                updateWindDirectionViews();
                windDirectionLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                effectModel.getWeather().setWindDirectionFlag(false);
                windDirectionLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
            updateSwitchEnabledStates();
        }
    };

    /**
     * Same pattern as the address switch, for the air quality section.
     */
    private SwitchView.CheckedChangeListener airQualitySwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setAirQualityFlag(true);
                updateAirQualityViews();
                airQualityLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                effectModel.getWeather().setAirQualityFlag(false);
                airQualityLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
            updateSwitchEnabledStates();
        }
    };

    /**
     * Turning the information switch on restores the sub-item flags from their switches. Turning
     * it off clears every sub-item flag in the model but leaves the sub-item switches showing
     * their last state.
     */
    private SwitchView.CheckedChangeListener informationSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                // Styles 2, 5 and 6 do not allow the information block, and applyStyleDefaults
                // also turns it off for those styles. The switch the user just turned on is turned
                // back off and a message is shown.
                if (effectModel.getWeather().getStyle() == 2 ||
                        effectModel.getWeather().getStyle() == 5 ||
                        effectModel.getWeather().getStyle() == 6)
                {
                    // Setting updating first makes the listener call caused by the setChecked
                    // below return at its guard instead of running this code again.
                    updating = true;

                    if (informationFlagSwitch.isChecked())
                    {
                        informationFlagSwitch.setChecked(false, true);
                        effectModel.getWeather().setInformationFlag(false);
                        // The message text comes from a string resource and is shown through the
                        // fragment manager.
                        ActivityUtils.showConfirmDialog(getFragmentManager(), getString(R.string.program_property_weather_message_not_support_information));
                    }

                    updating = false;
                    // Returns before the frame index and switch enabled states are updated,
                    // because the model's information flag ends as false, just as it was.
                    return;
                }
                else
                {
                    // Turning information on copies the current state of the seven sub-item
                    // switches and the air-other switch into the model. Turning it off cleared
                    // those flags, but the switches kept their states.
                    effectModel.getWeather().setInformationFlag(true);
                    updateInformationViews();
                    effectModel.getWeather().setHumidityFlag(humidityFlagSwitch.isChecked());
                    effectModel.getWeather().setFillingFlag(fillingFlagSwitch.isChecked());
                    effectModel.getWeather().setDressingAdviceFlag(dressingAdviceFlagSwitch.isChecked());
                    effectModel.getWeather().setUltravioletRaysFlag(ultravioletRaysFlagSwitch.isChecked());
                    effectModel.getWeather().setCarWashingAdviceFlag(carWashingAdviceFlagSwitch.isChecked());
                    effectModel.getWeather().setTravelAdviceFlag(travelAdviceFlagSwitch.isChecked());
                    effectModel.getWeather().setExerciseAdviceFlag(exerciseAdviceFlagSwitch.isChecked());
                    effectModel.getWeather().setAirOtherFlag(airOtherFlagSwitch.isChecked());
                    informationLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Clears the information flag, the seven sub-item flags and the air-other flag in
                // the model. The sub-item switches are not changed.
                effectModel.getWeather().setInformationFlag(false);
                effectModel.getWeather().setHumidityFlag(false);
                effectModel.getWeather().setFillingFlag(false);
                effectModel.getWeather().setDressingAdviceFlag(false);
                effectModel.getWeather().setUltravioletRaysFlag(false);
                effectModel.getWeather().setCarWashingAdviceFlag(false);
                effectModel.getWeather().setTravelAdviceFlag(false);
                effectModel.getWeather().setExerciseAdviceFlag(false);
                effectModel.getWeather().setAirOtherFlag(false);
                informationLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
            updateSwitchEnabledStates();
        }
    };

    /**
     * Turning a sub-item on only sets its own flag. Turning one off also recomputes the model's
     * information flag through updateInformationFlag, so clearing the last sub-item clears the
     * information flag in the model, while the information switch keeps its checked state.
     */
    private SwitchView.CheckedChangeListener humiditySwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setHumidityFlag(true);
            }
            else
            {
                effectModel.getWeather().setHumidityFlag(false);
                // Example: with humidity as the only sub-flag on, switching humidity off makes all
                // seven flags false, so the information flag becomes false.
                updateInformationFlag();
            }
            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Same pattern as the humidity switch, for the filling flag.
     */
    private SwitchView.CheckedChangeListener fillingSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setFillingFlag(true);
            }
            else
            {
                effectModel.getWeather().setFillingFlag(false);
                updateInformationFlag();
            }
            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Same pattern as the humidity switch, for the dressing advice flag.
     */
    private SwitchView.CheckedChangeListener dressingAdviceSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setDressingAdviceFlag(true);
            }
            else
            {
                effectModel.getWeather().setDressingAdviceFlag(false);
                updateInformationFlag();
            }
            effectModel.setFrameIndex(1025);
        }
    };

    private SwitchView.CheckedChangeListener ultravioletRaysSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setUltravioletRaysFlag(true);
            }
            else
            {
                effectModel.getWeather().setUltravioletRaysFlag(false);
                updateInformationFlag();
            }
            effectModel.setFrameIndex(1025);
        }
    };

    private SwitchView.CheckedChangeListener carWashingAdviceSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setCarWashingAdviceFlag(true);
            }
            else
            {
                effectModel.getWeather().setCarWashingAdviceFlag(false);
                updateInformationFlag();
            }
            effectModel.setFrameIndex(1025);
        }
    };

    private SwitchView.CheckedChangeListener travelAdviceSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setTravelAdviceFlag(true);
            }
            else
            {
                effectModel.getWeather().setTravelAdviceFlag(false);
                updateInformationFlag();
            }
            effectModel.setFrameIndex(1025);
        }
    };

    private SwitchView.CheckedChangeListener exerciseAdviceSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setExerciseAdviceFlag(true);
            }
            else
            {
                effectModel.getWeather().setExerciseAdviceFlag(false);
                updateInformationFlag();
            }
            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Unlike the other information sub-items, this switch also shows or hides the air-other
     * layout, and it does not recompute the information flag when turned off.
     * updateInformationFlag does not read the air-other flag.
     */
    private SwitchView.CheckedChangeListener airOtherSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            if (isChecked)
            {
                effectModel.getWeather().setAirOtherFlag(true);
                // airOtherLayout holds the air-other type selector, whose label refreshObject
                // fills only while this flag is set.
                airOtherLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                effectModel.getWeather().setAirOtherFlag(false);
                airOtherLayout.setVisibility(View.GONE);
            }
            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Changing the style rewrites several flags and font sizes in the model, so the whole fragment
     * is reloaded from the model afterwards.
     */
    private SelectorDialog.ItemSelectListener styleSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int index) {
            if (updating) return;
            // Choosing the current style again returns here, so the user's flags and font sizes
            // are not replaced by the defaults.
            if (effectModel.getWeather().getStyle() == item.getValue()) return;

            styleText.setText(item.getName());
            // The selector value is the style number from buildStyleOptions, from 1 up to the last
            // style string resource.
            effectModel.getWeather().setStyle((byte)item.getValue());

            // Order matters: applyStyleDefaults writes flags and sizes to the model first, then
            // refreshObject pushes them into every switch and section under the updating guard.
            // Reversing the two would show the old style's values.
            applyStyleDefaults(effectModel.getWeather().getStyle());
            refreshObject();
            applyStyleVisibility(effectModel.getWeather().getStyle());

            // Example: switching to style 5 makes applyStyleDefaults set days to 7, so this shows
            // "7" followed by the days unit string.
            weatherDaysText.setText((int) effectModel.getWeather().getDays() + getString(R.string.program_property_weather_days_unit));

            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * The selected item carries the preview drawable built in buildPictureStyleOptions, so the
     * image is updated without loading the file again.
     */
    private SelectorDialog.ItemSelectListener pictureStyleSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int index) {
            if (updating) return;
            if (effectModel.getWeather().getPictureStyle() == item.getValue()) return;

            pictureStyleImage.setImageDrawable(item.getDrawable());
            effectModel.getWeather().setPictureStyle((byte)item.getValue());

            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Stores the air-other type (0 to 5 from buildAirOtherOptions) and shows its name.
     */
    private SelectorDialog.ItemSelectListener airOtherSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int index) {
            if (updating) return;
            if (effectModel.getWeather().getAirOtherType() == item.getValue()) return;

            airOtherText.setText(item.getName());
            effectModel.getWeather().setAirOtherType((byte)item.getValue());

            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Stores the number of forecast days (1 to 7). The label comes from the item name, which
     * already includes the unit.
     */
    private SelectorDialog.ItemSelectListener weatherDaysSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int index) {
            if (updating) return;
            if (effectModel.getWeather().getDays() == item.getValue()) return;

            weatherDaysText.setText(item.getName());
            effectModel.getWeather().setDays((byte)item.getValue());

            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Stores the align style (0 to 2 from buildAlignOptions).
     */
    private SelectorDialog.ItemSelectListener alignSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int index) {
            if (updating) return;
            if (effectModel.getWeather().getAlignStyle() == item.getValue()) return;

            alignText.setText(item.getName());
            effectModel.getWeather().setAlignStyle((byte)item.getValue());

            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Row space values run from 0 to 100. Unlike the other selectors, the value is passed to
     * setSpace without a cast to byte.
     */
    private SelectorDialog.ItemSelectListener rowSpaceSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int index) {
            if (updating) return;
            if (effectModel.getWeather().getSpace() == item.getValue()) return;

            rowSpaceText.setText(item.getName());
            effectModel.getWeather().setSpace(item.getValue());

            effectModel.setFrameIndex(1025);
        }
    };

    /**
     * Shows the preview image for the picture style. refreshObject loads it from a file named
     * after the style number.
     */
    private ImageView pictureStyleImage;

    /**
     * The three lists are parallel and filled once by loadProvinceData: provinceList holds the
     * provinces, cityNameLists holds one list of city names per province, and areaNameLists holds,
     * for each province, one list of area names per city.
     */
    private List provinceList = new ArrayList();
    /**
     * Entry i holds the city names of province i, in the same order as that province's city list.
     */
    private ArrayList cityNameLists = new ArrayList();
    /**
     * Entry [i][c] holds the area names of city c in province i. showCityPicker indexes it with
     * the picker's three selected positions.
     */
    private ArrayList areaNameLists = new ArrayList();

    private TextView styleText;
    private RelativeLayout pictureStyleLayout;
    private LinearLayout weatherDaysLayout;
    private TextView weatherDaysText;
    private LinearLayout weatherLineColorLayout;
    private LinearLayout lineColorLayout;
    private TextView lineColorText;

    private LinearLayout humidityDisplayLayout;
    private LinearLayout fillingDisplayLayout;
    private SwitchView humidityFlagSwitch;
    private SwitchView fillingFlagSwitch;

    private RelativeLayout otherInformationLayout;
    private LinearLayout tspDisplayLayout;
    private LinearLayout dressingAdviceDisplayLayout;
    private LinearLayout ultravioletRaysDisplayLayout;
    private LinearLayout carWashingAdviceDisplayLayout;
    private LinearLayout travelAdviceDisplayLayout;
    private LinearLayout exerciseAdviceDisplayLayout;

    private SwitchView dressingAdviceFlagSwitch;
    private SwitchView ultravioletRaysFlagSwitch;
    private SwitchView carWashingAdviceFlagSwitch;
    private SwitchView travelAdviceFlagSwitch;
    private SwitchView exerciseAdviceFlagSwitch;

    private LinearLayout airOtherLayout;

    private SwitchView airOtherFlagSwitch;
    private TextView airOtherText;
    private LinearLayout alignStyleLayout;
    private TextView alignText;
    private LinearLayout rowSpaceLayout;
    private TextView rowSpaceText;
    private LinearLayout getWeatherInfoLayout;

    private TextView cityText;
    private RelativeLayout cityLayout;
    private SwitchView loopFlagSwitch;

    private LinearLayout commonTabLayout;
    private LinearLayout formatTabLayout;
    private LinearLayout animationTabLayout;

    private LinearLayout commonContentLayout;
    private LinearLayout formatContentLayout;
    private LinearLayout animationContentLayout;

    private RelativeLayout dateTimeLayout;
    private RelativeLayout windDirectionDisplayLayout;
    private RelativeLayout airQualityDisplayLayout;

    /**
     * Assigned in refreshObject from the selected object, and only when its object type is 14.
     * Handlers that use it assume refreshObject has already run.
     */
    private WeatherControl effectModel;
    /**
     * Holds the result of the last loadAirModel call in fetchAirQuality.
     */
    private AirModel airModel;

    /**
     * Writes a fixed air-other string with "**" in place of each value. fetchAirQuality uses it
     * when it has no usable data.
     */
    private void setAirOtherPlaceholder()
    {
        effectModel.getWeather().setAirOther("PM2.5: **;PM10: **;NO2: **;SO2: **;O3: **;CO: **");
    }

    // The system property fkplayer.weatherUrl (e.g. http://127.0.0.1:18936) points the weather
    // host elsewhere.
    private static String weatherBaseUrl() {
        String url = System.getProperty("fkplayer.weatherUrl");
        // An unset or empty property falls back to the built-in HTTPS host on port 18935.
        return StringUtils.isNullOrEmpty(url) ? "https://weather-api.example:18935" : url;
    }

    /**
     * Called from WeatherQueryTask on its background thread. It sets the model's air quality text
     * and air-other string from the service response, or writes the placeholder on an empty
     * response, a non-"200" result code, a non-"0" error code or any exception. Only an empty
     * content field shows an error dialog.
     */
    public void fetchAirQuality(String cityStr)
    {
        String       text     = "";

        try
        {
            // URLEncoder encodes the city as UTF-8 form data. A combined "X;Y" city from
            // onPreExecute becomes "X%3BY", and spaces become "+".
            text = HttpUtils.httpGet(cityStr,weatherBaseUrl() + "/api/getAirQuality?userID=YOUR_USER_ID&apiKey=YOUR_API_KEY&cityName=" + URLEncoder.encode(cityStr,"utf-8"),getContext());
            String curLanguage = LocaleManager.getInstance().getLocale().getCountry();

            // An empty response body does not show an error message here, unlike fetchWeather,
            // because air data is optional after a weather query.
            if (text.equals(""))
            {
                setAirOtherPlaceholder();
            }
            else
            {
                // Gson maps the body onto ApiResult, and its content field holds a second JSON
                // document as text, which is parsed again below.
                ApiResult apiResult = new Gson().fromJson(text, ApiResult.class);

                if ("".equals(apiResult.getContent()))
                {
                    showWeatherErrorMessage(curLanguage);
                }
                else
                {
                    JSONObject AiroInfo = new JSONObject(apiResult.getContent());
                    String resultCode = "";
                    // org.json getString throws JSONException when the key is missing. The catch
                    // block below then writes the placeholder.
                    resultCode = AiroInfo.getString("resultcode");

                    if (resultCode == null || !resultCode.equals("200"))
                    {
                        setAirOtherPlaceholder();
                    }
                    else
                    {
                        String error_code = "";
                        error_code = AiroInfo.getString("error_code");

                        // Both codes must match before the result is used: resultcode "200" and
                        // error_code "0".
                        if (error_code == null || !error_code.equals("0"))
                        {
                            setAirOtherPlaceholder();
                        }
                        else
                        {
                            // Only the first element of the result array is read. Its citynow
                            // field is itself a JSON string, so it is parsed into a JSONObject
                            // again.
                            JSONArray resultJSON = AiroInfo.getJSONArray("result");
                            JSONObject reultOneJSON = resultJSON.getJSONObject(0);
                            String citynow = reultOneJSON.getString("citynow");
                            JSONObject citynowJSON = new JSONObject(citynow);
                            String AQIStr = citynowJSON.getString("AQI");
                            String qualityStr = citynowJSON.getString("quality");

                            // Example: AQI "85" and quality text Q give the air quality label, two
                            // spaces, "85", two spaces and Q.
                            effectModel.getWeather().setAirQuality(getString(R.string.program_property_weather_air_quality) + "  " + AQIStr + "  " + qualityStr);

                            boolean displayGreater = false;

                            // A non-numeric AQI makes parseInt throw NumberFormatException, which
                            // is caught below and leaves the air-other placeholder in place.
                            int currentAQI = Integer.parseInt(AQIStr);

                            // Values above 500 are capped and shown with ">"
                            if (currentAQI > 500)
                            {
                                // Example: AQI 620 becomes 500 with displayGreater set, so the
                                // pollutant values for 500 are shown with ">" in place of ": ".
                                currentAQI = 500;
                                displayGreater = true;
                            }

                            // loadAirModel receives the capped AQI, so it never gets a value above
                            // 500.
                            airModel = effectModel.loadAirModel(currentAQI);

                            // The two formats differ only in the separator after each pollutant
                            // name. Both keep the order PM2.5, PM10, NO2, SO2, O3, CO, with
                            // entries split by ";".
                            if (!displayGreater)
                            {
                                effectModel.getWeather().setAirOther("PM2.5: " + airModel.getPM25() + ";PM10: " + airModel.getPM10() + ";NO2: " + airModel.getNO2() + ";SO2: " + airModel.getSO2() + ";O3: " + airModel.getO3() + ";CO: " + airModel.getCO());
                            }
                            else
                            {
                                effectModel.getWeather().setAirOther("PM2.5> " + airModel.getPM25() + ";PM10> " + airModel.getPM10() + ";NO2> " + airModel.getNO2() + ";SO2> " + airModel.getSO2() + ";O3> " + airModel.getO3() + ";CO> " + airModel.getCO());
                            }

                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including parse errors and missing keys, leaves the model with the "**"
            // placeholder rather than a partial air-other string.
            setAirOtherPlaceholder();
            e.printStackTrace();
        }
    }

    /**
     * Runs on WeatherQueryTask's background thread. It returns true only when the whole response
     * was parsed. An empty body, empty content, a bad result code or a bad error code shows the
     * error dialog and returns false, while an exception returns false without a dialog.
     */
    public boolean fetchWeather(String cityStr)
    {
        String       text        = "";

        try
        {
            // The request has the same form as in fetchAirQuality, with the getWeather path and
            // the same encoded city.
            text = HttpUtils.httpGet(cityStr,weatherBaseUrl() + "/api/getWeather?userID=YOUR_USER_ID&apiKey=YOUR_API_KEY&cityName=" + URLEncoder.encode(cityStr,"utf-8"),getContext());
            String curLanguage = LocaleManager.getInstance().getLocale().getCountry();

            // An empty response shows the error dialog and returns false, which also means
            // WeatherQueryTask fetches air data only if an air flag is set.
            if (text.equals(""))
            {
                showWeatherErrorMessage(curLanguage);
                return false;
            }
            else
            {
                ApiResult apiResult = new Gson().fromJson(text, ApiResult.class);

                if ("".equals(apiResult.getContent()))
                {
                    showWeatherErrorMessage(curLanguage);
                    return false;
                }
                else
                {
                    JSONObject weatherInfo = new JSONObject(apiResult.getContent());
                    String resultCode = "";
                    resultCode = weatherInfo.getString("resultcode");

                    // Validation stops at the first failing code, so error_code is read only after
                    // resultcode has been checked.
                    if (resultCode == null || !resultCode.equals("200"))
                    {
                        showWeatherErrorMessage(curLanguage);
                        return false;
                    }

                    String error_code = "";
                    error_code = weatherInfo.getString("error_code");

                    if (error_code == null ||!error_code.equals("0"))
                    {
                        showWeatherErrorMessage(curLanguage);
                        return false;
                    }
                    else
                    {
                        // result and result.sk are JSON strings nested in the JSON text, so each
                        // is parsed again before its fields are read.
                        String resultInfo = weatherInfo.getString("result");
                        JSONObject resultInfoJSON = new JSONObject(resultInfo);
                        String skInfo = resultInfoJSON.getString("sk");
                        JSONObject skInfoJSON = new JSONObject(skInfo);
                        String humidity = skInfoJSON.getString("humidity");

                        // Each scalar field is stored only when it is non-blank and not the
                        // literal text "null". Otherwise the model keeps its earlier value.
                        if (humidity != null && !humidity.equals("") && !humidity.equals("null") && humidity.trim().length() != 0)
                        {
                            effectModel.getWeather().setHumidity(humidity);
                        }

                        String todayInfo = resultInfoJSON.getString("today");
                        JSONObject todayInfoJSON = new JSONObject(todayInfo);

                        // The response's city name replaces the model address, which the address
                        // section displays.
                        String city = todayInfoJSON.getString("city");

                        if (city != null && !city.equals("") && !city.equals("null") && city.trim().length() != 0)
                        {
                            effectModel.getWeather().setAddress(city);
                        }

                        // dressing_index is stored as the filling value, and dressing_advice below
                        // is stored as the dressing advice value.
                        String dressing_index = todayInfoJSON.getString("dressing_index"); //穿衣指数

                        if (dressing_index != null && !dressing_index.equals("") && !dressing_index.equals("null") && dressing_index.trim().length() != 0)
                        {
                            effectModel.getWeather().setFilling(dressing_index);
                        }

                        String dressing_advice = todayInfoJSON.getString("dressing_advice");

                        if (dressing_advice != null && !dressing_advice.equals("") && !dressing_advice.equals("null") && dressing_advice.trim().length() != 0)
                        {
                            effectModel.getWeather().setDressingAdvice(dressing_advice);
                        }

                        String uv_index = todayInfoJSON.getString("uv_index");

                        if (uv_index != null && !uv_index.equals("") && !uv_index.equals("null") && uv_index.trim().length() != 0)
                        {
                            effectModel.getWeather().setUltravioletRays(uv_index);
                        }

                        String wash_index = todayInfoJSON.getString("wash_index");

                        if (wash_index != null && !wash_index.equals("") && !wash_index.equals("null") && wash_index.trim().length() != 0)
                        {
                            effectModel.getWeather().setCarWashingAdvice(wash_index);
                        }

                        String travel_index = todayInfoJSON.getString("travel_index");

                        if (travel_index != null && !travel_index.equals("") && !travel_index.equals("null") && travel_index.trim().length() != 0)
                        {
                            effectModel.getWeather().setTravelAdvice(travel_index);
                        }

                        String exercise_index = todayInfoJSON.getString("exercise_index");

                        if (exercise_index != null && !exercise_index.equals("") && !exercise_index.equals("null") && exercise_index.trim().length() != 0)
                        {
                            effectModel.getWeather().setExerciseAdvice(exercise_index);
                        }

                        // The future array holds one object per forecast day. Its fields are
                        // joined into the four "|"-terminated lists below.
                        JSONArray futureArray = resultInfoJSON.getJSONArray("future");

                        // The four lists are cleared before the loop, so a second query replaces
                        // the earlier forecast instead of adding to it.
                        effectModel.getWeather().setDate("");
                        effectModel.getWeather().setTemperature("");
                        effectModel.getWeather().setWeather("");
                        effectModel.getWeather().setWindDirection("");

                        // Example: two days with temperatures "3~10" and "5~12" leave the
                        // temperature list as "3~10|5~12|", with a trailing separator after each
                        // entry.
                        for (int i = 0; i < futureArray.length(); i++)
                        {
                            JSONObject futureInfoJSON = futureArray.getJSONObject(i);
                            String date = futureInfoJSON.getString("date");
                            // The 8-digit date field is split at positions 4 and 6 into
                            // year/month/day with slashes. A shorter value throws
                            // StringIndexOutOfBoundsException, the method returns false, and any
                            // entries added before the failure remain.
                            String date_displayStr = date.substring(0,4) + "/" + date.substring(4,6) + "/" + date.substring(6,8);

                            if (date_displayStr != null && !date_displayStr.equals("") && !date_displayStr.equals("null") && date_displayStr.trim().length() != 0)
                            {
                                // Each list is read back from the model and extended, so the model
                                // string holds the running result of the loop.
                                String dateLists = effectModel.getWeather().getDate();
                                effectModel.getWeather().setDate(dateLists + date_displayStr + "|");
                            }

                            String temperature = futureInfoJSON.getString("temperature");

                            if (temperature != null && !temperature.equals("") && !temperature.equals("null") && temperature.trim().length() != 0)
                            {
                                String temperatureLists = effectModel.getWeather().getTemperature();
                                effectModel.getWeather().setTemperature(temperatureLists + temperature + "|");
                            }

                            String weather = futureInfoJSON.getString("weather");

                            if (weather != null && !weather.equals("") && !weather.equals("null") && weather.trim().length() != 0)
                            {
                                String weatherLists = effectModel.getWeather().getWeather();
                                effectModel.getWeather().setWeather(weatherLists + weather + "|");
                            }

                            // The wind text is stored in the wind direction list.
                            String wind = futureInfoJSON.getString("wind");

                            if (wind != null && !wind.equals("") && !wind.equals("null") && wind.trim().length() != 0)
                            {
                                String windLists = effectModel.getWeather().getWindDirection();
                                effectModel.getWeather().setWindDirection(windLists + wind + "|");
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions are only logged, so a JSON or network failure shows no dialog and leaves
            // fields that were already updated as they are.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Looks up every view this fragment uses in rootView. It must run after the layout is inflated
     * in onCreateView and before setupContent and setupListeners, which use these fields.
     */
    @Override
    protected void initViews() {
        // The base class finds its own views first, so its fields are set before this fragment
        // uses them.
        super.initViews();

        // Each section has a flag switch, a container layout, font and size rows, three style
        // icons and a colour row. The field names follow these view ids.
        addressFlagSwitch = rootView.findViewById(R.id.program_property_address_flag);
        addressLayout = rootView.findViewById(R.id.property_address_layout);
        addressFontText = rootView.findViewById(R.id.property_editor_address_font);
        addressFontLayout = rootView.findViewById(R.id.property_editor_address_font_layout);
        addressSizeText = rootView.findViewById(R.id.property_editor_address_size);
        addressSizeLayout = rootView.findViewById(R.id.property_editor_address_size_layout);
        addressBoldIcon = rootView.findViewById(R.id.property_editor_address_bold);
        addressItalicIcon = rootView.findViewById(R.id.property_editor_address_italic);
        addressUnderlineIcon = rootView.findViewById(R.id.property_editor_address_underline);
        addressColorLayout = rootView.findViewById(R.id.property_editor_address_color_layout);
        addressColorText = rootView.findViewById(R.id.property_editor_address_color_text);

        weatherFlagSwitch = rootView.findViewById(R.id.program_property_weather_flag);
        weatherLayout = rootView.findViewById(R.id.property_weather_layout);
        weatherFontText = rootView.findViewById(R.id.property_editor_weather_font);
        weatherFontLayout = rootView.findViewById(R.id.property_editor_weather_font_layout);
        weatherSizeText = rootView.findViewById(R.id.property_editor_weather_size);
        weatherSizeLayout = rootView.findViewById(R.id.property_editor_weather_size_layout);
        weatherBoldIcon = rootView.findViewById(R.id.property_editor_weather_bold);
        weatherItalicIcon = rootView.findViewById(R.id.property_editor_weather_italic);
        weatherUnderlineIcon = rootView.findViewById(R.id.property_editor_weather_underline);
        weatherColorLayout = rootView.findViewById(R.id.property_editor_weather_color_layout);
        weatherColorText = rootView.findViewById(R.id.property_editor_weather_color_text);

        weatherIconFlagSwitch = rootView.findViewById(R.id.program_property_weather_icon_flag);
        weatherIconLayout = rootView.findViewById(R.id.property_weather_icon_layout);
        weatherIconSizeText = rootView.findViewById(R.id.property_editor_weather_icon_size);
        weatherIconSizeLayout = rootView.findViewById(R.id.property_editor_weather_icon_size_layout);

        dateFlagSwitch = rootView.findViewById(R.id.program_property_date_flag);
        nongliFlagSwitch = rootView.findViewById(R.id.program_property_nongli_flag);
        dateLayout = rootView.findViewById(R.id.property_date_layout);
        dateFontText = rootView.findViewById(R.id.property_editor_date_font);
        dateFontLayout = rootView.findViewById(R.id.property_editor_date_font_layout);
        dateSizeText = rootView.findViewById(R.id.property_editor_date_size);
        dateSizeLayout = rootView.findViewById(R.id.property_editor_date_size_layout);
        dateBoldIcon = rootView.findViewById(R.id.property_editor_date_bold);
        dateItalicIcon = rootView.findViewById(R.id.property_editor_date_italic);
        dateUnderlineIcon = rootView.findViewById(R.id.property_editor_date_underline);
        dateColorLayout = rootView.findViewById(R.id.property_editor_date_color_layout);
        dateColorText = rootView.findViewById(R.id.property_editor_date_color_text);

        temperatureFlagSwitch = rootView.findViewById(R.id.program_property_temperature_flag);
        temperatureLayout = rootView.findViewById(R.id.property_temperature_layout);
        temperatureFontText = rootView.findViewById(R.id.property_editor_temperature_font);
        temperatureFontLayout = rootView.findViewById(R.id.property_editor_temperature_font_layout);
        temperatureSizeText = rootView.findViewById(R.id.property_editor_temperature_size);
        temperatureSizeLayout = rootView.findViewById(R.id.property_editor_temperature_size_layout);
        temperatureBoldIcon = rootView.findViewById(R.id.property_editor_temperature_bold);
        temperatureItalicIcon = rootView.findViewById(R.id.property_editor_temperature_italic);
        temperatureUnderlineIcon = rootView.findViewById(R.id.property_editor_temperature_underline);
        temperatureColorLayout = rootView.findViewById(R.id.property_editor_temperature_color_layout);
        temperatureColorText = rootView.findViewById(R.id.property_editor_temperature_color_text);

        windDirectionFlagSwitch = rootView.findViewById(R.id.program_property_wind_direction_flag);
        windDirectionLayout = rootView.findViewById(R.id.property_wind_direction_layout);
        windDirectionFontText = rootView.findViewById(R.id.property_editor_wind_direction_font);
        windDirectionFontLayout = rootView.findViewById(R.id.property_editor_wind_direction_font_layout);
        windDirectionSizeText = rootView.findViewById(R.id.property_editor_wind_direction_size);
        windDirectionSizeLayout = rootView.findViewById(R.id.property_editor_wind_direction_size_layout);
        windDirectionBoldIcon = rootView.findViewById(R.id.property_editor_wind_direction_bold);
        windDirectionItalicIcon = rootView.findViewById(R.id.property_editor_wind_direction_italic);
        windDirectionUnderlineIcon = rootView.findViewById(R.id.property_editor_wind_direction_underline);
        windDirectionColorLayout = rootView.findViewById(R.id.property_editor_wind_direction_color_layout);
        windDirectionColorText = rootView.findViewById(R.id.property_editor_wind_direction_color_text);

        airQualityFlagSwitch = rootView.findViewById(R.id.program_property_air_quality_flag);
        airQualityLayout = rootView.findViewById(R.id.property_air_quality_layout);
        airQualityFontText = rootView.findViewById(R.id.property_editor_air_quality_font);
        airQualityFontLayout = rootView.findViewById(R.id.property_editor_air_quality_font_layout);
        airQualitySizeText = rootView.findViewById(R.id.property_editor_air_quality_size);
        airQualitySizeLayout = rootView.findViewById(R.id.property_editor_air_quality_size_layout);
        airQualityBoldIcon = rootView.findViewById(R.id.property_editor_air_quality_bold);
        airQualityItalicIcon = rootView.findViewById(R.id.property_editor_air_quality_italic);
        airQualityUnderlineIcon = rootView.findViewById(R.id.property_editor_air_quality_underline);
        airQualityColorLayout = rootView.findViewById(R.id.property_editor_air_quality_color_layout);
        airQualityColorText = rootView.findViewById(R.id.property_editor_air_quality_color_text);

        informationFlagSwitch = rootView.findViewById(R.id.program_property_information_flag);
        informationLayout = rootView.findViewById(R.id.property_information_layout);
        informationFontText = rootView.findViewById(R.id.property_editor_information_font);
        informationFontLayout = rootView.findViewById(R.id.property_editor_information_font_layout);
        informationSizeText = rootView.findViewById(R.id.property_editor_information_size);
        informationSizeLayout = rootView.findViewById(R.id.property_editor_information_size_layout);
        informationBoldIcon = rootView.findViewById(R.id.property_editor_information_bold);
        informationItalicIcon = rootView.findViewById(R.id.property_editor_information_italic);
        informationUnderlineIcon = rootView.findViewById(R.id.property_editor_information_underline);
        informationColorLayout = rootView.findViewById(R.id.property_editor_information_color_layout);
        informationColorText = rootView.findViewById(R.id.property_editor_information_color_text);

        humidityDisplayLayout = rootView.findViewById(R.id.property_weather_humidity_display);
        fillingDisplayLayout = rootView.findViewById(R.id.property_weather_filling_display);

        otherInformationLayout = rootView.findViewById(R.id.property_weather_other_information_display);
        tspDisplayLayout = rootView.findViewById(R.id.property_weather_tsp_display);
        dressingAdviceDisplayLayout = rootView.findViewById(R.id.property_weather_dressing_advice_display);
        ultravioletRaysDisplayLayout = rootView.findViewById(R.id.property_weather_ultraviolet_rays_display);
        carWashingAdviceDisplayLayout = rootView.findViewById(R.id.property_weather_car_washing_advice_display);
        travelAdviceDisplayLayout = rootView.findViewById(R.id.property_weather_travel_advice_display);
        exerciseAdviceDisplayLayout = rootView.findViewById(R.id.property_weather_exercise_advice_display);

        humidityFlagSwitch = rootView.findViewById(R.id.property_humidity_flag);
        fillingFlagSwitch = rootView.findViewById(R.id.property_filling_flag);
        dressingAdviceFlagSwitch = rootView.findViewById(R.id.property_dressing_advice_flag);
        ultravioletRaysFlagSwitch = rootView.findViewById(R.id.property_ultraviolet_rays_flag);
        carWashingAdviceFlagSwitch = rootView.findViewById(R.id.property_car_washing_advice_flag);
        travelAdviceFlagSwitch = rootView.findViewById(R.id.property_travel_advice_flag);
        exerciseAdviceFlagSwitch = rootView.findViewById(R.id.property_exercise_advice_flag);

        cityText = rootView.findViewById(R.id.property_city);
        cityLayout = rootView.findViewById(R.id.property_city_layout);
        loopFlagSwitch = rootView.findViewById(R.id.property_weather_loop);

        // These three tab views get click listeners, and onClick switches the matching content
        // layout by their ids.
        commonTabLayout = rootView.findViewById((R.id.property_tab_weather_common));
        formatTabLayout = rootView.findViewById((R.id.property_tab_weather_format));
        animationTabLayout = rootView.findViewById((R.id.property_tab_weather_animation));

        commonContentLayout = rootView.findViewById(R.id.property_weather_common);
        formatContentLayout = rootView.findViewById(R.id.property_weather_format);
        animationContentLayout = rootView.findViewById(R.id.property_object_animation);

        // These layouts group the optional display sections and are shown or hidden per style by
        // applyStyleLayoutVisibility.
        dateTimeLayout = rootView.findViewById(R.id.program_date_time_layout);
        windDirectionDisplayLayout = rootView.findViewById(R.id.program_wind_direction_layout);
        airQualityDisplayLayout = rootView.findViewById(R.id.program_air_quality_layout);

        styleText = rootView.findViewById(R.id.weather_style_text);
        pictureStyleLayout = rootView.findViewById(R.id.weather_picture_style_layout);
        pictureStyleImage = rootView.findViewById(R.id.weather_picture_style_image);

        weatherDaysLayout = rootView.findViewById(R.id.weather_style_several_days_layout);
        weatherDaysText = rootView.findViewById(R.id.weather_style_several_days);

        weatherLineColorLayout = rootView.findViewById(R.id.weather_line_color_layout);
        lineColorLayout = rootView.findViewById(R.id.property_line_color_layout);
        lineColorText = rootView.findViewById(R.id.property_line_color_text);

        airOtherFlagSwitch = rootView.findViewById(R.id.property_PM25_flag);
        airOtherLayout = rootView.findViewById(R.id.program_property_weather_pm25_layout);
        airOtherText = rootView.findViewById(R.id.weather_air_other_text);

        alignStyleLayout = rootView.findViewById(R.id.weather_align_style_layout);
        alignText = rootView.findViewById(R.id.weather_align_text);
        rowSpaceLayout = rootView.findViewById(R.id.weather_row_space_layout);
        rowSpaceText = rootView.findViewById(R.id.weather_row_space_text);

        getWeatherInfoLayout = rootView.findViewById(R.id.property_get_weather_info);
    }

    /**
     * Copies the address section's font name, size, colour and style states from the model into
     * its views. It also stores a typeface built from the model's font back into effectModel.
     */
    private void updateAddressViews() {
        addressFontText.setText(effectModel.getAddressFont().getFontName());
        // The typeface is rebuilt from the font model each time this section is refreshed, so a
        // font change from another object is applied.
        effectModel.setAddressTypeface(fkPlayerApp.getTypeface(activity, effectModel.getAddressFont()));
        addressSizeText.setText("" + effectModel.getWeather().getAddressFontSize());
        // The cast narrows the stored colour to the int that setBackgroundColor takes.
        addressColorText.setBackgroundColor((int) effectModel.getWeather().getAddressRGB());

        // A red tint marks a style as on and a white tint marks it as off. The onClick toggles use
        // the same colours.
        if (effectModel.getWeather().getAddressFontBold()) {
            addressBoldIcon.setColorFilter(Color.RED);
        } else {
            addressBoldIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getAddressFontItalic()) {
            addressItalicIcon.setColorFilter(Color.RED);
        } else {
            addressItalicIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getAddressFontUnderline()) {
            addressUnderlineIcon.setColorFilter(Color.RED);
        } else {
            addressUnderlineIcon.setColorFilter(Color.WHITE);
        }
    }

    private void updateWeatherViews() {
        weatherFontText.setText(effectModel.getWeatherFont().getFontName());
        effectModel.setWeatherTypeface(fkPlayerApp.getTypeface(activity, effectModel.getWeatherFont()));
        weatherSizeText.setText("" + effectModel.getWeather().getWeatherFontSize());
        weatherColorText.setBackgroundColor((int) effectModel.getWeather().getWeatherRGB());

        if (effectModel.getWeather().getWeatherFontBold()) {
            weatherBoldIcon.setColorFilter(Color.RED);
        } else {
            weatherBoldIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getWeatherFontItalic()) {
            weatherItalicIcon.setColorFilter(Color.RED);
        } else {
            weatherItalicIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getWeatherFontUnderline()) {
            weatherUnderlineIcon.setColorFilter(Color.RED);
        } else {
            weatherUnderlineIcon.setColorFilter(Color.WHITE);
        }
    }

    /**
     * The icon section has no font or colour, so only its size is refreshed.
     */
    private void updateWeatherIconViews() {
        weatherIconSizeText.setText("" + effectModel.getWeather().getWeatherIconSize());
    }

    private void updateDateViews() {
        dateFontText.setText(effectModel.getDateFont().getFontName());
        effectModel.setDateTypeface(fkPlayerApp.getTypeface(activity, effectModel.getDateFont()));
        dateSizeText.setText("" + effectModel.getWeather().getDateFontSize());
        dateColorText.setBackgroundColor((int) effectModel.getWeather().getDateRGB());

        if (effectModel.getWeather().getDateFontBold()) {
            dateBoldIcon.setColorFilter(Color.RED);
        } else {
            dateBoldIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getDateFontItalic()) {
            dateItalicIcon.setColorFilter(Color.RED);
        } else {
            dateItalicIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getDateFontUnderline()) {
            dateUnderlineIcon.setColorFilter(Color.RED);
        } else {
            dateUnderlineIcon.setColorFilter(Color.WHITE);
        }
    }

    private void updateTemperatureViews() {
        temperatureFontText.setText(effectModel.getTemperatureFont().getFontName());
        effectModel.setTemperatureTypeface(fkPlayerApp.getTypeface(activity, effectModel.getTemperatureFont()));
        temperatureSizeText.setText("" + effectModel.getWeather().getTemperatureFontSize());
        temperatureColorText.setBackgroundColor((int) effectModel.getWeather().getTemperatureRGB());

        if (effectModel.getWeather().getTemperatureFontBold()) {
            temperatureBoldIcon.setColorFilter(Color.RED);
        } else {
            temperatureBoldIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getTemperatureFontItalic()) {
            temperatureItalicIcon.setColorFilter(Color.RED);
        } else {
            temperatureItalicIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getTemperatureFontUnderline()) {
            temperatureUnderlineIcon.setColorFilter(Color.RED);
        } else {
            temperatureUnderlineIcon.setColorFilter(Color.WHITE);
        }
    }

    private void updateWindDirectionViews() {
        windDirectionFontText.setText(effectModel.getWindDirectionFont().getFontName());
        effectModel.setWindDirectionTypeface(fkPlayerApp.getTypeface(activity, effectModel.getWindDirectionFont()));
        windDirectionSizeText.setText("" + effectModel.getWeather().getWindDirectionFontSize());
        windDirectionColorText.setBackgroundColor((int) effectModel.getWeather().getWindDirectionRGB());

        if (effectModel.getWeather().getWindDirectionFontBold()) {
            windDirectionBoldIcon.setColorFilter(Color.RED);
        } else {
            windDirectionBoldIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getWindDirectionFontItalic()) {
            windDirectionItalicIcon.setColorFilter(Color.RED);
        } else {
            windDirectionItalicIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getWindDirectionFontUnderline()) {
            windDirectionUnderlineIcon.setColorFilter(Color.RED);
        } else {
            windDirectionUnderlineIcon.setColorFilter(Color.WHITE);
        }
    }

    private void updateAirQualityViews() {
        airQualityFontText.setText(effectModel.getAirQualityFont().getFontName());
        effectModel.setAirQualityTypeface(fkPlayerApp.getTypeface(activity, effectModel.getAirQualityFont()));
        airQualitySizeText.setText("" + effectModel.getWeather().getAirQualityFontSize());
        airQualityColorText.setBackgroundColor((int) effectModel.getWeather().getAirQualityRGB());

        if (effectModel.getWeather().getAirQualityFontBold()) {
            airQualityBoldIcon.setColorFilter(Color.RED);
        } else {
            airQualityBoldIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getAirQualityFontItalic()) {
            airQualityItalicIcon.setColorFilter(Color.RED);
        } else {
            airQualityItalicIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getAirQualityFontUnderline()) {
            airQualityUnderlineIcon.setColorFilter(Color.RED);
        } else {
            airQualityUnderlineIcon.setColorFilter(Color.WHITE);
        }
    }

    /**
     * Unlike the other update methods, this one also makes its layout visible, so calling it shows
     * the information section.
     */
    private void updateInformationViews() {
        informationLayout.setVisibility(View.VISIBLE);
        informationFontText.setText(effectModel.getInformationFont().getFontName());
        effectModel.setInformationTypeface(fkPlayerApp.getTypeface(activity, effectModel.getInformationFont()));
        informationSizeText.setText("" + effectModel.getWeather().getInformationFontSize());
        informationColorText.setBackgroundColor((int) effectModel.getWeather().getInformationRGB());

        if (effectModel.getWeather().getInformationFontBold()) {
            informationBoldIcon.setColorFilter(Color.RED);
        } else {
            informationBoldIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getInformationFontItalic()) {
            informationItalicIcon.setColorFilter(Color.RED);
        } else {
            informationItalicIcon.setColorFilter(Color.WHITE);
        }
        if (effectModel.getWeather().getInformationFontUnderline()) {
            informationUnderlineIcon.setColorFilter(Color.RED);
        } else {
            informationUnderlineIcon.setColorFilter(Color.WHITE);
        }
    }

    /**
     * Sets every section switch from the model and shows or hides each section to match. It is
     * called from refreshObject with updating set, so the switch listeners do not run their
     * bodies.
     */
    private void updateSwitchStates() {
        airQualityFlagSwitch.setChecked(effectModel.getWeather().getAirQualityFlag());
        airOtherFlagSwitch.setChecked(effectModel.getWeather().getAirOtherFlag());
        humidityFlagSwitch.setChecked(effectModel.getWeather().getHumidityFlag());
        fillingFlagSwitch.setChecked(effectModel.getWeather().getFillingFlag());
        dressingAdviceFlagSwitch.setChecked(effectModel.getWeather().getDressingAdviceFlag());
        ultravioletRaysFlagSwitch.setChecked(effectModel.getWeather().getUltravioletRaysFlag());
        carWashingAdviceFlagSwitch.setChecked(effectModel.getWeather().getCarWashingAdviceFlag());
        travelAdviceFlagSwitch.setChecked(effectModel.getWeather().getTravelAdviceFlag());
        exerciseAdviceFlagSwitch.setChecked(effectModel.getWeather().getExerciseAdviceFlag());

        addressFlagSwitch.setChecked(effectModel.getWeather().getAddressFlag());
        if (effectModel.getWeather().getAddressFlag()) {
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        weatherFlagSwitch.setChecked(effectModel.getWeather().getWeatherFlag());
        if (effectModel.getWeather().getWeatherFlag()) {
            weatherLayout.setVisibility(View.VISIBLE);
        } else {
            weatherLayout.setVisibility(View.GONE);
        }

        weatherIconFlagSwitch.setChecked(effectModel.getWeather().getWeatherIconFlag());
        if (effectModel.getWeather().getWeatherIconFlag()) {
            weatherIconLayout.setVisibility(View.VISIBLE);
        } else {
            weatherIconLayout.setVisibility(View.GONE);
        }

        dateFlagSwitch.setChecked(effectModel.getWeather().getDateFlag());
        // The nongli switch is set here, but it has no layout of its own to toggle.
        nongliFlagSwitch.setChecked(effectModel.getWeather().getNongliFlag());
        if (effectModel.getWeather().getDateFlag()) {
            dateLayout.setVisibility(View.VISIBLE);
        } else {
            dateLayout.setVisibility(View.GONE);
        }

        temperatureFlagSwitch.setChecked(effectModel.getWeather().getTemperatureFlag());
        if (effectModel.getWeather().getTemperatureFlag()) {
            temperatureLayout.setVisibility(View.VISIBLE);
        } else {
            temperatureLayout.setVisibility(View.GONE);
        }

        windDirectionFlagSwitch.setChecked(effectModel.getWeather().getWindDirectionFlag());
        if (effectModel.getWeather().getWindDirectionFlag()) {
            windDirectionLayout.setVisibility(View.VISIBLE);
        } else {
            windDirectionLayout.setVisibility(View.GONE);
        }

        // Sets the information switch from the model flag only. The sub-item switches were set
        // above from their own flags.
        informationFlagSwitch.setChecked(effectModel.getWeather().getInformationFlag());
        if (effectModel.getWeather().getInformationFlag()) {
            informationLayout.setVisibility(View.VISIBLE);
        } else {
            informationLayout.setVisibility(View.GONE);
        }

        airOtherFlagSwitch.setChecked(effectModel.getWeather().getAirOtherFlag());
        if (effectModel.getWeather().getAirOtherFlag()) {
            airOtherLayout.setVisibility(View.VISIBLE);
        } else {
            airOtherLayout.setVisibility(View.GONE);
        }

        airQualityFlagSwitch.setChecked(effectModel.getWeather().getAirQualityFlag());
        if (effectModel.getWeather().getAirQualityFlag()) {
            airQualityLayout.setVisibility(View.VISIBLE);
        } else {
            airQualityLayout.setVisibility(View.GONE);
        }

        // Runs last, after every switch has its new state, because it reads the isChecked values
        // set above.
        updateSwitchEnabledStates();
    }

    // Disables the switch of the only item still shown, so at least one item stays on
    private void updateSwitchEnabledStates() {
        // All eight switches are enabled first, so a switch locked earlier is unlocked once
        // another section is on.
        addressFlagSwitch.setEnabled(true);
        weatherFlagSwitch.setEnabled(true);
        weatherIconFlagSwitch.setEnabled(true);
        dateFlagSwitch.setEnabled(true);
        temperatureFlagSwitch.setEnabled(true);
        windDirectionFlagSwitch.setEnabled(true);
        airQualityFlagSwitch.setEnabled(true);
        informationFlagSwitch.setEnabled(true);

        // Each block checks whether every switch except one is off and, if so, disables that one.
        // Example: with only the date switch on, the address, weather and icon checks fail, the
        // date check succeeds, and the date switch is locked. If all eight are off, the first
        // block locks the address switch.
        if (!weatherFlagSwitch.isChecked() && !dateFlagSwitch.isChecked() && !temperatureFlagSwitch.isChecked()
                && !weatherIconFlagSwitch.isChecked() && !windDirectionFlagSwitch.isChecked()
                && !informationFlagSwitch.isChecked() && !airQualityFlagSwitch.isChecked()) {
            addressFlagSwitch.setEnabled(false);
            return;
        }
        if (!addressFlagSwitch.isChecked() && !dateFlagSwitch.isChecked() && !temperatureFlagSwitch.isChecked()
                && !weatherIconFlagSwitch.isChecked() && !windDirectionFlagSwitch.isChecked()
                && !informationFlagSwitch.isChecked() && !airQualityFlagSwitch.isChecked()) {
            weatherFlagSwitch.setEnabled(false);
            return;
        }
        if (!addressFlagSwitch.isChecked() && !dateFlagSwitch.isChecked() && !temperatureFlagSwitch.isChecked()
                && !weatherFlagSwitch.isChecked() && !windDirectionFlagSwitch.isChecked()
                && !informationFlagSwitch.isChecked() && !airQualityFlagSwitch.isChecked()) {
            weatherIconFlagSwitch.setEnabled(false);
            return;
        }
        if (!addressFlagSwitch.isChecked() && !weatherFlagSwitch.isChecked() && !temperatureFlagSwitch.isChecked()
                && !weatherIconFlagSwitch.isChecked() && !windDirectionFlagSwitch.isChecked()
                && !informationFlagSwitch.isChecked() && !airQualityFlagSwitch.isChecked()) {
            dateFlagSwitch.setEnabled(false);
            return;
        }
        if (!addressFlagSwitch.isChecked() && !weatherFlagSwitch.isChecked() && !dateFlagSwitch.isChecked()
                && !weatherIconFlagSwitch.isChecked() && !windDirectionFlagSwitch.isChecked()
                && !informationFlagSwitch.isChecked() && !airQualityFlagSwitch.isChecked()) {
            temperatureFlagSwitch.setEnabled(false);
            return;
        }
        if (!addressFlagSwitch.isChecked() && !weatherFlagSwitch.isChecked() && !dateFlagSwitch.isChecked()
                && !temperatureFlagSwitch.isChecked() && !informationFlagSwitch.isChecked()
                && !airQualityFlagSwitch.isChecked() && !weatherIconFlagSwitch.isChecked()) {
            windDirectionFlagSwitch.setEnabled(false);
            return;
        }
        // The last two checks do not return, but they cannot both match, because each requires the
        // other's switch to be off while its own switch is on.
        if (!addressFlagSwitch.isChecked() && !weatherFlagSwitch.isChecked() && !dateFlagSwitch.isChecked()
                && !temperatureFlagSwitch.isChecked() && !windDirectionFlagSwitch.isChecked()
                && !airQualityFlagSwitch.isChecked() && !weatherIconFlagSwitch.isChecked()) {
            informationFlagSwitch.setEnabled(false);
        }
        if (!addressFlagSwitch.isChecked() && !weatherFlagSwitch.isChecked() && !dateFlagSwitch.isChecked()
                && !temperatureFlagSwitch.isChecked() && !windDirectionFlagSwitch.isChecked()
                && !informationFlagSwitch.isChecked() && !weatherIconFlagSwitch.isChecked()) {
            airQualityFlagSwitch.setEnabled(false);
        }
    }

    /**
     * Recomputes the model's information flag as the OR of the seven sub-item flags. The
     * information switch and the air-other flag are neither read nor changed.
     */
    private void updateInformationFlag() {
        // The single "|" operator evaluates all seven getters. The result is true when any one of
        // them is set.
        boolean informationFlag = effectModel.getWeather().getHumidityFlag() | effectModel.getWeather().getFillingFlag()
                | effectModel.getWeather().getDressingAdviceFlag() | effectModel.getWeather().getUltravioletRaysFlag()
                | effectModel.getWeather().getCarWashingAdviceFlag() | effectModel.getWeather().getTravelAdviceFlag()
                | effectModel.getWeather().getExerciseAdviceFlag();
        effectModel.getWeather().setInformationFlag(informationFlag);
    }

    /**
     * Handles colour item 29. Unlike the other colour cases in onColorSelected, it returns while
     * updating is set.
     */
    private void applyLineColor(int color) {
        if (updating) return;

        effectModel.getWeather().setLineRGB(color);
        lineColorText.setBackgroundColor((int) effectModel.getWeather().getLineRGB());
        effectModel.setFrameIndex(1025);
    }

    /**
     * Builds the address font popup. Its items follow the order of addressFontList, so a tapped
     * position selects the matching FontModel in onAddressFontSelected.
     */
    private void addressPicker_init() {
        addressFontPicker = new TitlePopup(activity);
        addressFontPicker.setListener(addressFontListener);

        // Each font picker requests its own list from fkPlayerApp and keeps it for index lookups.
        addressFontList = fkPlayerApp.getCurrentFontModelList();
        for (Object obj : addressFontList) {
            FontModel item = (FontModel) obj;
            PopupItem popItem = new PopupItem(activity, item.getFontName());
            addressFontPicker.addItem(popItem);
        }
    }

    /**
     * Adds 195 items labelled "5" to "199". Position 0 is "5", but the handler parses the label
     * and does not use the position.
     */
    private void initAddressSizePicker() {
        addressSizePicker = new TitlePopup(activity);
        addressSizePicker.setListener(addressSizeListener);

        // The upper bound is exclusive, so 199 is the largest size offered.
        for (int size = 5; size < 200; size++) {
            PopupItem item = new PopupItem(activity, "" + size);
            addressSizePicker.addItem(item);
        }
    }

    /**
     * Same construction as the address font popup, for the weather section.
     */
    private void initWeatherFontPicker() {
        weatherFontPicker = new TitlePopup(activity);
        weatherFontPicker.setListener(weatherFontListener);

        weatherFontList = fkPlayerApp.getCurrentFontModelList();
        for (Object obj : weatherFontList) {
            FontModel item = (FontModel) obj;
            PopupItem popItem = new PopupItem(activity, item.getFontName());
            weatherFontPicker.addItem(popItem);
        }
    }

    private void initWeatherSizePicker() {
        weatherSizePicker = new TitlePopup(activity);
        weatherSizePicker.setListener(weatherSizeListener);

        for (int size = 5; size < 200; size++) {
            PopupItem item = new PopupItem(activity, "" + size);
            weatherSizePicker.addItem(item);
        }
    }

    /**
     * The icon size popup offers the same 5 to 199 range as the font sizes.
     */
    private void initWeatherIconSizePicker() {
        weatherIconSizePicker = new TitlePopup(activity);
        weatherIconSizePicker.setListener(weatherIconSizeListener);

        for (int size = 5; size < 200; size++) {
            PopupItem item = new PopupItem(activity, "" + size);
            weatherIconSizePicker.addItem(item);
        }
    }

    private void initDateFontPicker() {
        dateFontPicker = new TitlePopup(activity);
        dateFontPicker.setListener(dateFontListener);

        dateFontList = fkPlayerApp.getCurrentFontModelList();
        for (Object obj : dateFontList) {
            FontModel item = (FontModel) obj;
            PopupItem popItem = new PopupItem(activity, item.getFontName());
            dateFontPicker.addItem(popItem);
        }
    }

    private void initDateSizePicker() {
        dateSizePicker = new TitlePopup(activity);
        dateSizePicker.setListener(dateSizeListener);

        for (int size = 5; size < 200; size++) {
            PopupItem item = new PopupItem(activity, "" + size);
            dateSizePicker.addItem(item);
        }
    }

    private void initTemperatureFontPicker() {
        temperatureFontPicker = new TitlePopup(activity);
        temperatureFontPicker.setListener(temperatureFontListener);

        temperatureFontList = fkPlayerApp.getCurrentFontModelList();
        for (Object obj : temperatureFontList) {
            FontModel item = (FontModel) obj;
            PopupItem popItem = new PopupItem(activity, item.getFontName());
            temperatureFontPicker.addItem(popItem);
        }
    }

    private void initTemperatureSizePicker() {
        temperatureSizePicker = new TitlePopup(activity);
        temperatureSizePicker.setListener(temperatureSizeListener);

        for (int size = 5; size < 200; size++) {
            PopupItem item = new PopupItem(activity, "" + size);
            temperatureSizePicker.addItem(item);
        }
    }

    private void initWindDirectionFontPicker() {
        windDirectionFontPicker = new TitlePopup(activity);
        windDirectionFontPicker.setListener(windDirectionFontListener);

        windDirectionFontList = fkPlayerApp.getCurrentFontModelList();
        for (Object obj : windDirectionFontList) {
            FontModel item = (FontModel) obj;
            PopupItem popItem = new PopupItem(activity, item.getFontName());
            windDirectionFontPicker.addItem(popItem);
        }
    }

    private void initWindDirectionSizePicker() {
        windDirectionSizePicker = new TitlePopup(activity);
        windDirectionSizePicker.setListener(windDirectionSizeListener);

        for (int size = 5; size < 200; size++) {
            PopupItem item = new PopupItem(activity, "" + size);
            windDirectionSizePicker.addItem(item);
        }
    }

    private void initAirQualityFontPicker() {
        airQualityFontPicker = new TitlePopup(activity);
        airQualityFontPicker.setListener(airQualityFontListener);

        airQualityFontList = fkPlayerApp.getCurrentFontModelList();
        for (Object obj : airQualityFontList) {
            FontModel item = (FontModel) obj;
            PopupItem popItem = new PopupItem(activity, item.getFontName());
            airQualityFontPicker.addItem(popItem);
        }
    }

    private void initAirQualitySizePicker() {
        airQualitySizePicker = new TitlePopup(activity);
        airQualitySizePicker.setListener(airQualitySizeListener);

        for (int size = 5; size < 200; size++) {
            PopupItem item = new PopupItem(activity, "" + size);
            airQualitySizePicker.addItem(item);
        }
    }

    private void initInformationFontPicker() {
        informationFontPicker = new TitlePopup(activity);
        informationFontPicker.setListener(informationFontListener);

        informationFontList = fkPlayerApp.getCurrentFontModelList();
        for (Object obj : informationFontList) {
            FontModel item = (FontModel) obj;
            PopupItem popItem = new PopupItem(activity, item.getFontName());
            informationFontPicker.addItem(popItem);
        }
    }

    private void initInformationSizePicker() {
        informationSizePicker = new TitlePopup(activity);
        informationSizePicker.setListener(informationSizeListener);

        for (int size = 5; size < 200; size++) {
            PopupItem item = new PopupItem(activity, "" + size);
            informationSizePicker.addItem(item);
        }
    }

    /**
     * Registers the three tab views as click targets, skipping any that were not found.
     */
    private void bindNameListeners() {
        if (commonTabLayout != null) {
            commonTabLayout.setOnClickListener(this);
        }
        if (formatTabLayout != null) {
            formatTabLayout.setOnClickListener(this);
        }
        if (animationTabLayout != null) {
            animationTabLayout.setOnClickListener(this);
        }
    }

    /**
     * Routes clicks through this fragment's onClick and switch changes through the listener fields
     * above. It must run after initViews and setupContent, because it uses the found views and
     * onClick opens the popups.
     */
    @Override
    protected void setupListeners() {
        // The base class registers its own listeners first.
        super.setupListeners();

        bindNameListeners();

        commonTabLayout.setOnClickListener(this);
        formatTabLayout.setOnClickListener(this);
        animationTabLayout.setOnClickListener(this);

        // Each section registers its flag switch listener, then sends clicks on its font, size,
        // style and colour views to onClick.
        addressFlagSwitch.setOnCheckedChangeListener(addressSwitchListener);
        addressFontLayout.setOnClickListener(this);
        addressSizeLayout.setOnClickListener(this);
        addressBoldIcon.setOnClickListener(this);
        addressItalicIcon.setOnClickListener(this);
        addressUnderlineIcon.setOnClickListener(this);
        addressColorLayout.setOnClickListener(this);

        weatherFlagSwitch.setOnCheckedChangeListener(weatherSwitchListener);
        weatherFontLayout.setOnClickListener(this);
        weatherSizeLayout.setOnClickListener(this);
        weatherBoldIcon.setOnClickListener(this);
        weatherItalicIcon.setOnClickListener(this);
        weatherUnderlineIcon.setOnClickListener(this);
        weatherColorLayout.setOnClickListener(this);

        weatherIconFlagSwitch.setOnCheckedChangeListener(weatherIconSwitchListener);
        weatherIconSizeLayout.setOnClickListener(this);

        dateFlagSwitch.setOnCheckedChangeListener(dateSwitchListener);
        nongliFlagSwitch.setOnCheckedChangeListener(nongliSwitchListener);
        dateFontLayout.setOnClickListener(this);
        dateSizeLayout.setOnClickListener(this);
        dateBoldIcon.setOnClickListener(this);
        dateItalicIcon.setOnClickListener(this);
        dateUnderlineIcon.setOnClickListener(this);
        dateColorLayout.setOnClickListener(this);

        temperatureFlagSwitch.setOnCheckedChangeListener(temperatureSwitchListener);
        temperatureFontLayout.setOnClickListener(this);
        temperatureSizeLayout.setOnClickListener(this);
        temperatureBoldIcon.setOnClickListener(this);
        temperatureItalicIcon.setOnClickListener(this);
        temperatureUnderlineIcon.setOnClickListener(this);
        temperatureColorLayout.setOnClickListener(this);

        windDirectionFlagSwitch.setOnCheckedChangeListener(windDirectionSwitchListener);
        windDirectionFontLayout.setOnClickListener(this);
        windDirectionSizeLayout.setOnClickListener(this);
        windDirectionBoldIcon.setOnClickListener(this);
        windDirectionItalicIcon.setOnClickListener(this);
        windDirectionUnderlineIcon.setOnClickListener(this);
        windDirectionColorLayout.setOnClickListener(this);

        airQualityFlagSwitch.setOnCheckedChangeListener(airQualitySwitchListener);
        airQualityFontLayout.setOnClickListener(this);
        airQualitySizeLayout.setOnClickListener(this);
        airQualityBoldIcon.setOnClickListener(this);
        airQualityItalicIcon.setOnClickListener(this);
        airQualityUnderlineIcon.setOnClickListener(this);
        airQualityColorLayout.setOnClickListener(this);

        // The information switch has no font or colour rows registered here. Those are registered
        // further down, after the sub-item switches.
        informationFlagSwitch.setOnCheckedChangeListener(informationSwitchListener);

        // Each information sub-item switch has its own listener, which may recompute the model's
        // information flag.
        humidityFlagSwitch.setOnCheckedChangeListener(humiditySwitchListener);
        fillingFlagSwitch.setOnCheckedChangeListener(fillingSwitchListener);
        dressingAdviceFlagSwitch.setOnCheckedChangeListener(dressingAdviceSwitchListener);
        ultravioletRaysFlagSwitch.setOnCheckedChangeListener(ultravioletRaysSwitchListener);
        carWashingAdviceFlagSwitch.setOnCheckedChangeListener(carWashingAdviceSwitchListener);
        travelAdviceFlagSwitch.setOnCheckedChangeListener(travelAdviceSwitchListener);
        exerciseAdviceFlagSwitch.setOnCheckedChangeListener(exerciseAdviceSwitchListener);

        // The air-other switch and its type label are registered here. Clicks on the label open
        // the type selector in onClick.
        airOtherFlagSwitch.setOnCheckedChangeListener(airOtherSwitchListener);
        airOtherLayout.setOnClickListener(this);
        airOtherText.setOnClickListener(this);

        otherInformationLayout.setOnClickListener(this);
        tspDisplayLayout.setOnClickListener(this);

        humidityDisplayLayout.setOnClickListener(this);
        fillingDisplayLayout.setOnClickListener(this);
        dressingAdviceDisplayLayout.setOnClickListener(this);

        ultravioletRaysDisplayLayout.setOnClickListener(this);
        carWashingAdviceDisplayLayout.setOnClickListener(this);
        travelAdviceDisplayLayout.setOnClickListener(this);
        exerciseAdviceDisplayLayout.setOnClickListener(this);

        informationFontLayout.setOnClickListener(this);
        informationSizeLayout.setOnClickListener(this);
        informationBoldIcon.setOnClickListener(this);
        informationItalicIcon.setOnClickListener(this);
        informationUnderlineIcon.setOnClickListener(this);
        informationColorLayout.setOnClickListener(this);

        // The style label and layout, the days selector and the line colour rows are sent to
        // onClick. Only some of these ids have their own case there.
        styleText.setOnClickListener(this);
        pictureStyleLayout.setOnClickListener(this);
        weatherDaysText.setOnClickListener(this);
        weatherDaysLayout.setOnClickListener(this);
        weatherLineColorLayout.setOnClickListener(this);
        lineColorLayout.setOnClickListener(this);

        alignText.setOnClickListener(this);
        alignStyleLayout.setOnClickListener(this);
        rowSpaceText.setOnClickListener(this);
        rowSpaceLayout.setOnClickListener(this);

        // The loop switch and the fetch button are wired last, together with the city views that
        // open the city picker.
        loopFlagSwitch.setOnCheckedChangeListener(loopSwitchListener);
        getWeatherInfoLayout.setOnClickListener(this);

        cityText.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
    }

    /**
     * After the base class clears its listeners, removes the click handlers from the address font,
     * size and style views.
     */
    @Override
    protected void clearListeners() {
        super.clearListeners();

        addressBoldIcon.setOnClickListener(null);
        addressItalicIcon.setOnClickListener(null);
        addressUnderlineIcon.setOnClickListener(null);
        addressFontLayout.setOnClickListener(null);
        addressSizeLayout.setOnClickListener(null);
        getWeatherInfoLayout.setOnClickListener(this);
    }

    /**
     * Builds all fourteen font and size popups. fkPlayerApp and activity must already be set,
     * which onCreateView does before calling this.
     */
    @Override
    protected void setupContent() {
        super.setupContent();

        // The address font popup is built by its own method. The rest follow below in section
        // order.
        addressPicker_init();

        initAddressSizePicker();
        initWeatherFontPicker();
        initWeatherSizePicker();
        initWeatherIconSizePicker();
        initDateFontPicker();
        initDateSizePicker();
        initTemperatureFontPicker();
        initTemperatureSizePicker();
        initWindDirectionFontPicker();
        initWindDirectionSizePicker();
        initAirQualityFontPicker();
        initAirQualitySizePicker();
        initInformationFontPicker();
        initInformationSizePicker();
    }

    /**
     * Applies a font chosen from the address popup. The label is updated before the duplicate
     * check, and a duplicate font returns without touching the model or the frame index.
     */
    protected void onAddressFontSelected(PopupItem item, int index) {
        if (updating) return;

        addressFontText.setText(item.title);

        // The popup position indexes addressFontList, which has the same order as the popup items.
        FontModel font = (FontModel) addressFontList.get(index);
        // Fonts are compared by font id, so choosing the font already in use does nothing.
        if (effectModel.getWeather().getAddressFontID().equals(font.getFontID())) return;
        effectModel.getWeather().setAddressFontID(font.getFontID());
        effectModel.setAddressFont(font);
        // The typeface is stored together with the font so the model does not keep an old typeface
        // after the font changes.
        effectModel.setAddressTypeface(fkPlayerApp.getTypeface(activity, font));
        effectModel.setFrameIndex(1025);
    }

    /**
     * Example: tapping the item "24" parses to 24. If the model already holds 24, the method
     * returns after updating the label.
     */
    protected void onAddressSizeSelected(PopupItem item, int index) {
        if (updating) return;

        addressSizeText.setText(item.title);

        int fontSize = Integer.parseInt(item.title.toString());
        if (effectModel.getWeather().getAddressFontSize() == fontSize) return;
        effectModel.getWeather().setAddressFontSize(fontSize);

        effectModel.setFrameIndex(1025);
    }

    protected void onWeatherFontSelected(PopupItem item, int index) {
        if (updating) return;

        weatherFontText.setText(item.title);

        FontModel font = (FontModel) weatherFontList.get(index);
        if (effectModel.getWeather().getWeatherFontID().equals(font.getFontID())) return;
        effectModel.getWeather().setWeatherFontID(font.getFontID());
        effectModel.setWeatherFont(font);
        effectModel.setWeatherTypeface(fkPlayerApp.getTypeface(activity, font));
        effectModel.setFrameIndex(1025);
    }

    protected void onWeatherSizeSelected(PopupItem item, int index) {
        if (updating) return;

        weatherSizeText.setText(item.title);

        int fontSize = Integer.parseInt(item.title.toString());
        if (effectModel.getWeather().getWeatherFontSize() == fontSize) return;
        effectModel.getWeather().setWeatherFontSize(fontSize);

        effectModel.setFrameIndex(1025);
    }

    /**
     * Same pattern as the font size handlers, for the weather icon size.
     */
    protected void onWeatherIconSizeSelected(PopupItem item, int index) {
        if (updating) return;

        weatherIconSizeText.setText(item.title);

        int iconSize = Integer.parseInt(item.title.toString());
        if (effectModel.getWeather().getWeatherIconSize() == iconSize) return;
        effectModel.getWeather().setWeatherIconSize(iconSize);

        effectModel.setFrameIndex(1025);
    }

    protected void onDateFontSelected(PopupItem item, int index) {
        if (updating) return;

        dateFontText.setText(item.title);

        FontModel font = (FontModel) dateFontList.get(index);

        if (effectModel.getWeather().getDateFontID().equals(font.getFontID())) return;
        effectModel.getWeather().setDateFontID(font.getFontID());
        effectModel.setDateFont(font);
        effectModel.setDateTypeface(fkPlayerApp.getTypeface(activity, font));
        effectModel.setFrameIndex(1025);
    }

    protected void onDateSizeSelected(PopupItem item, int index) {
        if (updating) return;

        dateSizeText.setText(item.title);

        int fontSize = Integer.parseInt(item.title.toString());
        if (effectModel.getWeather().getDateFontSize() == fontSize) return;
        effectModel.getWeather().setDateFontSize(fontSize);

        effectModel.setFrameIndex(1025);
    }

    protected void onTemperatureFontSelected(PopupItem item, int index) {
        if (updating) return;

        temperatureFontText.setText(item.title);

        FontModel font = (FontModel) temperatureFontList.get(index);
        if (effectModel.getWeather().getTemperatureFontID().equals(font.getFontID())) return;
        effectModel.getWeather().setTemperatureFontID(font.getFontID());
        effectModel.setTemperatureFont(font);
        effectModel.setTemperatureTypeface(fkPlayerApp.getTypeface(activity, font));
        effectModel.setFrameIndex(1025);
    }

    protected void onTemperatureSizeSelected(PopupItem item, int index) {
        if (updating) return;

        temperatureSizeText.setText(item.title);

        int fontSize = Integer.parseInt(item.title.toString());
        if (effectModel.getWeather().getTemperatureFontSize() == fontSize) return;
        effectModel.getWeather().setTemperatureFontSize(fontSize);

        effectModel.setFrameIndex(1025);
    }

    protected void onWindDirectionFontSelected(PopupItem item, int index) {
        if (updating) return;

        windDirectionFontText.setText(item.title);

        FontModel font = (FontModel) windDirectionFontList.get(index);
        if (effectModel.getWeather().getWindDirectionFontID().equals(font.getFontID())) return;
        effectModel.getWeather().setWindDirectionFontID(font.getFontID());
        effectModel.setWindDirectionFont(font);
        effectModel.setWindDirectionTypeface(fkPlayerApp.getTypeface(activity, font));
        effectModel.setFrameIndex(1025);
    }

    protected void onWindDirectionSizeSelected(PopupItem item, int index) {
        if (updating) return;

        windDirectionSizeText.setText(item.title);

        int fontSize = Integer.parseInt(item.title.toString());
        if (effectModel.getWeather().getWindDirectionFontSize() == fontSize) return;
        effectModel.getWeather().setWindDirectionFontSize(fontSize);

        effectModel.setFrameIndex(1025);
    }

    protected void onAirQualityFontSelected(PopupItem item, int index) {
        if (updating) return;

        airQualityFontText.setText(item.title);

        FontModel font = (FontModel) airQualityFontList.get(index);
        if (effectModel.getWeather().getAirQualityFontID().equals(font.getFontID())) return;
        effectModel.getWeather().setAirQualityFontID(font.getFontID());
        effectModel.setAirQualityFont(font);
        effectModel.setAirQualityTypeface(fkPlayerApp.getTypeface(activity, font));
        effectModel.setFrameIndex(1025);
    }

    protected void onAirQualitySizeSelected(PopupItem item, int index) {
        if (updating) return;

        airQualitySizeText.setText(item.title);

        int fontSize = Integer.parseInt(item.title.toString());
        if (effectModel.getWeather().getAirQualityFontSize() == fontSize) return;
        effectModel.getWeather().setAirQualityFontSize(fontSize);

        effectModel.setFrameIndex(1025);
    }

    protected void onInformationFontSelected(PopupItem item, int index) {
        if (updating) return;

        informationFontText.setText(item.title);

        FontModel font = (FontModel) informationFontList.get(index);
        if (effectModel.getWeather().getInformationFontID().equals(font.getFontID())) return;
        effectModel.getWeather().setInformationFontID(font.getFontID());
        effectModel.setInformationFont(font);
        effectModel.setInformationTypeface(fkPlayerApp.getTypeface(activity, font));
        effectModel.setFrameIndex(1025);
    }

    protected void onInformationSizeSelected(PopupItem item, int index) {
        if (updating) return;

        informationSizeText.setText(item.title);

        int fontSize = Integer.parseInt(item.title.toString());
        if (effectModel.getWeather().getInformationFontSize() == fontSize) return;
        effectModel.getWeather().setInformationFontSize(fontSize);

        effectModel.setFrameIndex(1025);
    }

    /**
     * Returns the current colour for a colour item id. Ids 29 to 36 map to the line, address,
     * weather, date, temperature, wind direction, air quality and information colours, and any
     * other id keeps the base class result.
     */
    @Override
    public int getColorByIndex(int type) {

        // Starting from the base class value lets ids handled by the base class pass through the
        // switch unchanged.
        int color = super.getColorByIndex(type);

        switch (type) {
            case 29:
                color = (int) effectModel.getWeather().getLineRGB();
                break;
            case 30:
                color = (int) effectModel.getWeather().getAddressRGB();
                break;
            case 31:
                color = (int) effectModel.getWeather().getWeatherRGB();
                break;
            case 32:
                color = (int) effectModel.getWeather().getDateRGB();
                break;
            case 33:
                color = (int) effectModel.getWeather().getTemperatureRGB();
                break;
            case 34:
                color = (int) effectModel.getWeather().getWindDirectionRGB();
                break;
            case 35:
                color = (int) effectModel.getWeather().getAirQualityRGB();
                break;
            case 36:
                color = (int) effectModel.getWeather().getInformationRGB();
                break;
        }

        return color;
    }

    /**
     * Writes a colour chosen in the picker to the model field for its item id, after the base
     * class has handled its own ids.
     */
    @Override
    public void onColorSelected(int itemId, int color) {
        // The base class runs first, and ids it does not use fall through to the cases below.
        super.onColorSelected(itemId, color);
        switch (itemId) {
            // Item 29 goes through applyLineColor, which also updates the swatch and frame index.
            case 29:
                applyLineColor(color);
                break;
            // Items 30 to 36 each store the colour, repaint the swatch from the model value and
            // set the frame index.
            case 30:
                effectModel.getWeather().setAddressRGB(color);
                addressColorText.setBackgroundColor((int)effectModel.getWeather().getAddressRGB());
                effectModel.setFrameIndex(1025);
                break;
            case 31:
                effectModel.getWeather().setWeatherRGB(color);
                weatherColorText.setBackgroundColor((int)effectModel.getWeather().getWeatherRGB());
                effectModel.setFrameIndex(1025);
                break;
            case 32:
                effectModel.getWeather().setDateRGB(color);
                dateColorText.setBackgroundColor((int)effectModel.getWeather().getDateRGB());
                effectModel.setFrameIndex(1025);
                break;
            case 33:
                effectModel.getWeather().setTemperatureRGB(color);
                temperatureColorText.setBackgroundColor((int)effectModel.getWeather().getTemperatureRGB());
                effectModel.setFrameIndex(1025);
                break;
            case 34:
                effectModel.getWeather().setWindDirectionRGB(color);
                windDirectionColorText.setBackgroundColor((int)effectModel.getWeather().getWindDirectionRGB());
                effectModel.setFrameIndex(1025);
                break;
            case 35:
                effectModel.getWeather().setAirQualityRGB(color);
                airQualityColorText.setBackgroundColor((int)effectModel.getWeather().getAirQualityRGB());
                effectModel.setFrameIndex(1025);
                break;
            case 36:
                effectModel.getWeather().setInformationRGB(color);
                informationColorText.setBackgroundColor((int)effectModel.getWeather().getInformationRGB());
                effectModel.setFrameIndex(1025);
                break;
        }
    }

    /**
     * Dispatches clicks by view id: tabs, popups, style toggles, colour pickers, selector dialogs,
     * the fetch button and the city picker. The base class handles its own ids first.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            // Tab switching resets all three tabs to the normal colours, then highlights the
            // chosen one and shows only its content layout.
            case R.id.property_tab_weather_common:
                updateTabColors();
                selectTab(0);

                commonContentLayout.setVisibility(View.VISIBLE);
                formatContentLayout.setVisibility(View.GONE);
                animationContentLayout.setVisibility(View.GONE);
                break;

            case R.id.property_tab_weather_format:
                updateTabColors();
                selectTab(1);

                commonContentLayout.setVisibility(View.GONE);
                formatContentLayout.setVisibility(View.VISIBLE);
                animationContentLayout.setVisibility(View.GONE);
                break;

            case R.id.property_tab_weather_animation:
                updateTabColors();
                selectTab(2);

                commonContentLayout.setVisibility(View.GONE);
                formatContentLayout.setVisibility(View.GONE);
                animationContentLayout.setVisibility(View.VISIBLE);
                break;

            // Each font or size popup opens below its label text.
            case R.id.property_editor_address_font_layout:
                addressFontPicker.showBelowAnchor(addressFontText);
                break;

            case R.id.property_editor_address_size_layout:
                addressSizePicker.showBelowAnchor(addressSizeText);
                break;

            // Each bold, italic or underline click flips the model flag and tints its icon red for
            // on or white for off, as updateAddressViews does.
            case R.id.property_editor_address_bold:
                if (effectModel.getWeather().getAddressFontBold()) {
                    effectModel.getWeather().setAddressFontBold(false);
                    addressBoldIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setAddressFontBold(true);
                    addressBoldIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_address_italic:
                if (effectModel.getWeather().getAddressFontItalic()) {
                    effectModel.getWeather().setAddressFontItalic(false);
                    addressItalicIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setAddressFontItalic(true);
                    addressItalicIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_address_underline:
                if (effectModel.getWeather().getAddressFontUnderline()) {
                    effectModel.getWeather().setAddressFontUnderline(false);
                    addressUnderlineIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setAddressFontUnderline(true);
                    addressUnderlineIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            // The item id 30 given to the colour picker is returned to onColorSelected and
            // getColorByIndex.
            case R.id.property_editor_address_color_layout:
                showColorPicker(30, false, false, false, true, true, false);
                break;

            case R.id.property_editor_weather_font_layout:
                weatherFontPicker.showBelowAnchor(weatherFontText);
                break;

            case R.id.property_editor_weather_size_layout:
                weatherSizePicker.showBelowAnchor(weatherSizeText);
                break;

            // Opens the icon size popup, which is built by initWeatherIconSizePicker.
            case R.id.property_editor_weather_icon_size_layout:
                weatherIconSizePicker.showBelowAnchor(weatherIconSizeText);
                break;

            case R.id.property_editor_weather_bold:
                if (effectModel.getWeather().getWeatherFontBold()) {
                    effectModel.getWeather().setWeatherFontBold(false);
                    weatherBoldIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setWeatherFontBold(true);
                    weatherBoldIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_weather_italic:
                if (effectModel.getWeather().getWeatherFontItalic()) {
                    effectModel.getWeather().setWeatherFontItalic(false);
                    weatherItalicIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setWeatherFontItalic(true);
                    weatherItalicIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_weather_underline:
                if (effectModel.getWeather().getWeatherFontUnderline()) {
                    effectModel.getWeather().setWeatherFontUnderline(false);
                    weatherUnderlineIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setWeatherFontUnderline(true);
                    weatherUnderlineIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_weather_color_layout:
                showColorPicker(31, false, false, false, true, true, false);
                break;

            case R.id.property_editor_date_font_layout:
                dateFontPicker.showBelowAnchor(dateFontText);
                break;

            case R.id.property_editor_date_size_layout:
                dateSizePicker.showBelowAnchor(dateSizeText);
                break;

            case R.id.property_editor_date_bold:
                if (effectModel.getWeather().getDateFontBold()) {
                    effectModel.getWeather().setDateFontBold(false);
                    dateBoldIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setDateFontBold(true);
                    dateBoldIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_date_italic:
                if (effectModel.getWeather().getDateFontItalic()) {
                    effectModel.getWeather().setDateFontItalic(false);
                    dateItalicIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setDateFontItalic(true);
                    dateItalicIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_date_underline:
                if (effectModel.getWeather().getDateFontUnderline()) {
                    effectModel.getWeather().setDateFontUnderline(false);
                    dateUnderlineIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setDateFontUnderline(true);
                    dateUnderlineIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_date_color_layout:
                showColorPicker(32, false, false, false, true, true, false);
                break;

            case R.id.property_editor_temperature_font_layout:
                temperatureFontPicker.showBelowAnchor(temperatureFontText);
                break;

            case R.id.property_editor_temperature_size_layout:
                temperatureSizePicker.showBelowAnchor(temperatureSizeText);
                break;

            case R.id.property_editor_temperature_bold:
                if (effectModel.getWeather().getTemperatureFontBold()) {
                    effectModel.getWeather().setTemperatureFontBold(false);
                    temperatureBoldIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setTemperatureFontBold(true);
                    temperatureBoldIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_temperature_italic:
                if (effectModel.getWeather().getTemperatureFontItalic()) {
                    effectModel.getWeather().setTemperatureFontItalic(false);
                    temperatureItalicIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setTemperatureFontItalic(true);
                    temperatureItalicIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_temperature_underline:
                if (effectModel.getWeather().getTemperatureFontUnderline()) {
                    effectModel.getWeather().setTemperatureFontUnderline(false);
                    temperatureUnderlineIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setTemperatureFontUnderline(true);
                    temperatureUnderlineIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_temperature_color_layout:
                showColorPicker(33, false, false, false, true, true, false);
                break;

            case R.id.property_editor_wind_direction_font_layout:
                windDirectionFontPicker.showBelowAnchor(windDirectionFontText);
                break;

            case R.id.property_editor_wind_direction_size_layout:
                windDirectionSizePicker.showBelowAnchor(windDirectionSizeText);
                break;

            case R.id.property_editor_wind_direction_bold:
                if (effectModel.getWeather().getWindDirectionFontBold()) {
                    effectModel.getWeather().setWindDirectionFontBold(false);
                    windDirectionBoldIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setWindDirectionFontBold(true);
                    windDirectionBoldIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_wind_direction_italic:
                if (effectModel.getWeather().getWindDirectionFontItalic()) {
                    effectModel.getWeather().setWindDirectionFontItalic(false);
                    windDirectionItalicIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setWindDirectionFontItalic(true);
                    windDirectionItalicIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_wind_direction_underline:
                if (effectModel.getWeather().getWindDirectionFontUnderline()) {
                    effectModel.getWeather().setWindDirectionFontUnderline(false);
                    windDirectionUnderlineIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setWindDirectionFontUnderline(true);
                    windDirectionUnderlineIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_wind_direction_color_layout:
                showColorPicker(34, false, false, false, true, true, false);
                break;

            case R.id.property_editor_air_quality_font_layout:
                airQualityFontPicker.showBelowAnchor(airQualityFontText);
                break;

            case R.id.property_editor_air_quality_size_layout:
                airQualitySizePicker.showBelowAnchor(airQualitySizeText);
                break;

            case R.id.property_editor_air_quality_bold:
                if (effectModel.getWeather().getAirQualityFontBold()) {
                    effectModel.getWeather().setAirQualityFontBold(false);
                    airQualityBoldIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setAirQualityFontBold(true);
                    airQualityBoldIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_air_quality_italic:
                if (effectModel.getWeather().getAirQualityFontItalic()) {
                    effectModel.getWeather().setAirQualityFontItalic(false);
                    airQualityItalicIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setAirQualityFontItalic(true);
                    airQualityItalicIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_air_quality_underline:
                if (effectModel.getWeather().getAirQualityFontUnderline()) {
                    effectModel.getWeather().setAirQualityFontUnderline(false);
                    airQualityUnderlineIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setAirQualityFontUnderline(true);
                    airQualityUnderlineIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_air_quality_color_layout:
                showColorPicker(35, false, false, false, true, true, false);
                break;

            case R.id.property_editor_information_font_layout:
                informationFontPicker.showBelowAnchor(informationFontText);
                break;

            case R.id.property_editor_information_size_layout:
                informationSizePicker.showBelowAnchor(informationSizeText);
                break;

            case R.id.property_editor_information_bold:
                if (effectModel.getWeather().getInformationFontBold()) {
                    effectModel.getWeather().setInformationFontBold(false);
                    informationBoldIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setInformationFontBold(true);
                    informationBoldIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_information_italic:
                if (effectModel.getWeather().getInformationFontItalic()) {
                    effectModel.getWeather().setInformationFontItalic(false);
                    informationItalicIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setInformationFontItalic(true);
                    informationItalicIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_information_underline:
                if (effectModel.getWeather().getInformationFontUnderline()) {
                    effectModel.getWeather().setInformationFontUnderline(false);
                    informationUnderlineIcon.setColorFilter(Color.WHITE);
                } else {
                    effectModel.getWeather().setInformationFontUnderline(true);
                    informationUnderlineIcon.setColorFilter(Color.RED);
                }
                effectModel.setFrameIndex(1025);
                break;

            case R.id.property_editor_information_color_layout:
                showColorPicker(36, false, false, false, true, true, false);
                break;

            case R.id.weather_style_text:
                // The style list is built on the first click. Later clicks reuse it and only move
                // the selection mark.
                if (styleItems == null)
                {
                    styleItems = buildStyleOptions();
                }

                // findSelectedIndex returns 0 when nothing is marked yet, so the first clear on
                // item 0 does nothing harmful. The old mark is then moved to the model's style.
                int styleItemIndex = findSelectedIndex(styleItems);

                ((SelectorItemModel)styleItems.get(styleItemIndex)).setSelected(false);
                // Style values start at 1, so the list index is style minus 1. Example: style 4
                // marks item 3.
                styleItemIndex = effectModel.getWeather().getStyle();
                ((SelectorItemModel)styleItems.get(styleItemIndex - 1)).setSelected(true);

                // The dialog is created once with the shared item list and listener, and is reused
                // on later clicks.
                if (styleDialog == null)
                {
                    styleDialog = new SelectorDialog();
                    styleDialog.setTitle(getString(R.string.program_property_weather_title), "");
                    styleDialog.setItems(styleItems);
                    styleDialog.setItemSelectListener(styleSelectListener);
                }

                // Selection uses the same index minus 1 as the mark above.
                styleDialog.setSelection(styleItemIndex - 1);

                // Returns from onClick while the dialog is already showing, so it is not shown
                // twice.
                if (styleDialog.isVisible())
                    return;

                styleDialog.showOrAdd(activity.getSupportFragmentManager());

                break;

            // Picture styles 1 to 3 follow the same minus 1 mapping as the style dialog.
            case R.id.weather_picture_style_layout:
                if (pictureStyleItems == null)
                {
                    pictureStyleItems = buildPictureStyleOptions();
                }

                int pictureStyleItemIndex = findSelectedIndex(pictureStyleItems);

                ((SelectorItemModel)pictureStyleItems.get(pictureStyleItemIndex)).setSelected(false);
                // Example: picture style 3 marks list item 2.
                pictureStyleItemIndex = effectModel.getWeather().getPictureStyle();
                ((SelectorItemModel)pictureStyleItems.get(pictureStyleItemIndex - 1)).setSelected(true);

                if (pictureStyleDialog == null)
                {
                    pictureStyleDialog = new SelectorDialog();
                    pictureStyleDialog.setTitle(getString(R.string.program_property_weather_picture_style_title), "");
                    pictureStyleDialog.setItems(pictureStyleItems);
                    pictureStyleDialog.setItemSelectListener(pictureStyleSelectListener);
                }

                pictureStyleDialog.setSelection(pictureStyleItemIndex - 1);

                if (pictureStyleDialog.isVisible())
                    return;

                pictureStyleDialog.showOrAdd(activity.getSupportFragmentManager());

                break;

            // Item id 29 links this colour row to applyLineColor through onColorSelected.
            case R.id.property_line_color_layout:
                showColorPicker(29, false, false, false, true, true, false);
                break;

            // Air-other types run from 0 to 5, so the model value is used directly as the list
            // index.
            case R.id.weather_air_other_text:
                if (airOtherItems == null)
                {
                    airOtherItems = buildAirOtherOptions();
                }

                int airOtherTypeItemIndex = findSelectedIndex(airOtherItems);

                ((SelectorItemModel)airOtherItems.get(airOtherTypeItemIndex)).setSelected(false);
                // No offset is applied here, unlike the style and days dialogs.
                airOtherTypeItemIndex = effectModel.getWeather().getAirOtherType();
                ((SelectorItemModel)airOtherItems.get(airOtherTypeItemIndex)).setSelected(true);

                if (airOtherDialog == null)
                {
                    airOtherDialog = new SelectorDialog();
                    airOtherDialog.setTitle(getString(R.string.program_property_weather_air_other_title), "");
                    airOtherDialog.setItems(airOtherItems);
                    airOtherDialog.setItemSelectListener(airOtherSelectListener);
                }

                airOtherDialog.setSelection(airOtherTypeItemIndex);

                if (airOtherDialog.isVisible())
                    return;

                airOtherDialog.showOrAdd(activity.getSupportFragmentManager());

                break;

            // Day counts run from 1 to 7, so the list index is days minus 1. Example: 7 days marks
            // item 6.
            case R.id.weather_style_several_days:
                if (weatherDaysItems == null)
                {
                    weatherDaysItems = buildWeatherDaysOptions();
                }

                int weatherDaysIndex = findSelectedIndex(weatherDaysItems);

                ((SelectorItemModel)weatherDaysItems.get(weatherDaysIndex)).setSelected(false);
                // The days value comes from the model, which applyStyleDefaults may have reset to
                // 1 or 7.
                weatherDaysIndex = effectModel.getWeather().getDays();
                ((SelectorItemModel)weatherDaysItems.get(weatherDaysIndex - 1)).setSelected(true);

                if (weatherDaysDialog == null)
                {
                    weatherDaysDialog = new SelectorDialog();
                    weatherDaysDialog.setTitle(getString(R.string.program_property_weather_several_days_title), "");
                    weatherDaysDialog.setItems(weatherDaysItems);
                    weatherDaysDialog.setItemSelectListener(weatherDaysSelectListener);
                }

                weatherDaysDialog.setSelection(weatherDaysIndex - 1);

                if (weatherDaysDialog.isVisible())
                    return;

                weatherDaysDialog.showOrAdd(activity.getSupportFragmentManager());

                break;

            // Align styles run from 0 to 2 and are used directly as the list index.
            case R.id.weather_align_text:
                if (alignItems == null)
                {
                    alignItems = buildAlignOptions();
                }

                int alignStyleIndex = findSelectedIndex(alignItems);

                ((SelectorItemModel)alignItems.get(alignStyleIndex)).setSelected(false);
                // The index must fall in 0 to 2 to match the three items from buildAlignOptions.
                alignStyleIndex = effectModel.getWeather().getAlignStyle();
                ((SelectorItemModel)alignItems.get(alignStyleIndex)).setSelected(true);

                if (alignDialog == null)
                {
                    alignDialog = new SelectorDialog();
                    alignDialog.setTitle(getString(R.string.program_property_weather_align_title), "");
                    alignDialog.setItems(alignItems);
                    alignDialog.setItemSelectListener(alignSelectListener);
                }

                alignDialog.setSelection(alignStyleIndex);

                if (alignDialog.isVisible())
                    return;

                alignDialog.showOrAdd(activity.getSupportFragmentManager());

                break;

            // Row space values from 0 to 100 match the list position directly. Example: space 12
            // marks the item named "12".
            case R.id.weather_row_space_text:
                if (rowSpaceItems == null)
                {
                    rowSpaceItems = buildRowSpaceOptions();
                }

                int rowSpaceIndex = findSelectedIndex(rowSpaceItems);

                ((SelectorItemModel)rowSpaceItems.get(rowSpaceIndex)).setSelected(false);
                // A space value outside 0 to 100 would be out of range for this 101-item list.
                rowSpaceIndex = effectModel.getWeather().getSpace();
                ((SelectorItemModel)rowSpaceItems.get(rowSpaceIndex)).setSelected(true);

                if (rowSpaceDialog == null)
                {
                    rowSpaceDialog = new SelectorDialog();
                    rowSpaceDialog.setTitle(getString(R.string.program_property_weather_row_space_title), "");
                    rowSpaceDialog.setItems(rowSpaceItems);
                    rowSpaceDialog.setItemSelectListener(rowSpaceSelectListener);
                }

                rowSpaceDialog.setSelection(rowSpaceIndex);

                if (rowSpaceDialog.isVisible())
                    return;

                rowSpaceDialog.showOrAdd(activity.getSupportFragmentManager());

                break;

            // Starts a weather query, but only when the city field has text. The task itself reads
            // the city from the model's address and sub-address, not from this text view.
            case R.id.property_get_weather_info:

                // Blank text focuses the city field and shows a prompt in simplified Chinese when
                // the locale country is "CN", or in traditional Chinese otherwise, then returns
                // before any query starts.
                if (cityText.getText().toString().trim().equals(""))
                {
                    cityText.setFocusable(true);
                    cityText.setFocusableInTouchMode(true);
                    cityText.requestFocus();
                    cityText.requestFocusFromTouch();

                    // The language choice uses the locale's country code, as the error messages
                    // do.
                    String curLanguage = LocaleManager.getInstance().getLocale().getCountry();

                    if (curLanguage.equals("CN"))
                    {
                        ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), "请输入城市名称。");
                    }
                    else
                    {
                        ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), "請輸入都市名稱。");
                    }

                    return;
                }

                (new WeatherQueryTask()).execute(new Integer[0]);
                break;
            // Both the city label and its row open the three-level city picker.
            case R.id.property_city:
            case R.id.property_city_layout:
                showCityPicker();
                break;
        }
    }

    /**
     * Shows a province, city and area picker. The chosen area becomes the model address and the
     * chosen city its sub-address, which WeatherQueryTask later joins as "city;area".
     */
    private void showCityPicker()
    {
        // Loads the three parallel lists on the first call. Later calls return at once because
        // provinceList is no longer empty.
        loadProvinceData();

        // The three option positions index provinceList, cityNameLists and areaNameLists in that
        // order.
        OptionsPicker pvOptions = new PickerBuilder(this.getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String option2_str = "";
                String option3_str = "";

                // Guards against a province with no cities, in which case the city part stays
                // empty.
                if (cityNameLists.size() > 0 && ((ArrayList)cityNameLists.get(options1)).size() > 0)
                {
                    option2_str = (String) ((ArrayList) cityNameLists.get(options1)).get(options2);
                }

                // cityNameLists and areaNameLists are filled together in loadProvinceData, so
                // checking the size of one covers both. The area list for the chosen city must
                // also be non-empty, or the area part stays empty.
                if (cityNameLists.size() > 0 &&
                        ((ArrayList) areaNameLists.get(options1)).size() > 0 &&
                        ((ArrayList)((ArrayList) areaNameLists.get(options1)).get(options2)).size() > 0)
                {
                    option3_str = (String) ((ArrayList) ((ArrayList) areaNameLists.get(options1)).get(options2)).get(options3);
                }

                // Example: positions 0, 1 and 2 set the label and address to
                // areaNameLists[0][1][2] and the sub-address to cityNameLists[0][1]. An empty area
                // leaves the label blank.
                cityText.setText(option3_str);
                effectModel.getWeather().setAddress(option3_str);
                effectModel.getWeather().setSubAddress(option2_str);
                effectModel.setFrameIndex(1025);
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).setOutSideCancelable(true).build();

        // The picker receives the provinces and the nested name lists in matching order.
        pvOptions.setPicker(provinceList, cityNameLists, areaNameLists);
        pvOptions.show();
    }

    /**
     * Reads province.json from the assets once, then builds per-province city name lists and
     * per-city area name lists in the same order as the parsed provinces.
     */
    private void loadProvinceData()
    {
        // A failed load leaves provinceList empty, so the next call tries again.
        if (provinceList.size() > 0)
            return;

        String text = "";
        // readAssetText returns an empty string if the asset cannot be read, and parseProvinceJson
        // then returns an empty list.
        text = readAssetText(getActivity(), "province.json");
        provinceList = parseProvinceJson(text);

        // Appends exactly one entry to cityNameLists and one to areaNameLists per province, which
        // keeps the three lists index-aligned.
        for (int i = 0; i < provinceList.size(); i++)//遍历省份
        {
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < ((ProvinceModel)provinceList.get(i)).getCityList().size(); c++)//遍历该省份的所有城市
            {
                //添加城市
                CityList.add(((ProvinceModel.CityModel) ((ProvinceModel)provinceList.get(i)).getCityList().get(c)).getName());
                //添加地区
                ArrayList<String> City_AreaList = new ArrayList<>();
                City_AreaList.addAll(((ProvinceModel.CityModel) ((ProvinceModel)provinceList.get(i)).getCityList().get(c)).getArea());
                Province_AreaList.add(City_AreaList);
            }
            cityNameLists.add(CityList);
            areaNameLists.add(Province_AreaList);
        }
    }

    /**
     * Returns the asset's text with its lines joined without separators, which is enough for the
     * JSON read here. An IOException is logged and whatever was read before it is returned.
     */
    private String readAssetText(Context mContext, String fileName){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = mContext.getAssets();
            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            // readLine removes line endings, so the JSON tokens from separate lines are joined
            // directly.
            while ((line = bf.readLine()) != null){
                stringBuilder.append(line);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Parses a JSON array and converts each element to a ProvinceModel with Gson. If an exception
     * occurs, the provinces parsed before it are returned, and an empty or invalid text gives an
     * empty list.
     */
    private ArrayList parseProvinceJson(String text)
    {
        ArrayList<ProvinceModel> list = new ArrayList<>();
        try
        {
            // JSONArray throws on text that is not an array, and the catch below then returns the
            // empty list.
            JSONArray jsonArray = new JSONArray(text);

            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object. The following
                // toString call then throws, which stops the loop.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                ProvinceModel jsonBean = gson.fromJson(jsonObject.toString(), ProvinceModel.class);
                list.add(jsonBean);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Runs the weather and air quality fetches off the UI thread. onPreExecute builds the city
     * string and shows a non-cancellable progress dialog, doInBackground fetches, and
     * onPostExecute or onCancelled dismisses the dialog.
     */
    private class WeatherQueryTask extends AsyncTask
    {
        /**
         * Created on first show and set back to null on dismiss, so each show after a dismiss
         * builds a new dialog.
         */
        private CommonProgressDialog progressDialog = null;
        /**
         * Filled in onPreExecute on the UI thread and read in the background fetch.
         */
        private String city = "";

        /**
         * The progress message is in simplified Chinese for the "CN" locale country and in
         * traditional Chinese otherwise.
         */
        private void showProgressDialog() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(activity);
                // setCancelable(false) keeps the dialog open until this task dismisses it.
                progressDialog.setCancelable(false);

                String curLanguage = LocaleManager.getInstance().getLocale().getCountry();

                if (curLanguage.equals("CN"))
                {
                    progressDialog.setMessage("天气信息取得中... ...");
                }
                else
                {
                    progressDialog.setMessage("天氣資訊取得中... ...");
                }
            }
            progressDialog.show();
        }

        /**
         * Dismissing twice is harmless, because the null check skips the second call.
         */
        private void dismissProgressDialog() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Fetches the weather first, then air data when the weather succeeded or either air flag
         * is set, then sets the frame index. Its return value is always null.
         */
        protected Integer queryWeatherInBackground(Integer... data) {

            boolean getWeatherResult = false;

            try
            {
                getWeatherResult = fetchWeather(city);

                // Example: if the weather request fails but the air quality flag is on, air data
                // is still fetched. If both fail and no air flag is set, air data is skipped.
                if (getWeatherResult || effectModel.getWeather().getAirQualityFlag() || effectModel.getWeather().getAirOtherFlag())
                {
                    fetchAirQuality(city);
                }

                // The frame index is updated after the fetches, even when they stored no new data.
                effectModel.setFrameIndex(1025);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // onQueryFinished ignores this result.
            return null;
        }

        /**
         * Dismisses the progress dialog once the background work finishes. Error dialogs were
         * already posted from the fetch methods.
         */
        protected void onQueryFinished(Integer result) {
            dismissProgressDialog();
        }

        /**
         * The raw AsyncTask passes an Object array, which is cast to Integer[] for the typed
         * method. The execute call in onClick passes an empty Integer array.
         */
        @Override
        protected Object doInBackground(Object[] data) {
            return queryWeatherInBackground((Integer[])data);
        }

        /**
         * Dismisses the progress dialog when the task is cancelled, since onPostExecute does not
         * run then.
         */
        @Override
        protected void onCancelled() {
            dismissProgressDialog();
            super.onCancelled();
        }

        /**
         * Runs on the UI thread, where it is safe to dismiss the dialog.
         */
        @Override
        protected void onPostExecute(Object result) {
            onQueryFinished((Integer)result);
        }

        /**
         * Runs on the UI thread before doInBackground, so the model is read here and the dialog is
         * shown before the fetch starts.
         */
        @Override
        protected void onPreExecute() {
            // The address alone is used when the sub-address is null or empty.
            city = effectModel.getWeather().getAddress();

            // Example: sub-address "X" and address "Y" give the query city "X;Y".
            if (!StringUtils.isNullOrEmpty(effectModel.getWeather().getSubAddress()))
            {
                city = effectModel.getWeather().getSubAddress() + ";" + effectModel.getWeather().getAddress();
            }

            showProgressDialog();
        }
    }

    /**
     * Inflates and sets up the layout only on the first call and keeps rootView for later calls.
     * It sets viewReady so refreshObject can run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class runs first and may already have set rootView, in which case the else
        // branch below is taken.
        super.onCreateView(inflater, container, savedInstanceState);

        // The setup order is fixed: fkPlayerApp and rootView, then initViews, then setupContent,
        // then setupListeners, because each step uses what the one before it set.
        if (rootView == null)
        {
            fkPlayerApp = (FkPlayerApp) activity.getApplication();
            rootView = inflater.inflate(R.layout.property_weather, container, false);

            initViews();

            setupContent();
            setupListeners();
        }
        else
        {
            // An Android view can have only one parent, so a reused rootView is detached from its
            // old container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // refreshObject returns early until this is true, so calls made before the view exists do
        // nothing.
        viewReady = true;
        return rootView;
    }

    /**
     * Loads the selected weather object into effectModel and every view: section visibility,
     * switch states, section contents, style-dependent rows, days, line colour, picture preview,
     * align, row space, air-other type and loop switch. updating is set for the whole refresh, so
     * listeners only update views.
     */
    @Override
    public void refreshObject() {
        super.refreshObject();

        // Returns before the views exist, because every step below uses them.
        if (!viewReady) {
            return;
        }

        // Returns unless the selected object's type is 14, which is the type this fragment casts
        // to WeatherControl below.
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 14) {
            return;
        }

        // Must be set before any setChecked or setText call below, or the listeners would write
        // back to the model and change the frame index.
        updating = true;
        // Every later handler uses this reference until the next refresh replaces it.
        effectModel = (WeatherControl) programControl.getSelectedPartition().getSelectedObject();

        // Layout visibility follows the style before the switches are set, so hidden rows are not
        // shown briefly.
        applyStyleLayoutVisibility(effectModel.getWeather().getStyle());

        // Sets every section switch and section visibility from the model and recomputes the
        // locked switch.
        updateSwitchStates();

        // The city field is left unchanged while the address still equals the default address name
        // resource.
        if (!effectModel.getWeather().getAddress().equals(getString(R.string.program_property_weather_address_name)))
        {
            cityText.setText(effectModel.getWeather().getAddress());
        }

        // Each section's views are filled only when its flag is set. Hidden sections are filled
        // when their switch is turned on.
        if (effectModel.getWeather().getAddressFlag()) {
            updateAddressViews();
        }

        if (effectModel.getWeather().getWeatherFlag()) {
            updateWeatherViews();
        }

        if (effectModel.getWeather().getWeatherIconFlag()) {
            updateWeatherIconViews();
        }

        if (effectModel.getWeather().getDateFlag()) {
            updateDateViews();
        }

        if (effectModel.getWeather().getTemperatureFlag()) {
            updateTemperatureViews();
        }

        if (effectModel.getWeather().getWindDirectionFlag()) {
            updateWindDirectionViews();
        }

        if (effectModel.getWeather().getAirQualityFlag()) {
            updateAirQualityViews();
        }

        // The information section is filled and shown when its flag is set, and hidden otherwise.
        if (effectModel.getWeather().getInformationFlag()) {
            updateInformationViews();
            // The sub-item switches were set from these same model flags in updateSwitchStates, so
            // copying them back keeps the model and the switches in step.
            effectModel.getWeather().setHumidityFlag(humidityFlagSwitch.isChecked());
            effectModel.getWeather().setFillingFlag(fillingFlagSwitch.isChecked());
            effectModel.getWeather().setDressingAdviceFlag(dressingAdviceFlagSwitch.isChecked());
            effectModel.getWeather().setUltravioletRaysFlag(ultravioletRaysFlagSwitch.isChecked());
            effectModel.getWeather().setCarWashingAdviceFlag(carWashingAdviceFlagSwitch.isChecked());
            effectModel.getWeather().setTravelAdviceFlag(travelAdviceFlagSwitch.isChecked());
            effectModel.getWeather().setExerciseAdviceFlag(exerciseAdviceFlagSwitch.isChecked());
        } else {
            // Hides the information section when its flag is off, as updateSwitchStates already
            // did.
            informationLayout.setVisibility(View.GONE);
        }

        // Runs after the flags and sections are set, and also sets the style label from its string
        // resource.
        applyStyleVisibility(effectModel.getWeather().getStyle());

        // The unit text comes from the same resource the days selector uses.
        weatherDaysText.setText((int) effectModel.getWeather().getDays() + getString(R.string.program_property_weather_days_unit));

        lineColorText.setBackgroundColor((int)effectModel.getWeather().getLineRGB());

        Bitmap pictureBitmap = null;
        // Example: picture style 2 loads "SWP_2_7.png" through BitmapUtils, the same name pattern
        // buildPictureStyleOptions uses.
        String pictureFileName = "SWP_" + (int) effectModel.getWeather().getPictureStyle() + "_7" + ".png";
        String filePath = BitmapUtils.getResourcePath(pictureFileName, getContext());
        pictureBitmap = BitmapUtils.loadBitmap(filePath, getContext(), 1);

        // The loaded bitmap is wrapped with this fragment's resources to be shown in the preview.
        pictureStyleImage.setImageDrawable(new BitmapDrawable(getResources(), pictureBitmap));

        // getIdentifier returns 0 when no resource has that name, and getString then throws
        // Resources.NotFoundException. The align style must have a matching resource, as 0 to 2
        // do.
        int alignStyleTextId = activity.getResources().getIdentifier("program_property_weather_align_item" + effectModel.getWeather().getAlignStyle(), "string", activity.getPackageName());
        alignText.setText(getString(alignStyleTextId));
        rowSpaceText.setText("" + effectModel.getWeather().getSpace());

        // The air-other label is looked up only while that flag is set, using the same resource
        // name pattern as buildAirOtherOptions.
        if (effectModel.getWeather().getAirOtherFlag())
        {
            int airOtherTypeTextID = activity.getResources().getIdentifier("program_property_weather_air_other_item" + (int)effectModel.getWeather().getAirOtherType(), "string", activity.getPackageName());
            airOtherText.setText(getString(airOtherTypeTextID));
        }

        // The loop switch is set last, while updating is still set, so loopSwitchListener does not
        // write it back.
        loopFlagSwitch.setChecked(effectModel.getWeather().getLoopFlag());

        // Clearing the flag lets user changes reach the model again.
        updating = false;
    }

    /**
     * Sets the style label and shows the style-specific rows: style 1 shows only the line colour,
     * styles 2 and 4 show align and row space, style 3 shows none of the four, and styles 5 and 6
     * show all four. Other values leave them as they were.
     */
    private void applyStyleVisibility(int style) {
        // The resource name uses the spelling "sytle" as it stands, matching buildStyleOptions.
        int styleTextId = activity.getResources().getIdentifier("program_property_weather_sytle_item" + style, "string", activity.getPackageName());
        styleText.setText(getString(styleTextId));

        // The default case is listed first but is chosen only when no numbered case matches.
        switch (style) {
            default:
                break;
            // Style 1 shows the line colour row but hides days, align and row space.
            case 1:
                weatherDaysLayout.setVisibility(View.GONE);
                weatherLineColorLayout.setVisibility(View.VISIBLE);
                alignStyleLayout.setVisibility(View.GONE);
                rowSpaceLayout.setVisibility(View.GONE);
                break;
            // Styles 2 and 4 show align and row space but hide days and line colour.
            case 2:
            case 4:
                weatherDaysLayout.setVisibility(View.GONE);
                weatherLineColorLayout.setVisibility(View.GONE);
                alignStyleLayout.setVisibility(View.VISIBLE);
                rowSpaceLayout.setVisibility(View.VISIBLE);
                break;
            // Style 3 hides all four style-specific rows.
            case 3:
                weatherDaysLayout.setVisibility(View.GONE);
                weatherLineColorLayout.setVisibility(View.GONE);
                alignStyleLayout.setVisibility(View.GONE);
                rowSpaceLayout.setVisibility(View.GONE);
                break;
            // Styles 5 and 6 show days, line colour, align and row space.
            case 5:
            case 6:
                weatherDaysLayout.setVisibility(View.VISIBLE);
                weatherLineColorLayout.setVisibility(View.VISIBLE);
                alignStyleLayout.setVisibility(View.VISIBLE);
                rowSpaceLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Writes the default section flags, font sizes and, for most styles, the day count for a newly
     * chosen style. Values not set in a case, such as the day count for style 2, keep their
     * previous model values.
     */
    private void applyStyleDefaults(int style) {
        switch (style) {
            default:
                break;
            // Styles 1 and 3 show one day with humidity as the only information sub-item and no
            // date or air quality.
            case 1:
            case 3:
                effectModel.getWeather().setAddressFlag(true);
                effectModel.getWeather().setWeatherFlag(true);
                effectModel.getWeather().setWeatherIconFlag(true);
                effectModel.getWeather().setDateFlag(false);
                effectModel.getWeather().setTemperatureFlag(true);
                effectModel.getWeather().setWindDirectionFlag(true);
                effectModel.getWeather().setInformationFlag(true);
                effectModel.getWeather().setAirQualityFlag(false);
                effectModel.getWeather().setAirOtherFlag(false);
                effectModel.getWeather().setHumidityFlag(true);
                effectModel.getWeather().setFillingFlag(false);
                effectModel.getWeather().setDressingAdviceFlag(false);
                effectModel.getWeather().setUltravioletRaysFlag(false);
                effectModel.getWeather().setCarWashingAdviceFlag(false);
                effectModel.getWeather().setTravelAdviceFlag(false);
                effectModel.getWeather().setExerciseAdviceFlag(false);
                effectModel.getWeather().setAddressFontSize(24);
                effectModel.getWeather().setWeatherFontSize(12);
                effectModel.getWeather().setWeatherIconSize(24);
                effectModel.getWeather().setDateFontSize(12);
                effectModel.getWeather().setTemperatureFontSize(24);
                effectModel.getWeather().setWindDirectionFontSize(12);
                effectModel.getWeather().setInformationFontSize(12);
                effectModel.getWeather().setAirQualityFontSize(12);
                effectModel.getWeather().setDays((byte)1);
                break;
            // Style 2 turns off wind direction, information and air data. It does not set the day
            // count or the wind direction, information and air quality font sizes.
            case 2:
                effectModel.getWeather().setAddressFlag(true);
                effectModel.getWeather().setWeatherFlag(true);
                effectModel.getWeather().setWeatherIconFlag(true);
                effectModel.getWeather().setDateFlag(true);
                effectModel.getWeather().setTemperatureFlag(true);
                effectModel.getWeather().setWindDirectionFlag(false);
                effectModel.getWeather().setInformationFlag(false);
                effectModel.getWeather().setAirQualityFlag(false);
                effectModel.getWeather().setAirOtherFlag(false);
                effectModel.getWeather().setHumidityFlag(false);
                effectModel.getWeather().setFillingFlag(false);
                effectModel.getWeather().setDressingAdviceFlag(false);
                effectModel.getWeather().setUltravioletRaysFlag(false);
                effectModel.getWeather().setCarWashingAdviceFlag(false);
                effectModel.getWeather().setTravelAdviceFlag(false);
                effectModel.getWeather().setExerciseAdviceFlag(false);
                effectModel.getWeather().setAddressFontSize(24);
                effectModel.getWeather().setWeatherFontSize(15);
                effectModel.getWeather().setWeatherIconSize(30);
                effectModel.getWeather().setTemperatureFontSize(30);
                effectModel.getWeather().setDateFontSize(24);
                break;
            // Style 4 turns on every section and every sub-item except dressing advice, and uses
            // size 15 text with size 30 icons.
            case 4:
                effectModel.getWeather().setAddressFlag(true);
                effectModel.getWeather().setWeatherFlag(true);
                effectModel.getWeather().setWeatherIconFlag(true);
                effectModel.getWeather().setDateFlag(true);
                effectModel.getWeather().setTemperatureFlag(true);
                effectModel.getWeather().setWindDirectionFlag(true);
                effectModel.getWeather().setInformationFlag(true);
                effectModel.getWeather().setAirQualityFlag(true);
                effectModel.getWeather().setAirOtherFlag(true);
                effectModel.getWeather().setHumidityFlag(true);
                effectModel.getWeather().setFillingFlag(true);
                effectModel.getWeather().setDressingAdviceFlag(false);
                effectModel.getWeather().setCarWashingAdviceFlag(true);
                effectModel.getWeather().setUltravioletRaysFlag(true);
                effectModel.getWeather().setTravelAdviceFlag(true);
                effectModel.getWeather().setExerciseAdviceFlag(true);
                effectModel.getWeather().setAddressFontSize(15);
                effectModel.getWeather().setWeatherFontSize(15);
                effectModel.getWeather().setWeatherIconSize(30);
                effectModel.getWeather().setDateFontSize(15);
                effectModel.getWeather().setTemperatureFontSize(15);
                effectModel.getWeather().setWindDirectionFontSize(15);
                effectModel.getWeather().setInformationFontSize(15);
                effectModel.getWeather().setAirQualityFontSize(15);
                effectModel.getWeather().setDays((byte)1);
                break;
            // Styles 5 and 6 show seven days with no information or air data. These three styles,
            // along with 2, are the ones the information switch rejects.
            case 5:
            case 6:
                effectModel.getWeather().setAddressFlag(true);
                effectModel.getWeather().setWeatherFlag(true);
                effectModel.getWeather().setWeatherIconFlag(true);
                effectModel.getWeather().setDateFlag(true);
                effectModel.getWeather().setTemperatureFlag(true);
                effectModel.getWeather().setWindDirectionFlag(true);
                effectModel.getWeather().setInformationFlag(false);
                effectModel.getWeather().setAirQualityFlag(false);
                effectModel.getWeather().setAirOtherFlag(false);
                effectModel.getWeather().setHumidityFlag(false);
                effectModel.getWeather().setFillingFlag(false);
                effectModel.getWeather().setDressingAdviceFlag(false);
                effectModel.getWeather().setUltravioletRaysFlag(false);
                effectModel.getWeather().setCarWashingAdviceFlag(false);
                effectModel.getWeather().setTravelAdviceFlag(false);
                effectModel.getWeather().setExerciseAdviceFlag(false);
                effectModel.getWeather().setAddressFontSize(24);
                effectModel.getWeather().setWeatherFontSize(12);
                effectModel.getWeather().setWeatherIconSize(24);
                effectModel.getWeather().setDateFontSize(12);
                effectModel.getWeather().setTemperatureFontSize(12);
                effectModel.getWeather().setWindDirectionFontSize(12);
                effectModel.getWeather().setDays((byte)7);
                break;
        }
    }

    /**
     * Shows or hides the display groups for a style. Styles 2, 5 and 6 hide the other-information
     * container without changing the sub-item layouts inside it, and any other style value changes
     * nothing.
     */
    private void applyStyleLayoutVisibility(int style) {
        switch (style) {
            default:
                break;
            // Styles 1 and 3 show humidity as the only visible sub-item.
            case 1:
            case 3:
                dateTimeLayout.setVisibility(View.VISIBLE);
                windDirectionDisplayLayout.setVisibility(View.VISIBLE);
                airQualityDisplayLayout.setVisibility(View.VISIBLE);
                otherInformationLayout.setVisibility(View.VISIBLE);
                tspDisplayLayout.setVisibility(View.VISIBLE);
                humidityDisplayLayout.setVisibility(View.VISIBLE);
                fillingDisplayLayout.setVisibility(View.GONE);
                dressingAdviceDisplayLayout.setVisibility(View.GONE);
                ultravioletRaysDisplayLayout.setVisibility(View.GONE);
                carWashingAdviceDisplayLayout.setVisibility(View.GONE);
                travelAdviceDisplayLayout.setVisibility(View.GONE);
                exerciseAdviceDisplayLayout.setVisibility(View.GONE);
                break;
            // Style 2 hides wind direction, air quality and the other-information group.
            case 2:
                dateTimeLayout.setVisibility(View.VISIBLE);
                windDirectionDisplayLayout.setVisibility(View.GONE);
                airQualityDisplayLayout.setVisibility(View.GONE);
                otherInformationLayout.setVisibility(View.GONE);
                break;
            // Style 4 shows every group and every sub-item.
            case 4:
                dateTimeLayout.setVisibility(View.VISIBLE);
                windDirectionDisplayLayout.setVisibility(View.VISIBLE);
                airQualityDisplayLayout.setVisibility(View.VISIBLE);
                otherInformationLayout.setVisibility(View.VISIBLE);
                tspDisplayLayout.setVisibility(View.VISIBLE);
                humidityDisplayLayout.setVisibility(View.VISIBLE);
                fillingDisplayLayout.setVisibility(View.VISIBLE);
                dressingAdviceDisplayLayout.setVisibility(View.VISIBLE);
                ultravioletRaysDisplayLayout.setVisibility(View.VISIBLE);
                carWashingAdviceDisplayLayout.setVisibility(View.VISIBLE);
                travelAdviceDisplayLayout.setVisibility(View.VISIBLE);
                exerciseAdviceDisplayLayout.setVisibility(View.VISIBLE);
                break;
            // Styles 5 and 6 show wind direction but hide air quality and the other-information
            // group.
            case 5:
            case 6:
                dateTimeLayout.setVisibility(View.VISIBLE);
                windDirectionDisplayLayout.setVisibility(View.VISIBLE);
                airQualityDisplayLayout.setVisibility(View.GONE);
                otherInformationLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Highlights one tab (0, 1 or 2) with white text and the blue1 colour on its background and
     * underline. Other indexes change nothing, and the caller resets all tabs first.
     */
    private void selectTab(int index) {
        // ContextCompat resolves the colour resource for the current activity.
        int highLightColor = ContextCompat.getColor(getActivity(), R.color.blue1);

        switch (index) {
            case 0:
                // The common tab's label uses the view id property_tab_tv_date as it stands.
                TextView commonTextView = (TextView) commonTabLayout.findViewById(R.id.property_tab_tv_date);
                commonTextView.setTextColor(Color.WHITE);
                commonTabLayout.setBackgroundColor(highLightColor);
                commonTabLayout.findViewById(R.id.property_underline_common).setBackgroundColor(highLightColor);
                break;
            case 1:
                TextView formatTextView = (TextView) formatTabLayout.findViewById(R.id.property_tab_tv_format);
                formatTextView.setTextColor(Color.WHITE);
                formatTabLayout.setBackgroundColor(highLightColor);
                formatTabLayout.findViewById(R.id.property_underline_format).setBackgroundColor(highLightColor);
                break;
            case 2:
                TextView animationTextView = (TextView) animationTabLayout.findViewById(R.id.property_tab_tv_animation);
                animationTextView.setTextColor(Color.WHITE);
                animationTabLayout.setBackgroundColor(highLightColor);
                animationTabLayout.findViewById(R.id.property_underline_animation).setBackgroundColor(highLightColor);
                break;
        }
    }

    /**
     * Resets all three tabs to the normal background, black text and normal underline colour, so
     * selectTab can then highlight exactly one.
     */
    private void updateTabColors() {
        int normalColor = ContextCompat.getColor(getActivity(), R.color.tab_background_color);

        commonTabLayout.setBackgroundColor(normalColor);
        TextView commonTextView = commonTabLayout.findViewById(R.id.property_tab_tv_date);
        commonTextView.setTextColor(Color.BLACK);
        commonTabLayout.findViewById(R.id.property_underline_common).setBackgroundColor(normalColor);

        formatTabLayout.setBackgroundColor(normalColor);
        TextView formatTextView = formatTabLayout.findViewById(R.id.property_tab_tv_format);
        formatTextView.setTextColor(Color.BLACK);
        formatTabLayout.findViewById(R.id.property_underline_format).setBackgroundColor(normalColor);

        animationTabLayout.setBackgroundColor(normalColor);
        TextView animationTextView = animationTabLayout.findViewById(R.id.property_tab_tv_animation);
        animationTextView.setTextColor(Color.BLACK);
        animationTabLayout.findViewById(R.id.property_underline_animation).setBackgroundColor(normalColor);
    }

    /**
     * Builds one selector item per style string resource, numbered from 1. Probing stops at the
     * first missing name, and at most 49 items are built.
     */
    public ArrayList buildStyleOptions() {
        ArrayList list = new ArrayList();

        // Example: if resources exist for items 1 to 6 and not 7, the list has six items with
        // values 1 to 6.
        for (int i = 1; i < 50; i++) {
            int styleTextId = activity.getResources().getIdentifier("program_property_weather_sytle_item" + i, "string", activity.getPackageName());
            // getIdentifier returns 0 for a missing resource, which ends the list.
            if (styleTextId == 0) {
                break;
            }
            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(styleTextId));
            item.setValue(i);
            list.add(item);
        }

        return list;
    }

    /**
     * Builds three image-only items with values 1 to 3, each loaded from "SWP_<value>_7.png".
     */
    public ArrayList buildPictureStyleOptions() {
        ArrayList list = new ArrayList();

        // The exclusive bound 4 limits the picture styles to 1, 2 and 3.
        for (int i = 1; i < 4; i++) {
            SelectorItemModel item = new SelectorItemModel();
            Bitmap pictureBitmap = null;

            String pictureFileName = "SWP_" + i + "_7" + ".png";

            String filePath = BitmapUtils.getResourcePath(pictureFileName, getContext());
            pictureBitmap = BitmapUtils.loadBitmap(filePath, getContext(), 1);

            item.setDrawable(new BitmapDrawable(getResources(), pictureBitmap));
            item.setValue(i);
            list.add(item);
        }

        return list;
    }

    /**
     * Builds six air-other items with values 0 to 5, named from string resources.
     */
    public ArrayList buildAirOtherOptions() {
        ArrayList list = new ArrayList();

        // Each of the six names must exist as a resource, or getString(0) throws.
        for (int i = 0; i < 6; i++) {
            int airOtherTextId = activity.getResources().getIdentifier("program_property_weather_air_other_item" + i, "string", activity.getPackageName());
            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(airOtherTextId));
            item.setValue(i);
            list.add(item);
        }

        return list;
    }

    /**
     * Builds seven items with values 1 to 7, each labelled with its number followed by the days
     * unit.
     */
    public ArrayList buildWeatherDaysOptions() {
        ArrayList list = new ArrayList();

        for (int i = 1; i <= 7; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName(i + getString(R.string.program_property_weather_days_unit));
            item.setValue(i);
            list.add(item);
        }

        return list;
    }

    /**
     * Builds three align items with values 0 to 2, named from string resources.
     */
    public ArrayList buildAlignOptions() {
        ArrayList list = new ArrayList();

        for (int i = 0; i < 3; i++) {
            int alignTextId = activity.getResources().getIdentifier("program_property_weather_align_item" + i, "string", activity.getPackageName());
            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(alignTextId));
            item.setValue(i);
            list.add(item);
        }

        return list;
    }

    /**
     * Builds 101 row space items with values 0 to 100, each named by its number.
     */
    public ArrayList buildRowSpaceOptions() {
        ArrayList list = new ArrayList();

        for (int i = 0; i < 101; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName("" + i);
            item.setValue(i);
            list.add(item);
        }

        return list;
    }

    /**
     * Returns the position of the first selected item, or 0 when none is selected, so onClick can
     * always clear a valid index before marking the new one.
     */
    private int findSelectedIndex(ArrayList itemList) {
        int index = 0;

        // Stops at the first match. If more than one item were marked, only the first would be
        // cleared in onClick.
        for (int i = 0; i < itemList.size(); i++) {
            if (((SelectorItemModel) itemList.get(i)).getSelected()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Shows a fetch-failure dialog saying the device may be offline, the city name may not exist,
     * or the server may not be providing data.
     */
    private void showWeatherErrorMessage(final String lang)
    {
        // The fetch methods run in WeatherQueryTask's background thread, so the dialog is shown on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "CN" selects the simplified Chinese text, and any other country code selects the
                // traditional Chinese text.
                if (lang.equals("CN"))
                {
                    ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(), "天气信息取得失败，可能没有链接到互联网，或者输入了不存在的城市名称，或者服务器暂时不提供信息。");
                }
                else
                {
                    ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(), "天氣資訊取得失敗，可能沒有連結到互聯網，或者輸入了不存在的都市名稱，或者服務器暫時不提供資訊。");
                }
            }
        });
    }

    /**
     * Reloads the selected object each time the fragment starts, so the views follow whichever
     * object is selected now.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshObject();
    }
}
