/*
 * End-to-end editor tests. Each adds a partition and one object through the add-object dialog,
 * edits the object's property sheet, leaves the editor, and checks the saved rows and rendered
 * frames. Other tests cover the partition sheet, a cool-text renderer on its own, a weather object
 * filled from a local host process, and the main screen's rename, delete and row-label behaviour.
 * ProgramHarness supplies the database, the activities and the polling and query helpers. setUp
 * resets both it and the process-wide LocaleManager before every test.
 */
package com.fk189.fkplayer;

import static com.fk189.fkplayer.ProgramHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.view.activity.DisplaysFragment;
import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.activity.ProgramActivity;
import com.fk189.fkplayer.view.activity.PropertyWeatherFragment;
import com.fk189.fkplayer.view.user.SwitchView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import app.util.LocaleManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramObjectsTest {

    @Before
    public void setUp() {
        ProgramHarness.setUp();
        // the device's language, as StartActivity.initLocale applies it (the manager outlives a test)
        android.content.Context c = app();
        // LocaleManager is a singleton that survives between tests. Resetting it from the
        // configured locale keeps a test's language from leaking into the next, which matters for
        // the zh-rTW weather test.
        LocaleManager.getInstance().setSystemLocale(c.getResources().getConfiguration().getLocales().get(0));
        LocaleManager.getInstance().setLanguage(c, 0);
    }

    /** A new partition in a new program and, from the add-object dialog's button, an object of one kind. */
    private static View addDialog(ProgramActivity ed, int button) {
        // Every call adds a new partition, so the new object lands in a partition of its own.
        ed.findViewById(R.id.add_partition).performClick();
        idle();
        ok(ed); // yes to an object: the add-object dialog opens
        // The button is returned unclicked, so a caller can first check the dialog, such as which
        // kinds are visible.
        return inDialogs(ed, button);
    }

    private static FkObject add(ProgramActivity ed, int button) throws Exception {
        return add(ed, addDialog(ed, button));
    }

    private static FkObject add(ProgramActivity ed, View button) throws Exception {
        button.performClick();
        // Creating the object also renders it, hence the long settle before the object list is
        // tapped.
        settle(1500);
        ((ListView) ed.findViewById(R.id.object_list)).performItemClick(null, 0, 0); // a second tap opens its sheet
        idle();
        // The object returned is the one the editor selected, not one taken from the list adapter.
        return ed.getProgram().getSelectedPartition().getSelectedObject();
    }

    /** Leaves the editor (which saves) and checks the object's rows and frames. */
    private static void leaveAndCheck(ProgramActivity ed, FkObject o, int type, String table) throws Exception {
        // Pressing back saves the program and finishes the activity. Nothing is checked until the
        // activity is finishing.
        ed.findViewById(R.id.back).performClick();
        waitFor(ed::isFinishing);
        String id = o.getModel().getObjectID();
        assertEquals(type, o.getModel().getObjectType());
        // The type goes in as a string because query arguments are bound as text.
        assertEquals(1, count("select count(*) from FkObject where ObjectID = ? and ObjectType = ?", id, "" + type));
        assertEquals(1, count("select count(*) from " + table + " where ObjectID = ?", id));
        // The frames sit in the object's data directory under "bitmap". Any file there shows that
        // at least one frame was written.
        File[] frames = new File(o.getDataDir(), "bitmap").listFiles();
        assertTrue(frames != null && frames.length > 0);
    }

    private static String column(String table, String column, FkObject o) {
        // Table and column names are joined into the SQL from the tests' literals. Only the object
        // id is a bound argument.
        return query("select " + column + " from " + table + " where ObjectID = ?", o.getModel().getObjectID());
    }

    /** Ticks the grid entry named name in an ImagePickerAdapter dialog (cool text, clock style) and presses OK. */
    private static void pickInGrid(ProgramActivity ed, String name) {
        GridView grid = (GridView) inDialogs(ed, R.id.gridview);
        int pos = -1;
        // The loop does not break, so if the name appears twice the last match is the one ticked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (name.equals(((ContentModel) grid.getAdapter().getItem(i)).getName())) pos = i;
        assertTrue(name, pos >= 0);
        // The row is built fresh from the adapter rather than found among the grid's children, so
        // the entry need not be laid out on screen.
        CheckBox box = grid.getAdapter().getView(pos, null, grid).findViewById(R.id.cb_check);
        box.performClick();
        inDialogs(ed, R.id.btn_ok).performClick();
        idle();
    }

    @Test
    public void boldIsSavedForSubtitleDateAndHumidity() throws Exception {
        // Each row holds the add button, the expected object type, the table, and the column that
        // stores bold.
        Object[][] kinds = {{R.id.subtitle, 4, "Subtitle", "FontBold"}, {R.id.date, 8, "Date", "DateFontBold"},
                {R.id.humidity, 12, "Humidity", "TextFontBold"}};
        for (Object[] k : kinds) {
            // Deleting the database and rerunning the harness setup gives each kind an empty
            // database, so the row counts in leaveAndCheck see only this kind's object.
            app().deleteDatabase("fkplayer.db"); // each kind in a fresh database
            ProgramHarness.setUp();
            ProgramActivity ed = openEditor();
            View button = addDialog(ed, (Integer) k[0]);
            assertEquals(View.INVISIBLE, inDialogs(ed, R.id.weather).getVisibility()); // weather is offered for CN/TW only
            FkObject o = add(ed, button);
            inDialogs(ed, R.id.property_editor_action_bold).performClick();
            settle(500);
            leaveAndCheck(ed, o, (Integer) k[1], (String) k[2]);
            // The table name doubles as the assertion message, so a failure shows which kind did
            // not store bold.
            assertEquals((String) k[2], "1", column((String) k[2], (String) k[3], o));
        }
    }

    @Test
    public void textWithACharacterWiderThanItsPartitionIsRendered() throws Exception {
        ProgramActivity ed = openEditor();
        FkObject o = add(ed, R.id.text);
        ((EditText) inDialogs(ed, R.id.property_editor_text)).setText("\u2E3B"); // a three-em dash, 34 px at size 16
        settle(500);
        ((ListView) ed.findViewById(R.id.partition_list)).performItemClick(null, 0, 0); // the partition's sheet
        idle();
        ((EditText) inDialogs(ed, R.id.property_common_width)).setText("24"); // wider than the font size, narrower than the dash
        settle(500);
        // The width typed into the partition sheet reaches the object's model.
        assertEquals(24, o.getModel().getWidth());
        leaveAndCheck(ed, o, 5, "Text"); // the save waits for the frames
        assertEquals("\u2E3B", column("Text", "Text", o));
    }

    @Test
    public void subtitleMovingRightWithTrailingBlanksOfTwoWidthsIsRendered() throws Exception {
        ProgramActivity ed = openEditor();
        FkObject o = add(ed, R.id.subtitle);
        ((EditText) inDialogs(ed, R.id.property_editor_text)).setText("Hi            "); // 12 blanks, 48 px at size 16
        inDialogs(ed, R.id.property_animation_enter_item_type).performClick();
        idle();
        ((ListView) inDialogs(ed, R.id.listview)).performItemClick(null, 3, 3); // move right
        settle(500);
        ((ListView) ed.findViewById(R.id.partition_list)).performItemClick(null, 0, 0); // the partition's sheet
        idle();
        ((EditText) inDialogs(ed, R.id.property_common_width)).setText("24"); // the blanks fill two widths exactly
        settle(500);
        assertEquals(3, ((com.fk189.fkplayer.control.SubtitleEffect) o).getSubtitleModel().getInEffectsIndex());
        leaveAndCheck(ed, o, 4, "Subtitle");
    }

    @Test
    public void coolTextTakesTheChosenStsEffect() throws Exception {
        ProgramActivity ed = openEditor();
        FkObject o = add(ed, R.id.cool);
        inDialogs(ed, R.id.property_animation_enter_item_type).performClick();
        idle();
        // The current content must not already name the effect, or the test would prove nothing.
        assertFalse(column("Cool", "CoolContent", o).contains("STS7.gif"));
        pickInGrid(ed, "STS7.gif");
        settle(1500);
        leaveAndCheck(ed, o, 6, "Cool");
        assertTrue(column("Cool", "CoolContent", o).contains("STS7.gif"));
    }

    @Test
    public void scaleCoolTextStartsAtTheItemsLaidOutPlace() {
        android.graphics.Bitmap meta = android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888);
        meta.eraseColor(android.graphics.Color.RED);
        com.fk189.fkplayer.model.CoolItemModel item = new com.fk189.fkplayer.model.CoolItemModel();
        item.setMeta(meta);
        app.anim2.ScaleCoolRenderer r = new effect.Sts14Effect(new com.fk189.fkplayer.model.CoolModel(),
                new java.util.ArrayList(Arrays.asList(item)), 30, 10, 0);
        r.reset();
        android.graphics.Bitmap frame = r.render(1); // frame 0, scale 1: the item laid out centred at 10..19
        // Pixels 10 and 19 are the item's left and right columns. Pixel 22 lies past its right
        // edge and must not be red.
        assertEquals(android.graphics.Color.RED, frame.getPixel(10, 5));
        assertEquals(android.graphics.Color.RED, frame.getPixel(19, 5));
        assertFalse(frame.getPixel(22, 5) == android.graphics.Color.RED);
    }

    @Test
    public void clockTakesTheChosenStyle() throws Exception {
        ProgramActivity ed = openEditor();
        FkObject o = add(ed, R.id.clock);
        inDialogs(ed, R.id.clock_style_layout).performClick();
        idle();
        GridView grid = (GridView) inDialogs(ed, R.id.gridview);
        // The last style in the grid is picked. The assertion below first checks that it is not
        // the current dial.
        String name = ((ContentModel) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1)).getName();
        assertFalse(column("Clock", "DialName", o).contains(name));
        pickInGrid(ed, name);
        settle(1500);
        leaveAndCheck(ed, o, 7, "Clock");
        assertTrue(column("Clock", "DialName", o).contains(name));
    }

    @Test
    public void timeSwitchesBetweenCountUpAndCountdown() throws Exception {
        ProgramActivity ed = openEditor();
        FkObject o = add(ed, R.id.time);
        String before = column("Time", "TypeSelect", o);
        inDialogs(ed, R.id.property_time_mode).performClick();
        idle();
        ListView modes = (ListView) inDialogs(ed, R.id.listview);
        // Picks the other mode: if the stored value is "1", position 1 is clicked, otherwise
        // position 0. Position 0 should store "1" and position 1 should store "0". For example, a
        // stored "0" makes other 0, and "1" is then expected.
        int other = "1".equals(before) ? 1 : 0;
        modes.performItemClick(null, other, 0);
        settle(500);
        leaveAndCheck(ed, o, 10, "Time");
        assertEquals(other == 0 ? "1" : "0", column("Time", "TypeSelect", o));
    }

    @Test
    public void temperatureUnitIsSaved() throws Exception {
        ProgramActivity ed = openEditor();
        FkObject o = add(ed, R.id.temperature);
        inDialogs(ed, R.id.property_temperature_unit_view).performClick();
        idle();
        ((ListView) inDialogs(ed, R.id.listview)).performItemClick(null, 1, 0);
        settle(500);
        leaveAndCheck(ed, o, 11, "Temperature");
        assertEquals("1", column("Temperature", "UnitType", o));
    }

    @Test
    public void htmlUrlIsSaved() throws Exception {
        ProgramActivity ed = openEditor();
        FkObject o = add(ed, R.id.html);
        ((EditText) inDialogs(ed, R.id.html_url)).setText("http://127.0.0.1/page.html");
        settle(500);
        leaveAndCheck(ed, o, 17, "Html");
        assertEquals("http://127.0.0.1/page.html", column("Html", "Url", o));
    }

    /** The JSON text the weather host puts in its answer's content for the city. */
    private static JSONObject hostAnswer(int port, String call, String city) throws Exception {
        URL url = new URL("http://127.0.0.1:" + port + "/api/" + call + "?cityName=" + URLEncoder.encode(city, "utf-8"));
        try (InputStream in = url.openStream()) {
            // The host wraps its data as a JSON string in the "content" field, so the body is
            // parsed twice.
            return new JSONObject(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("content"));
        }
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void weatherIsFilledFromTheWeatherHost() throws Exception {
        int port;
        // Binding port 0 finds a free port. The socket is closed again so the host process can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Runs the stub host as a single-file Java source program with the JVM running the tests,
        // merging its error output into standard output.
        Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/weather/WeatherHostStandIn.java", "" + port).redirectErrorStream(true).start();
        try {
            // Blocks until the host prints its first line, so no request is made before it
            // listens.
            new BufferedReader(new InputStreamReader(host.getInputStream())).readLine(); // listening
            // The app reads this system property for the weather host's address. The finally block
            // clears it so later tests are unaffected.
            System.setProperty("fkplayer.weatherUrl", "http://127.0.0.1:" + port);
            ProgramActivity ed = openEditor();
            View weather = addDialog(ed, R.id.weather);
            // Under the zh-rTW qualifier the weather button is visible. The bold test checks that
            // it is hidden in the default locale.
            assertEquals(View.VISIBLE, weather.getVisibility());
            FkObject o = add(ed, weather);
            PropertyWeatherFragment sheet = null;
            for (Fragment f : ed.getSupportFragmentManager().getFragments())
                if (f instanceof PropertyWeatherFragment) sheet = (PropertyWeatherFragment) f;
            assertFalse(sheet.fetchWeather("")); // the host knows no empty city
            inDialogs(ed, R.id.property_city_layout).performClick(); // the picker of assets/province.json
            AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
            for (int i = 0; i < 3; i++) // 江苏省, its first city, that city's fourth area
                shadowOf((NumberPicker) wheels.getChildAt(i)).getOnValueChangeListener()
                        .onValueChange((NumberPicker) wheels.getChildAt(i), 0, new int[]{2, 0, 3}[i]);
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            String city = ((com.fk189.fkplayer.control.WeatherControl) o).getWeather().getAddress();
            assertEquals("鼓楼区", city);
            assertEquals("南京市", ((com.fk189.fkplayer.control.WeatherControl) o).getWeather().getSubAddress());
            inDialogs(ed, R.id.property_get_weather_info).performClick(); // fetchWeather and fetchAirQuality(city)
            settle(2000);
            leaveAndCheck(ed, o, 14, "Weather");
            // the object shows what the host answers for its city
            JSONObject sk = hostAnswer(port, "getWeather", city).getJSONObject("result").getJSONObject("sk");
            assertEquals(sk.getString("humidity"), column("Weather", "Humidity", o));
            JSONObject now = hostAnswer(port, "getAirQuality", city).getJSONArray("result").getJSONObject(0).getJSONObject("citynow");
            // The saved air-quality text must end with two spaces, the AQI, two spaces and the
            // quality word, in that order.
            assertTrue(column("Weather", "AirQuality", o).endsWith("  " + now.getString("AQI") + "  " + now.getString("quality")));
        } finally {
            System.clearProperty("fkplayer.weatherUrl");
            host.destroy();
            // Destroying the host and waiting for it frees the port even when an assertion fails.
            host.waitFor();
        }
    }

    @Test
    public void partitionNameBackgroundAndBorderAreSaved() throws Exception {
        ProgramActivity ed = openEditor();
        ed.findViewById(R.id.add_partition).performClick();
        idle();
        inDialogs(ed, R.id.cancel).performClick(); // no object
        idle();
        ListView partitions = ed.findViewById(R.id.partition_list);
        // The new partition is already selected, so this tap counts as the second one.
        partitions.performItemClick(null, 0, 0); // a second tap on the selected partition opens its sheet
        idle();
        Partition p = ed.getProgram().getSelectedPartition();
        ((EditText) inDialogs(ed, R.id.property_common_name)).setText("Left part");
        ((SwitchView) inDialogs(ed, R.id.property_background_cb)).setChecked(true);
        ((SwitchView) inDialogs(ed, R.id.property_border_cb)).setChecked(true);
        // The switches and the name are stored after a delay, so the test settles before leaving
        // the editor.
        settle(1000);
        ed.findViewById(R.id.back).performClick();
        waitFor(ed::isFinishing);
        String id = p.getModel().getPartitionID();
        assertEquals("Left part", query("select PartitionName from Partition where PartitionID = ?", id));
        assertEquals(1, count("select count(*) from Partition where PartitionID = ? and BackgroundFlag = 1", id));
        assertEquals(1, count("select count(*) from Partition where PartitionID = ? and BorderFlag = 1", id));
    }

    private static View groupRow(DisplaysFragment df, ExpandableListView list, int id) throws Exception {
        // The fragment's private adapter is read by reflection. A fresh view for group 0 is built,
        // so the icon's listener is tested without depending on the list's laid-out children.
        return ((BaseExpandableListAdapter) field(df, "adapter")).getGroupView(0, true, null, list).findViewById(id);
    }

    private static View programRow(DisplaysFragment df, ExpandableListView list, int id) throws Exception {
        // The same for child 0 of group 0, the program row under the first display.
        return ((BaseExpandableListAdapter) field(df, "adapter")).getChildView(0, 0, true, null, list).findViewById(id);
    }

    @Test
    public void displayAndProgramAreRenamed() throws Exception {
        MainActivity main = openMain();
        addDisplayAndProgram(main);
        DisplaysFragment df = displays(main);
        ExpandableListView list = main.findViewById(R.id.displays_listView);
        // After renameDisplay, the edit icon of the display row opens the name dialog.
        df.renameDisplay();
        idle();
        groupRow(df, list, R.id.displays_iv_edit).performClick();
        idle();
        ((EditText) inDialogs(main, R.id.name_edit)).setText("Shop window");
        ok(main);
        waitFor(() -> count("select count(*) from Display where DisplayName = 'Shop window'") == 1);

        programRow(df, list, R.id.displays_iv_edit).performClick();
        idle();
        ((EditText) inDialogs(main, R.id.edit)).setText("Morning");
        ok(main);
        // A program's name is stored as a Partition row with PartitionType 0.
        waitFor(() -> count("select count(*) from Partition where PartitionType = 0 and PartitionName = 'Morning'") == 1);
    }

    @Test
    public void programAndDisplayAreDeleted() throws Exception {
        MainActivity main = openMain();
        addDisplayAndProgram(main);
        DisplaysFragment df = displays(main);
        ExpandableListView list = main.findViewById(R.id.displays_listView);
        df.deleteDisplays();
        idle();
        // Deleting the program first must leave its display in place.
        programRow(df, list, R.id.displays_iv_delete).performClick();
        idle();
        ok(main);
        waitFor(() -> count("select count(*) from Program") == 0);
        assertEquals(1, count("select count(*) from Display"));

        groupRow(df, list, R.id.displays_iv_delete).performClick();
        idle();
        inDialogs(main, R.id.ok).performClick(); // the main thread stays still while the worker deletes
        // Sleeps on the test thread without idling the main looper, up to 200 times 20 ms, while
        // the worker removes the display.
        for (int i = 0; i < 200 && count("select count(*) from Display") != 0; i++) Thread.sleep(20);
        // The main looper has not run, so the list still shows the rows it had before the delete.
        assertEquals(list.getCount(), list.getAdapter().getCount()); // the rows change only with the refresh
        waitFor(() -> count("select count(*) from Display") == 0);
        idle();
        // Once idled, the refresh empties the list.
        assertEquals(0, list.getCount());
    }

    @Test
    public void titleAndDisplayRowWordsFollowTheirIcons() throws Exception {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // Goes through the tabs from last to first. Only tab 0's title holds [Menu], and only tab
        // 1's holds [Delete device].
        for (int tab = 3; tab >= 0; tab--) {
            pager.setCurrentItem(tab);
            idle();
            String title = StartApp.texts(main.findViewById(R.id.main_title));
            assertEquals("tab " + tab, tab == 0, title.contains("[Menu]"));
            assertEquals("tab " + tab, tab == 1, title.contains("[Delete device]"));
        }

        addDisplayAndProgram(main);
        ExpandableListView list = main.findViewById(R.id.displays_listView);
        List<String> modeWords = Arrays.asList("Delete", "Edit", "Move up", "Move down");
        // Converts the packed position of program 0 under display 0 into its flat row index in the
        // list.
        int program = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        String row = StartApp.texts(list.getChildAt(program));
        // Outside any mode, the program row shows none of the four mode words.
        for (String w : modeWords) assertFalse(w, row.contains("[" + w + "]"));
        // a display row shows its edit icon outside the modes, and its word with it
        assertTrue(StartApp.texts(list.getChildAt(0)).contains("[Edit]"));
        displays(main).deleteDisplays();
        idle();
        for (View r : new View[]{list.getChildAt(0), list.getChildAt(program)}) {
            row = StartApp.texts(r);
            // In delete mode, both the display row and the program row show "Delete" and none of
            // the other three words.
            for (String w : modeWords) assertEquals(w, w.equals("Delete"), row.contains("[" + w + "]"));
        }
    }
}
