/*
 * Robolectric tests that check parameter screens and helpers against a database copied from the
 * app's assets before every test. The checks cover four things: the module list screen, a chip
 * looked up by number, a smart scan step applied to a scan model, and a read-back through
 * SendActivity that returns the card's display parameters in its result intent. Each test builds
 * its own objects. The only state they share is the seeded database file, which seedDatabase
 * copies into place again before each test.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fk189.fkplayer.ParameterScreens.runForResult;
import static com.fk189.fkplayer.ParameterScreens.withMap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.control.SmartScanHelper;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.control.chip.ChipGrayScale16;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.model.SmartScanModel;
import com.fk189.fkplayer.model.UISmartStepModel;
import com.fk189.fkplayer.view.activity.DeviceParameterModuleActivity;
import com.fk189.fkplayer.view.activity.SendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashMap;

import app.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class ScreenParameterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seedDatabase() {
        // Copies the "fkplayer.db" asset into the folder that holds the app's database path, under
        // the same name, so code that opens the database by that name reads the seeded rows.
        FileHelper.copyAssetFile(app.getAssets(), "fkplayer.db", "db",
                app.getDatabasePath("fkplayer.db").getParent(), "fkplayer.db");
    }

    @Test
    public void moduleScreenListsTheSeededModulesOfTheDevicesVendor() {
        // The keys in this map are what withMap packs into the launching intent; a freshly
        // constructed DeviceModel is all the module screen is given.
        HashMap<String, Serializable> map = new HashMap<>();
        map.put("DeviceModel", new DeviceModel());
        DeviceParameterModuleActivity screen = Robolectric.buildActivity(DeviceParameterModuleActivity.class,
                withMap(DeviceParameterModuleActivity.class, map)).setup().get();
        // Idling the main looper runs work the screen posted during setup, so the list adapter is
        // filled before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.settings_param_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Module and factory IDs are both read from the same single row, so swapping those two
        // values in the seeded data would fail one of these checks.
        assertEquals("100001", ((ModuleModel) list.getAdapter().getItem(0)).getModuleID());
        assertEquals("100002", ((ModuleModel) list.getAdapter().getItem(0)).getFactoryID());
        assertFalse(((TextView) screen.findViewById(R.id.settings_param_tv_module_factory)).getText().toString().isEmpty());
    }

    @Test
    public void chipFromTheSeededDatabaseSetsItsDefaults() {
        // The chip number is resolved against the seeded database; the test expects it to yield
        // the 16-level grayscale chip class with that model name.
        Chip chip = Chip.create(app, 65539);
        assertTrue(chip instanceof ChipGrayScale16);
        assertEquals("ICN2053", chip.getModel().getName());
        DeviceModel device = new DeviceModel();
        // applyDefaults writes into the DeviceModel passed in, and the three asserts below read
        // that same object.
        chip.applyDefaults(device);
        assertEquals(16, device.getGrayLevel());
        assertEquals(6, device.getClockFreq());
        assertEquals(2, device.getDisplayMode());
        assertFalse(chip.supportsRefresh());
    }

    @Test
    public void smartScanStepSetsScanTypeAndFlags() {
        SmartScanModel scan = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(scan);
        UISmartStepModel step = new UISmartStepModel();
        // With 16 control rows and a break row of 4 selected, the helper is expected to report
        // scan type 4 and a width of 32.
        step.ControlRow = 16;
        step.BreakRow = 4;
        step.SelectBreakRow = 4;
        step.RowDecode = 1;
        step.OEPolarity = 1;
        step.DataPolarity = 0;
        assertTrue(helper.applyStep(step));
        assertEquals(4, scan.getScanType());
        assertEquals(32, scan.getWidth());
        assertTrue(helper.isRowDecode());
        assertTrue(helper.isOEPolarity());
        assertFalse(helper.isDataPolarity());

        // a later step clears the earlier flags; row decode needs the chosen break row
        step.SelectBreakRow = 2;
        step.OEPolarity = 0;
        assertTrue(helper.applyStep(step));
        assertFalse(helper.isRowDecode());
        assertFalse(helper.isOEPolarity());

        // no break row: the step fails
        step.BreakRow = 0;
        assertFalse(helper.applyStep(step));
    }


    @Test
    public void readbackThroughSendActivityReturnsTheCardsDisplayParameters() throws Exception {
        // Try-with-resources closes the card harness even when an assertion inside fails.
        try (CardHarness card = new CardHarness()) {
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("CommandType", 2560);
            map.put("DeviceModel", CardHarness.deviceModel());
            map.put("ReturnData", true);
            // runForResult drives SendActivity to its finish and returns the result Intent; the
            // read parameters are expected under the "CardDeviceParamAll" extra.
            Intent result = runForResult(withMap(SendActivity.class, map));
            CardDeviceParamAllAX read = (CardDeviceParamAllAX) result.getSerializableExtra("CardDeviceParamAll");
            // 128 by 64 is the size the test expects the harness card to report.
            assertEquals(128, read.AXDisplayParam.getWidth());
            assertEquals(64, read.AXDisplayParam.getHeight());
        }
    }
}
