/*
 * Robolectric tests that drive the program editor through its buttons and dialogs, then check the
 * editor's in-memory partitions and objects against rows counted in the database. Every test
 * begins from ProgramHarness.setUp, and most open the editor with openEditor before clicking.
 * After each click they call idle, settle or waitFor so queued work finishes before anything is
 * asserted. Separate tests also cover the card size fallback, holiday countdowns and the effect
 * frame writer, calling those classes directly without the editor.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fk189.fkplayer.ProgramHarness.*;

import android.app.Application;
import android.content.Intent;


import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.model.ProgramModel;
import com.fk189.fkplayer.view.activity.ProgramActivity;
import com.fk189.fkplayer.view.dialog.SelectDeviceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.commu.core.CommuController;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramTest {

    /**
     * Robolectric's application, shared by the tests as the context for managers, files and
     * permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ProgramHarness.setUp();
    }

    @Test
    public void addDisplayAndProgramOpensTheEditor() throws Exception {
        Intent i = addDisplayAndProgram();
        Map<?, ?> map = (Map<?, ?>) i.getSerializableExtra("map");
        ProgramModel model = (ProgramModel) map.get("Program");
        // setup() takes the activity through its start-up lifecycle with the intent from
        // addDisplayAndProgram, so the editor loads the program that the intent carries.
        ProgramActivity editor = Robolectric.buildActivity(ProgramActivity.class, i).setup().get();
        idle();
        // The editor must hold the same program ID that the intent's "map" extra carried under
        // "Program", and a new program starts with no partitions.
        assertEquals(model.getProgramID(), editor.getProgram().getProgramModel().getProgramID());
        assertEquals(0, editor.getProgram().getPartitions().size());
    }

    @Test
    public void sendOnAnotherWifiListsTheKnownCardOnTheFirstPressAfterASearch() throws Exception {
        StartApp.onWifi(app, "HomeNet");
        try (CardHarness card = new CardHarness()) {
            // The card's device is registered and a search runs before the editor opens, so the
            // send press below is the first one after a search.
            new DisplayManager(app).addDevice(CardHarness.deviceModel());
            CommuController.getInstance().searchControlCards(new ArrayList(), false, 1000, true); // the Devices tab's search
            ProgramActivity ed = openEditor();
            // A type 5 object, which another test shows the text button creates, gives the program
            // content to send.
            ed.getProgram().addPartition().createObject((byte) 5);
            ed.findViewById(R.id.send).performClick();
            idle();
            ok(ed); // the LAN notice
            // The test passes once a SelectDeviceDialog is showing after the notice is confirmed,
            // with no second press of send.
            waitFor(() -> dialogView(ed, SelectDeviceDialog.class) != null);
        }
    }

    @Test
    public void partitionsAreAddedMovedZoomedAndDeleted() throws Exception {
        ProgramActivity ed = openEditor();
        ProgramPartition program = ed.getProgram();
        ed.findViewById(R.id.add_partition).performClick();
        idle();
        Partition first = program.getSelectedPartition();
        ed.findViewById(R.id.add_partition).performClick();
        idle();
        Partition second = program.getSelectedPartition();
        assertEquals(2, program.getPartitions().size());
        // Both partitions are saved with PartitionType 1, and only the one added last is marked
        // Selected in the table.
        assertEquals(2, count("select count(*) from Partition where PartitionType = 1"));
        assertEquals(1, count("select count(*) from Partition where PartitionType = 1 and Selected = 1 and PartitionID = ?",
                second.getModel().getPartitionID()));

        ed.findViewById(R.id.up_partition).performClick();
        idle();
        // Moving the selected second partition up puts it first in the list, and the test expects
        // its stored OrderBy to become 1.
        assertEquals(second, program.getPartitions().get(0));
        assertEquals(1, count("select OrderBy from Partition where PartitionID = ?", second.getModel().getPartitionID()));

        String zoom = ((android.widget.TextView) ed.findViewById(R.id.zoom_level_value)).getText().toString();
        ed.findViewById(R.id.action_zoom_in).performClick();
        idle();
        // Only a change in the zoom label's text is checked, not any particular level.
        assertTrue(!zoom.equals(((android.widget.TextView) ed.findViewById(R.id.zoom_level_value)).getText().toString()));

        ed.findViewById(R.id.remove_partition).performClick();
        idle();
        // Removing a partition asks for confirmation first, and ok accepts it.
        ok(ed);
        waitFor(() -> program.getPartitions().size() == 1);
        settle(300);
        assertEquals(first, program.getPartitions().get(0));
        // After the delete, the first partition remains in the list and the second partition's row
        // has gone from the table.
        assertEquals(0, count("select count(*) from Partition where PartitionID = ?", second.getModel().getPartitionID()));
    }

    @Test
    public void textObjectRendersFramesAndProgramIsSavedAndLoadedAgain() throws Exception {
        ProgramActivity ed = openEditor();
        ProgramPartition program = ed.getProgram();
        ed.findViewById(R.id.add_partition).performClick();
        idle();
        ok(ed); // yes to a default object: the add-object dialog opens
        inDialogs(ed, R.id.text).performClick();
        // Text rendering runs in the background, so the test waits before reading the selected
        // object's frames from its data directory.
        settle(2000);
        FkObject text = program.getSelectedPartition().getSelectedObject();
        assertEquals(5, text.getModel().getObjectType());
        File[] frames = new File(text.getDataDir(), "bitmap").listFiles();
        assertTrue(frames != null && frames.length > 0);

        // program settings: count mode
        ed.findViewById(R.id.settings).performClick();
        idle();
        inDialogs(ed, R.id.property_common_play_count_cb).performClick();
        settle(1000);

        // preview: the whole program fitted, the text painted in the 1:1 frame
        ed.findViewById(R.id.preview).performClick();
        idle();
        // The private previewing flag of the program frame is read by reflection, since the view
        // shows it only by its drawing.
        assertEquals(Boolean.TRUE, field(ed.findViewById(R.id.programFrame), "previewing"));
        android.graphics.Bitmap frame = ((com.fk189.fkplayer.view.user.programView.ProgramFrame) ed.findViewById(R.id.programFrame)).renderFrame();
        // The rendered frame must be exactly as wide as the program and must have at least one lit
        // pixel.
        assertEquals(program.getProgramModel().getWidth(), frame.getWidth());
        assertTrue(lit(frame) > 0);

        ed.findViewById(R.id.back).performClick();
        waitFor(ed::isFinishing);
        // Going back saves the program, and the ticked play count box is expected to be stored as
        // PlayMode 1.
        assertEquals(1, count("select PlayMode from Program where ProgramID = ?", program.getProgramModel().getProgramID()));

        // A fresh ProgramPartition over the same model reloads from storage, so the checks that
        // follow test what was saved rather than the editor's memory.
        ProgramPartition again = new ProgramPartition(ed, program.getProgramModel());
        again.reloadPartitions(true);
        assertEquals(1, again.getPartitions().size());
        Partition p = (Partition) again.getPartitions().get(0);
        assertEquals(1, p.getObjects().size());
        assertEquals(text.getModel().getObjectID(), ((FkObject) p.getObjects().get(0)).getModel().getObjectID());
        assertEquals(5, ((FkObject) p.getObjects().get(0)).getModel().getObjectType());
    }

    @Test
    public void cardMaximumWidthAndHeightAreTheClusterWidthAndHeight() {
        // what an LCD send falls back to when the card gives no default size
        com.fk189.fkplayer.control.CardInfo card = new com.fk189.fkplayer.control.CardInfo(app, 3);
        // CardInfo for index 3 must report the largest ClusterWidth and ClusterHeight in the
        // CardInfo table as its maximum size.
        assertEquals(count("select max(ClusterWidth) from CardInfo"), card.getMaxWidth());
        assertEquals(count("select max(ClusterHeight) from CardInfo"), card.getMaxHeight());
        // The two maxima differ, so the asserts above would fail if width and height were swapped.
        assertTrue(card.getMaxWidth() != card.getMaxHeight());
    }

    /**
     * Counts pixels whose RGB bits are not zero and ignores alpha, so opaque black 0xFF000000
     * counts as unlit while transparent red 0x00FF0000 counts as lit.
     */
    static int lit(android.graphics.Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if ((b.getPixel(x, y) & 0xFFFFFF) != 0) n++;
        return n;
    }

    /** Adds a media object through the add dialog (id) and returns it once the picker has answered with the file. */
    private FkObject pickMedia(int id, File file, String mime, int w, int h) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ProgramActivity ed = openEditor();
        ed.findViewById(R.id.add_partition).performClick();
        idle();
        ok(ed);
        // the picker ignores a click within 600 ms of the last by the clock, which Robolectric starts at 100 ms
        Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1_000_000L);
        inDialogs(ed, id).performClick();
        idle();
        assertEquals(com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class.getName(),
                shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
        // The add dialog has already created and selected the object, so it is taken before the
        // picker's answer fills it.
        FkObject object = ed.getProgram().getSelectedPartition().getSelectedObject();
        com.luck.picture.lib.entity.LocalMedia m = new com.luck.picture.lib.entity.LocalMedia();
        m.setPath(file.getPath());
        m.setRealPath(file.getPath());
        m.setMimeType(mime);
        m.setWidth(w);
        m.setHeight(h);
        m.setDuration(1000);
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> list = new java.util.ArrayList<>();
        list.add(m);
        // Answers the way the picker does, by calling the selector's result listener with one
        // LocalMedia that carries the given path, type, size and a 1000 ms duration.
        com.luck.picture.lib.config.SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(list);
        last.setLong(null, -1_000_000L); // nor may this click hold back a test after this one
        settle(2000);
        return object;
    }

    @Test
    public void pictureObjectIsFilledFromThePicker() throws Exception {
        File png = new File(app.getCacheDir(), "red.png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 32, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(png)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        com.fk189.fkplayer.control.Picture pic = (com.fk189.fkplayer.control.Picture) pickMedia(R.id.picture, png, "image/png", 64, 32);
        assertEquals(2, pic.getModel().getObjectType());
        // The chosen file's name must show up in the stored file content, and the content list
        // must keep the exact path.
        assertTrue(pic.getModel4().getFileContent().contains("red.png"));
        assertEquals(png.getPath(), pic.getContentList().get(0).getPath());
    }

    @Test
    public void videoObjectIsFilledFromThePicker() throws Exception {
        File mp4 = new File(app.getCacheDir(), "clip.mp4");
        // Makes a real one-second 160x120 test video with an external process, and the test needs
        // that process to exit with code 0.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=size=160x120:rate=10", "-t", "1", "-pix_fmt", "yuv420p", mp4.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        com.fk189.fkplayer.control.Movie movie = (com.fk189.fkplayer.control.Movie) pickMedia(R.id.movie, mp4, "video/mp4", 160, 120);
        assertEquals(1, movie.getModel().getObjectType());
        assertTrue(movie.getModel3().getFileContent().contains("clip.mp4"));
        // The content entry keeps the width and height passed with the picked media.
        assertEquals(160, movie.getContentList().get(0).getWidth());
        assertEquals(120, movie.getContentList().get(0).getHeight());
    }

    private static com.fk189.fkplayer.model.HolidayModel holiday(int type, int month, int day) {
        com.fk189.fkplayer.model.HolidayModel h = new com.fk189.fkplayer.model.HolidayModel();
        h.setType((byte) type);
        h.setMonth((byte) month);
        h.setDay((byte) day);
        return h;
    }

    @Test
    public void holidayCountdownTakesTheNearestSolarOrLunarDate() {
        java.util.Calendar today = new java.util.GregorianCalendar(2024, java.util.Calendar.FEBRUARY, 1);
        app.util.LunarCalendar lunar = new app.util.LunarCalendar(today);
        // type 0 solar, type 1 lunar (Spring Festival 2024 fell on 10 February)
        assertEquals(13, lunar.daysToDate(today, 2, 14));
        assertEquals(0, lunar.daysToDate(today, 2, 1));
        // Once the date has passed, the count goes on to next year: 366 days in the year less the
        // 31 already gone gives 335.
        assertEquals(335, lunar.daysToDate(today, 1, 1)); // 2024 is a leap year
        // from January to a February date no 29 February is crossed
        assertEquals(25, lunar.daysToDate(new java.util.GregorianCalendar(2024, java.util.Calendar.JANUARY, 20), 2, 14));
        // daysUntil takes no date and counts from the calendar the LunarCalendar was built with.
        assertEquals(9, lunar.daysUntil(1, 1));
        assertEquals(999, lunar.daysUntil(0x80 | 1, 1));

        com.fk189.fkplayer.control.DateObject date = new com.fk189.fkplayer.control.DateObject(app, new com.fk189.fkplayer.model.DateModel());
        com.fk189.fkplayer.model.HolidayModel valentine = holiday(0, 2, 14), spring = holiday(1, 1, 1);
        date.setHolidays(java.util.Arrays.asList(valentine, spring));
        // The lunar holiday, 9 days away, is nearer than the solar one at 13 days, so it is
        // chosen.
        assertEquals(spring, date.nearestHoliday(today, lunar));
        com.fk189.fkplayer.model.HolidayModel todays = holiday(0, 2, 1);
        date.setHolidays(java.util.Arrays.asList(valentine, todays, spring));
        // A holiday falling today counts as 0 days and beats both of the others.
        assertEquals(todays, date.nearestHoliday(today, lunar));
    }

    @Test
    public void everyBackgroundCoolTextAndClockEffectWritesFrames() {
        File dir = new File(app.getFilesDir(), "effects");
        java.util.List<String> names = new java.util.ArrayList<>();
        // 18 SBS and 11 SCS effect names: each one must return true and leave at least one file in
        // its own output directory.
        for (int i = 1; i <= 18; i++) names.add("SBS" + i + ".gif");
        for (int i = 1; i <= 11; i++) names.add("SCS" + i + ".gif");
        for (String name : names) {
            File out = new File(dir, name);
            com.fk189.fkplayer.model.ContentModel c = new com.fk189.fkplayer.model.ContentModel();
            c.setName(name);
            assertTrue(name, new app.anim.EffectFrameWriter(64, 32, 0, out.getPath()).writeFramesForModel(c, "x_", app));
            String[] files = out.list();
            assertTrue(name, files != null && files.length > 0);
        }
        // SLS1 to SLS4 go through the clock writer at 64x64, and each must record exactly one
        // frame.
        for (int i = 1; i <= 4; i++) {
            File out = new File(dir, "SLS" + i);
            com.fk189.fkplayer.model.ContentModel c = new com.fk189.fkplayer.model.ContentModel();
            c.setName("SLS" + i + ".png");
            assertTrue(c.getName(), new app.anim.EffectFrameWriter(64, 64, 0, out.getPath())
                    .writeClockFramesForName(app, c, new com.fk189.fkplayer.model.ClockModel(), "c_", false));
            assertEquals(1, c.getFrameNumber());
            assertTrue(c.getName(), out.list() != null && out.list().length > 0);
        }
        // SBS9 orbits on a partition 8 px high
        com.fk189.fkplayer.model.ContentModel orbit = new com.fk189.fkplayer.model.ContentModel();
        orbit.setName("SBS9.gif");
        File low = new File(dir, "SBS9_low");
        assertTrue(new app.anim.EffectFrameWriter(64, 8, 0, low.getPath()).writeFramesForModel(orbit, "x_", app));
        // On a partition 8 px high the SBS9 effect must record 36 frames, and it must write
        // exactly 36 files.
        assertEquals(36, orbit.getFrameNumber());
        assertEquals(36, low.list().length);
        com.fk189.fkplayer.model.ContentModel unknown = new com.fk189.fkplayer.model.ContentModel();
        unknown.setName("none.gif");
        // A name that matches no effect makes writeFramesForModel return false.
        assertTrue(!new app.anim.EffectFrameWriter(64, 32, 0, new File(dir, "none").getPath()).writeFramesForModel(unknown, "x_", app));
    }
}
