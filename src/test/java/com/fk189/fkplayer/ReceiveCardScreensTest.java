package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.view.activity.DeviceParameterReceiveCardActivity;
import com.fk189.fkplayer.view.activity.SendActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16169SActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16259Activity;
import com.fk189.fkplayer.view.activity.decodeChip.DeviceParameterDecodeChipICN2018Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.database.DatabaseManager;
import app.database.DeviceDao;
import app.database.ModuleDao;

/** The receive card screen's own readback, the chip screens it opens, and the screens beside it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveCardScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seedDatabase() {
        FreshDatabase.copy(app);
    }

    private static DeviceModel standIn() {
        DeviceModel device = new DeviceModel();
        device.setDeviceID(CardHarness.DEVICE_ID);
        device.setCardID(3);
        device.setWiFiFixedCardIP("127.0.0.1");
        device.setWiFiFixedPort(1818);
        device.setWiFiSetPort(1818);
        device.setModuleID("100001");
        device.setWidth(64);
        device.setHeight(32);
        return device;
    }

    private void saveDevice(DeviceModel device) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.open(app);
        try {
            DeviceDao devices = new DeviceDao(db.getDatabase());
            devices.deleteDevice(device);
            devices.insertDevice(device);
        } finally {
            db.close();
        }
    }

    /** Gives the seeded module 100001 another chip and decode chip. */
    private void setModuleChips(int icType, int decodeType) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.open(app);
        try {
            ModuleDao modules = new ModuleDao(db.getDatabase());
            ModuleModel module = modules.findByModuleId("100001");
            module.setICTypeID(icType);
            module.setDecodeIcType(decodeType);
            modules.updateRecord(module);
        } finally {
            db.close();
        }
    }

    private DeviceParameterReceiveCardActivity receiveCardScreen() {
        HashMap<String, Serializable> map = new HashMap<>();
        map.put("DeviceID", CardHarness.DEVICE_ID);
        Intent open = new Intent(app, DeviceParameterReceiveCardActivity.class).putExtra("map", map);
        DeviceParameterReceiveCardActivity screen = Robolectric.buildActivity(DeviceParameterReceiveCardActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View dialogButton(AppCompatActivity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) shown = (DialogFragment) f;
        }
        return shown.getDialog().findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readbackConfirmAppliesTheCardsSizeOnTheScreen() throws Exception {
        try (CardHarness card = new CardHarness()) {
            saveDevice(standIn());
            DeviceParameterReceiveCardActivity screen = receiveCardScreen();
            assertEquals("2", text(screen, R.id.settings_param_et_display_width)); // 64 / 32-wide modules
            screen.findViewById(R.id.settings_parameter_load).performClick();
            ShadowActivity.IntentForResult load = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(SendActivity.class.getName(), load.intent.getComponent().getClassName());
            SendActivity send = Robolectric.buildActivity(SendActivity.class, load.intent).setup().get();
            Intent result = null;
            for (int i = 0; i < 600 && result == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                result = shadowOf(send).getResultIntent();
            }
            shadowOf(screen).receiveResult(load.intent, Activity.RESULT_OK, result);
            dialogButton(screen, R.id.ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the stand-in reports 128 x 64
            assertEquals("4", text(screen, R.id.settings_param_et_display_width));
            assertEquals("4", text(screen, R.id.settings_param_et_display_height));
        }
    }

    @Test
    public void chipButtonOpensTheScreenOfTheModulesChip() {
        saveDevice(standIn());
        setModuleChips(131081, 0);
        DeviceParameterReceiveCardActivity screen = receiveCardScreen();
        screen.findViewById(R.id.settings_parameter_chip_setting).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceParameterChipSM16169SActivity.class.getName(), opened.getComponent().getClassName());
        DeviceParameterChipSM16169SActivity sm16169 = Robolectric.buildActivity(DeviceParameterChipSM16169SActivity.class, opened).setup().get();
        assertTrue(text(sm16169, R.id.title_tv_title).startsWith("SM16169S "));

        setModuleChips(131077, 0);
        screen = receiveCardScreen();
        screen.findViewById(R.id.settings_parameter_chip_setting).performClick();
        opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceParameterChipSM16259Activity.class.getName(), opened.getComponent().getClassName());
        DeviceParameterChipSM16259Activity sm16259 = Robolectric.buildActivity(DeviceParameterChipSM16259Activity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) sm16259.findViewById(R.id.settings_power_viewpager)).getAdapter().getCount());
        sm16259.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ChipModel chip = (ChipModel) shadowOf(sm16259).getResultIntent().getSerializableExtra("ChipModel");
        assertEquals("SM16259", chip.getName());
    }

    @Test
    public void decodeChipScreenReturnsItsModelUnderTheKeyTheReceiveCardReads() {
        saveDevice(standIn());
        setModuleChips(65539, 65539);
        DeviceParameterReceiveCardActivity screen = receiveCardScreen();
        screen.findViewById(R.id.settings_parameter_decode_chip_setting).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceParameterDecodeChipICN2018Activity.class.getName(), opened.getComponent().getClassName());
        DeviceParameterDecodeChipICN2018Activity decode = Robolectric.buildActivity(DeviceParameterDecodeChipICN2018Activity.class, opened).setup().get();
        decode.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ChipModel chip = (ChipModel) shadowOf(decode).getResultIntent().getSerializableExtra("DecodeChipModel");
        assertEquals("ICN2018", chip.getName());
    }
}
