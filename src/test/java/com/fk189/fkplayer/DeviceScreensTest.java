/*
 * Drives the device setting screens under Robolectric against a freshly copied database, as a user
 * would: clicking views, feeding time pickers and seek bars, and dragging a finger over a list.
 * Each test seeds the device row and opens a screen with the same "map" extra its caller builds.
 * It then checks either the refusal the screen shows (a dialog title or a toast) or the job it
 * hands on. A job is the next started activity, which must be SendActivity, and its "map" extra
 * carries the command type and a DeviceModel. The main looper is idled after each step so that
 * posted fragment commits, dialogs and list layouts have run before any view is read. Some tests
 * also read the row back through Device to show what was saved.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.activity.DeviceBrightnessActivity;
import com.fk189.fkplayer.view.activity.DeviceBrightnessTimerDetailActivity;
import com.fk189.fkplayer.view.activity.DeviceListFragment;
import com.fk189.fkplayer.view.activity.DeviceLockActivity;
import com.fk189.fkplayer.view.activity.DevicePowerActivity;
import com.fk189.fkplayer.view.activity.DevicePowerTimerFragment;
import com.fk189.fkplayer.view.activity.DeviceVolumeActivity;
import com.fk189.fkplayer.view.activity.DeviceWifiActivity;
import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.activity.SendActivity;
import com.fk189.fkplayer.view.user.TimePickerWithSecond;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The device setting screens as a user works them, and the rules their sends rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * The Robolectric application context, shared by the database copy, the device store and every
     * intent built in this class.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test starts from the same copied database and rows added by
     * one test never reach another.
     */
    @Before
    public void seededDbWithTheDevice() {
        FreshDatabase.copy(app);
    }

    /**
     * Builds the harness device model and stores it through DisplayManager, so a screen opened
     * with DEVICE_ID finds its row. The model is returned for tests that also hand it to
     * MainActivity.
     */
    private DeviceModel saved() {
        DeviceModel d = CardHarness.deviceModel();
        new DisplayManager(app).addDevice(d);
        return d;
    }

    /** Opens a screen with the "map" extra its caller passes. */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, String key) {
        // The key differs by screen, which is why the caller passes it: most screens read
        // "DeviceId", the wifi screen reads "DeviceID". The map goes into the intent as a
        // Serializable extra, so it must be a HashMap.
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, CardHarness.DEVICE_ID);
        ActivityController<T> c = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("map", map)).setup();
        // setup() has already run create, start and resume. Idling then drains anything those
        // steps posted, so the views hold the device's values when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Returns null when the screen started nothing, which is how the tests detect a refused send.
     * Otherwise the test fails unless the started activity is SendActivity. Robolectric removes
     * the intent it returns, so each started activity is seen by one call only.
     */
    private static Map<?, ?> sent(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(SendActivity.class.getName(), next.getComponent().getClassName());
        return (Map<?, ?>) next.getSerializableExtra("map");
    }

    /**
     * Returns the first attached fragment of the requested type. It fails with the type's name
     * when none is attached, for example if a tab click has not yet been idled.
     */
    private static <F extends Fragment> F fragment(AppCompatActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Idles first so that a dialog shown by the last click has been committed. The loop keeps the
     * last DialogFragment in the manager's list and returns null when none is attached.
     */
    private static DialogFragment dialog(AppCompatActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) shown = (DialogFragment) f;
        }
        return shown;
    }

    /** A finger on the window inside that view, slowly from y = from to y = to (no fling); a tap where they are equal. */
    private static void finger(Activity a, View v, float from, float to) {
        // Window coordinates are used because dispatchTouchEvent on the activity expects them. x
        // is the view's horizontal centre.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // A tap sends only DOWN and UP at the same point; a drag adds ten MOVE events between
        // them.
        int steps = from == to ? 0 : 10;
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + from, 0));
        for (int i = 1; i <= steps; i++) {
            // Each move comes 200 ms after the previous one and covers a tenth of the distance.
            // From 300 to 100 on a 400-pixel list, each step moves 20 pixels. That pace keeps the
            // lift-off speed below a fling, so the list stops where the finger stops.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, at[1] + from + (to - from) * i / steps, 0));
        }
        // UP comes 50 ms after the last move, at the end point. For a tap, steps is 0, so UP
        // follows DOWN by 50 ms.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 200 + 50, MotionEvent.ACTION_UP, x, at[1] + to, 0));
        // One second of simulated time lets click handlers, pressed-state delays and any scroll
        // settle before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void powerTimerNeedsASlotOnceSwitchedOnAndSendsTheSlots() {
        saved();
        DevicePowerActivity power = open(DevicePowerActivity.class, "DeviceId").get();
        // The timer tab's fragment is attached on this click; the idle that follows commits it
        // before fragment() searches for it.
        power.findViewById(R.id.settings_tab_power_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DevicePowerTimerFragment page = fragment(power, DevicePowerTimerFragment.class);

        // Timers switched on with no slot chosen: refused with the message, nothing sent.
        power.findViewById(R.id.settings_power_time_cb).performClick();
        // The send is tried with the timer switch on and every slot still off.
        power.findViewById(R.id.send).performClick();
        assertNull(sent(power));
        // The page's own check gives the same verdict the send acted on.
        assertFalse(page.isTimerSettingValid());
        assertEquals(power.getString(R.string.message_power_time_null),
                ((TextView) dialog(power).getDialog().findViewById(R.id.title)).getText().toString());
        // Dismissed so that the next dialog() call cannot find this stale dialog.
        dialog(power).dismiss();

        // Slot 3 on, 02:00:00 to 02:30:00: sent as the timer command with the slot in seconds.
        power.findViewById(R.id.settings_power_timer_cb3).performClick();
        ((TimePickerWithSecond) power.findViewById(R.id.settings_power_timer_tp_on3)).onTimeSet(null, 2, 0, 0);
        ((TimePickerWithSecond) power.findViewById(R.id.settings_power_timer_tp_off3)).onTimeSet(null, 2, 30, 0);
        // With slot 3 on and both times set, the page's check now passes.
        assertTrue(page.isTimerSettingValid());
        power.findViewById(R.id.send).performClick();
        Map<?, ?> job = sent(power);
        // 53 is the command type the timer page puts in its job.
        assertEquals(53, job.get("CommandType"));
        DeviceModel d = (DeviceModel) job.get("DeviceModel");
        // All three flags travel together in the sent model: the mode, the timer switch and slot
        // 3's own switch.
        assertTrue(d.getPowerSelectMode() && d.getPowerTimeSelect() && d.getPowerTimeSelect3());
        // Times are seconds from midnight: 02:00:00 gives 2 × 3600 = 7200, and 02:30:00 gives 7200
        // + 30 × 60 = 9000.
        assertEquals(7200, d.getPowerTimeOn3());
        assertEquals(9000, d.getPowerTimeOff3());

        // Timers switched off: passes with no slot.
        power.findViewById(R.id.settings_power_time_cb).performClick();
        // After the timer switch is unchecked, the check passes with no slot chosen.
        assertTrue(page.isTimerSettingValid());
    }

    @Test
    public void powerTimerSwitchedOffStillSendsTheStoredSlotTimes() {
        DeviceModel d = CardHarness.deviceModel();
        // The stored row has the timer switch off but real times in slot 2: 3600 and 5400 seconds.
        d.setPowerTimeSelect(false);
        d.setPowerTimeOn2(3600);
        d.setPowerTimeOff2(5400);
        new DisplayManager(app).addDevice(d);
        DevicePowerActivity power = open(DevicePowerActivity.class, "DeviceId").get();
        power.findViewById(R.id.settings_tab_power_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch off, the send is not refused, and the job still carries slot 2's stored
        // times unchanged.
        power.findViewById(R.id.send).performClick();
        DeviceModel sent = (DeviceModel) sent(power).get("DeviceModel");
        assertFalse(sent.getPowerTimeSelect());
        assertEquals(3600, sent.getPowerTimeOn2());
        assertEquals(5400, sent.getPowerTimeOff2());
    }

    @Test
    public void brightnessSlotEditedInTheDetailScreenIsListedAndSavedOnBack() {
        saved();
        DeviceBrightnessActivity screen = open(DeviceBrightnessActivity.class, "DeviceId").get();
        screen.findViewById(R.id.settings_tab_brightness_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A switched-off row opens nothing; switched on it opens the slot's editor.
        screen.findViewById(R.id.settings_brightness_item_timer2).performClick();
        // Row 2's checkbox starts unchecked, and a click on the row starts nothing for a result.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        screen.findViewById(R.id.settings_brightness_timer_cb2).performClick();
        screen.findViewById(R.id.settings_brightness_item_timer2).performClick();
        // The detail screen is built from this very intent so it gets the extras the list screen
        // put in.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceBrightnessTimerDetailActivity.class.getName(), asked.intent.getComponent().getClassName());

        // The time picker is fed 06:30:15 and the seek bar is set to 59.
        DeviceBrightnessTimerDetailActivity edit = Robolectric.buildActivity(DeviceBrightnessTimerDetailActivity.class, asked.intent).setup().get();
        ((TimePickerWithSecond) edit.findViewById(R.id.settings_brightness_timer_detail_tp)).onTimeSet(null, 6, 30, 15);
        ((SeekBar) edit.findViewById(R.id.settings_brightness_timer_detail_sb)).setProgress(59);
        // The left title button ends the detail screen. Its result code and data are handed back
        // by hand, because separately built activities do not deliver results to each other.
        edit.findViewById(R.id.title_tv_left).performClick();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals("06:30:15", ((TextView) screen.findViewById(R.id.settings_brightness_tv_timer2)).getText().toString());
        // Progress 59 is listed, and later saved, as 60: one above the bar's position.
        assertEquals("60", ((TextView) screen.findViewById(R.id.settings_brightness_tv_brightness2)).getText().toString());

        // The list screen saves when it is left; the row is then read fresh from the database
        // rather than from the views.
        screen.findViewById(R.id.title_tv_left).performClick();
        assertTrue(screen.isFinishing());
        DeviceModel row = new Device(app, CardHarness.DEVICE_ID).getDeviceModel();
        assertTrue(row.getLightSelectMode() && row.getLightSelect2());
        // 6 × 3600 + 30 × 60 + 15 = 21600 + 1800 + 15 = 23415 seconds.
        assertEquals(6 * 3600 + 30 * 60 + 15, row.getLightTimeValue2());
        assertEquals(60, row.getLightValue2());
    }

    @Test
    public void wiredNetworkFieldsAreCheckedBeforeTheSend() {
        saved();
        // This screen reads its device id under "DeviceID", not "DeviceId".
        DeviceWifiActivity wifi = open(DeviceWifiActivity.class, "DeviceID").get();
        wifi.findViewById(R.id.settings_tab_net).performClick();
        wifi.findViewById(R.id.settings_net_settings_cb).performClick();
        // Clicking the DHCP box turns DHCP off, which the job confirms later with getNetSetDhcp
        // false, so the typed address, mask and gateway are used.
        wifi.findViewById(R.id.wlan_ip_dhcp_cb).performClick();
        EditText ip1 = wifi.findViewById(R.id.settings_net_ip_address_part1);
        EditText ip4 = wifi.findViewById(R.id.settings_net_ip_address_part4);
        EditText mask4 = wifi.findViewById(R.id.settings_net_subnet_mask_part4);

        // An octet above 255 is held at 255 with its message.
        ip1.setText("300");
        // The clamp happens as the text changes, before any send.
        assertEquals("255", ip1.getText().toString());
        assertEquals(wifi.getString(R.string.settings_wifi_ip_error_message), ShadowToast.getTextOfLatestToast());

        // Any empty part of the address or the mask is refused with its message; nothing is sent.
        for (EditText empty : new EditText[]{ip4, mask4}) {
            String before = empty.getText().toString();
            empty.setText("");
            ShadowToast.reset();
            wifi.findViewById(R.id.settings_wifi_set).performClick();
            assertNull(sent(wifi));
            assertEquals(wifi.getString(R.string.message_wifi_ip_address_null), ShadowToast.getTextOfLatestToast());
            empty.setText(before);
        }

        // A dot typed after the last part, as the other parts allow, is dropped.
        ip4.setText("9.");
        // The dot is dropped from the last part as it is typed.
        assertEquals("9", ip4.getText().toString());

        // The address and gateway are filled in; the mask keeps the value the screen shows, which
        // the job carries as 255.255.255.0.
        ip1.setText("10");
        ((EditText) wifi.findViewById(R.id.settings_net_ip_address_part2)).setText("0");
        ((EditText) wifi.findViewById(R.id.settings_net_ip_address_part3)).setText("7");
        ip4.setText("9");
        ((EditText) wifi.findViewById(R.id.settings_net_gateway_part1)).setText("10");
        ((EditText) wifi.findViewById(R.id.settings_net_gateway_part2)).setText("0");
        ((EditText) wifi.findViewById(R.id.settings_net_gateway_part3)).setText("7");
        ((EditText) wifi.findViewById(R.id.settings_net_gateway_part4)).setText("1");
        wifi.findViewById(R.id.settings_wifi_set).performClick();
        Intent next = shadowOf(wifi).getNextStartedActivity();
        Map<?, ?> job = (Map<?, ?>) next.getSerializableExtra("map");
        // 72 is the command type the wired settings send uses.
        assertEquals(72, job.get("CommandType"));
        DeviceModel d = (DeviceModel) job.get("DeviceModel");
        assertFalse(d.getNetSetDhcp());
        assertEquals("10.0.7.9", d.getNetSetCardIP());
        assertEquals("255.255.255.0", d.getNetSetSubnetIP());
        assertEquals("10.0.7.1", d.getNetSetGatewayIP());
    }

    @Test
    public void onlyTheDevicePasswordsOpenTheLockScreen() {
        // MainActivity is built directly, so the device list tab starts with only what addDevice
        // gives it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceListFragment tab = fragment(main, DeviceListFragment.class);
        main.addDevice(saved());
        // The list is refreshed with DEVICE_ID selected, so the lock button acts on the saved
        // device.
        tab.refreshDeviceList(main.getDevices(), CardHarness.DEVICE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        // Empty, wrong and near-miss passwords are tried alongside the two that open the screen.
        // Each round clicks the lock button again to get a fresh prompt.
        for (String password : new String[]{"", "123", "1688", "168", "888"}) {
            tab.getView().findViewById(R.id.device_lock).performClick();
            DialogFragment ask = dialog(main);
            ((EditText) ask.getDialog().findViewById(R.id.edit)).setText(password);
            ask.getDialog().findViewById(R.id.ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(main).getNextStartedActivity();
            if (password.equals("168") || password.equals("888")) {
                assertEquals(DeviceLockActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(CardHarness.DEVICE_ID, ((Map<?, ?>) opened.getSerializableExtra("map")).get("DeviceId"));
            } else {
                // The password is the assertion message, so a failure names the input that slipped
                // through.
                assertNull(password, opened);
                assertEquals(main.getString(R.string.message_password_error),
                        ((TextView) dialog(main).getDialog().findViewById(R.id.title)).getText().toString());
            }
            // Every dialog is dismissed, including the error dialog, so the next round's dialog()
            // finds only the new prompt.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) ((DialogFragment) f).dismiss();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aDragInsideTheDeviceListReachesTheSecondDeviceToSelect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1, false); // the Devices tab at once: a smooth page change moves only as the pager draws
        DeviceListFragment tab = fragment(main, DeviceListFragment.class);
        // Two devices with different ids but otherwise equal harness values.
        DeviceModel second = CardHarness.deviceModel();
        second.setDeviceID("FKSTANDIN0002");
        main.addDevice(CardHarness.deviceModel());
        main.addDevice(second);
        tab.refreshDeviceList(main.getDevices(), ""); // the first row's device selected
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = tab.getView().findViewById(R.id.toolbox_search_listView);
        // Drags upward until the list cannot scroll down any further; the cap of ten drags keeps
        // the loop finite if scrolling never ends.
        for (int i = 0; i < 10 && list.canScrollVertically(1); i++) {
            finger(main, list, list.getHeight() * 0.75f, list.getHeight() * 0.25f);
        }
        // The list holds exactly two rows, so the end of the scroll shows position 1 last.
        assertEquals(1, list.getLastVisiblePosition());
        // The last child view belongs to position 1, the unselected second device.
        CheckBox box = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.device_item_selected);
        assertFalse(box.isChecked());
        // A tap at the checkbox's centre: from and to are equal, so no MOVE events are sent.
        finger(main, box, box.getHeight() / 2f, box.getHeight() / 2f);
        assertTrue(box.isChecked());
        // The fragment's selection follows the row that was ticked.
        assertEquals(list.getItemAtPosition(1), tab.getSelectedDevice());
    }

    @Test
    public void screensKeepTheirDeviceWhenRecreated() {
        saved();
        // The device info text each screen shows must be the same after recreation; the screen
        // name in the assertion message identifies which one failed.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(DevicePowerActivity.class, DeviceBrightnessActivity.class, DeviceVolumeActivity.class)) {
            ActivityController<? extends Activity> c = open(screen, "DeviceId");
            String shown = ((TextView) c.get().findViewById(R.id.settings_device_info)).getText().toString();
            c.recreate();
            assertEquals(screen.getSimpleName(), shown, ((TextView) c.get().findViewById(R.id.settings_device_info)).getText().toString());
        }
        // A recreated volume screen must still send for its device.
        ActivityController<DeviceVolumeActivity> c = open(DeviceVolumeActivity.class, "DeviceId");
        c.recreate();
        DeviceVolumeActivity volume = c.get();
        ((SeekBar) volume.findViewById(R.id.settings_volume_sb)).setProgress(8);
        volume.findViewById(R.id.send).performClick();
        Map<?, ?> job = sent(volume);
        // 150 is the command type the volume screen puts in its job.
        assertEquals(150, job.get("CommandType"));
        assertEquals(9, job.get("Volume"));
        assertEquals(CardHarness.DEVICE_ID, ((DeviceModel) job.get("DeviceModel")).getDeviceID());
    }
}
