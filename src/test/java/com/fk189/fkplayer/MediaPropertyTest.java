/*
 * Robolectric tests for the media objects' property screens in the program editor: picture,
 * animation, weather, video and HDMI-in. editor() creates a display, a program with one partition
 * and an object of the given kind, and lets the test fill its content before the property sheet
 * opens. The object is kept in the shared field for the test body. Each test then drives the
 * sheet's views, popups, dialogs or started activities. It checks the object's model, its rendered
 * frame files in the cache or its saved database rows. waitFor() polls, because rendering and
 * saving finish on other threads.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fk189.fkplayer.ProgramHarness.settle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fk189.fkplayer.control.Animation;
import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.HdmiIn;
import com.fk189.fkplayer.control.Movie;
import com.fk189.fkplayer.control.Picture;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.HdmiInContentModel;
import com.fk189.fkplayer.model.MovieContentModel;
import com.fk189.fkplayer.view.activity.ProgramActivity;
import com.fk189.fkplayer.view.activity.PropertyAnimationFragment;
import com.fk189.fkplayer.view.activity.PropertyHdmiInFragment;
import com.fk189.fkplayer.view.activity.PropertyPictureFragment;
import com.fk189.fkplayer.view.activity.PropertyVideoFragment;
import com.fk189.fkplayer.view.user.cropImage.CropImageActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** The property screens of the media objects, opened in the program editor on a program holding the object. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPropertyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = app.getCacheDir();

    @Before
    public void setUp() {
        // Each test starts from the copied database and extracted resources, so rows left by an
        // earlier test are not read back here.
        FreshDatabase.copy(app);
        new DisplayManager(app).extractResources();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File d : new File[]{app.getFilesDir(), app.getExternalFilesDir(null), Environment.getExternalStorageDirectory()}) {
            // Robolectric's StatFs shadow takes a block count, then free and available blocks:
            // 1,048,576 blocks with half of them free, so space checks on these three roots pass.
            ShadowStatFs.registerStats(d, 1 << 20, 1 << 19, 1 << 19);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls the condition up to 100 times, calling settle(100) between checks, and then checks
        // it once more. A condition that is still false fails the assertion, not a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) settle(100);
        assertTrue(done.getAsBoolean());
    }

    private String query(String sql, String... args) {
        // Opens its own read-only connection on each call, so it reads what the app's threads have
        // committed. It returns the first column of the first row, or null when the query matches
        // nothing.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("fkplayer.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private FkObject object;

    /** A display with a program holding a partition, open in the editor; an object of the type made there as the editor does, filled, and its properties opened. */
    private ProgramActivity editor(byte type, Consumer<FkObject> fill) throws Exception {
        // own ids per test: a render thread of the test before may still write its rows
        String id = "D" + System.nanoTime();
        // The display is 128 by 64. The same id also names the program, as "P" + id, so rows of
        // different tests never collide.
        new DisplayManager(app).addDisplay(id, "d", 128, 64, 0, 0);
        ProgramPartition program = new DisplayManager2(app, id).addProgram("P" + id, "p");
        settle(100); // ids are times in ms
        program.addPartition();
        settle(100);
        HashMap<String, Object> map = new HashMap<>();
        map.put("Program", program.getProgramModel());
        map.put("DisplayID", id);
        Intent i = new Intent(app, ProgramActivity.class).putExtra("map", map);
        // The activity reads the program model and display id from the "map" extra. setup() runs
        // it through create, start and resume.
        ProgramActivity ed = Robolectric.buildActivity(ProgramActivity.class, i).setup().get();
        settle(300);
        ((ListView) ed.findViewById(R.id.partition_list)).performItemClick(null, 0, 0);
        settle(300);
        // The object is created on the partition selected by the item click above, which is why
        // that click must come first.
        object = ed.getProgram().getSelectedPartition().createObject(type);
        object.setCallback(ed);
        // The content is filled before the object row is tapped, so the property fragment opens on
        // the filled model and renders it.
        fill.accept(object);
        // a tap on the selected object opens its properties
        ((ListView) ed.findViewById(R.id.object_list)).performItemClick(null, 0, 0);
        settle(500);
        return ed;
    }

    private static View property(ProgramActivity ed, Class<?> type) {
        // Returns the root view of the first attached fragment of the requested class, and fails
        // the test if none is attached.
        for (Fragment f : ed.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View inDialogs(ProgramActivity ed, int id) {
        for (Fragment f : ed.getSupportFragmentManager().getFragments()) {
            // A DialogFragment's views live in its dialog window, not in getView(), so the decor
            // view is searched for those that have a dialog. The first fragment holding the id
            // wins.
            View root = f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    ? ((DialogFragment) f).getDialog().getWindow().getDecorView() : f.getView();
            if (root != null && root.findViewById(id) != null) return root.findViewById(id);
        }
        throw new AssertionError("no view " + id);
    }

    /** Opens a TitlePopup by its row and picks an entry. */
    private static void pick(View row, int position) {
        row.performClick();
        // Takes the most recently shown popup window, which is the one the row click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.title_popup_list);
        list.performItemClick(null, position, position);
    }

    private File png(String name) throws Exception {
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Red fills the left half, x 0 to 31, and blue the right half, x 32 to 63. A mirror or a
        // quarter turn therefore changes the colour found at a fixed sample point.
        for (int x = 32; x < 64; x++) for (int y = 0; y < 32; y++) b.setPixel(x, y, Color.BLUE);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    private static ContentModel content(File f) {
        ContentModel m = new ContentModel();
        m.setPath(f.getPath());
        // Every entry made here is selected and has one frame. Callers change the file type where
        // a kind needs another one.
        m.setFileType(2);
        m.setType(2);
        m.setFrameNumber(1);
        m.setSelected(true);
        return m;
    }

    private static Bitmap decode(File f) {
        try (FileInputStream in = new FileInputStream(f)) {
            // Any failure, including a frame file that does not exist yet, yields null. The
            // polling conditions treat null as "not rendered yet".
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap frame(FkObject o) {
        // The first frame of the object, named "<prefix>0.png" in its bitmap directory.
        return decode(new File(o.getBitmapDir(""), o.getFilePrefix("", -1) + "0.png"));
    }

    @Test
    public void pictureRotateFlipAndCrop() throws Exception {
        File src = png("halves.png");
        ProgramActivity ed = editor((byte) 2, o -> {
            Picture p = (Picture) o;
            List<ContentModel> list = new ArrayList<>(Collections.singletonList(content(src)));
            p.getModel4().setFileContent(p.toJson(list));
            p.setContentList(list);
            o.setFrameIndex(3);
        });
        Picture pic = (Picture) object;
        View v = property(ed, PropertyPictureFragment.class);
        waitFor(() -> frame(pic) != null);
        Bitmap before = frame(pic);
        int w = before.getWidth();
        // The sample point is at one eighth of the width and half the height. On a 64-wide frame
        // that is x = 8, inside the red half, so after a mirror it must read a different colour.
        int left = before.getPixel(w / 8, before.getHeight() / 2);

        // flip 0 mirrors left to right (2, the default, is none)
        pick(v.findViewById(R.id.program_property_picture_reverse), 0);
        assertEquals(0, pic.getContentList().get(0).getFlip());
        // The frame is re-rendered on another thread, so the test polls until the sampled colour
        // changes.
        waitFor(() -> frame(pic) != null && frame(pic).getPixel(w / 8, before.getHeight() / 2) != left);

        // a quarter turn puts the halves above each other
        pick(v.findViewById(R.id.program_property_picture_rotate), 1);
        assertEquals(1, pic.getContentList().get(0).getRotate());
        waitFor(() -> {
            Bitmap f = frame(pic);
            // After a quarter turn the colour halves are stacked vertically. Samples at one eighth
            // and seven eighths of the height, in the middle column, must then differ.
            return f != null && f.getPixel(f.getWidth() / 2, f.getHeight() / 8) != f.getPixel(f.getWidth() / 2, f.getHeight() * 7 / 8);
        });

        // crop: the crop screen's result comes back to the editor
        v.findViewById(R.id.program_property_crop_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ed).getNextStartedActivityForResult();
        // The crop screen is built from the very intent the editor started, so it receives the
        // editor's arguments.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        MediaTest.dragCrop(crop, new Rect(0, 0, 20, 10));
        crop.cropAndFinish();
        // Delivering the crop screen's result to the editor under the original request stores the
        // cropped file and points the entry's path at it.
        shadowOf(ed).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        File saved = new File(pic.getDataDir() + "/orgbitmap/halves0.png");
        assertTrue(saved.exists());
        assertEquals(saved.getPath(), pic.getContentList().get(0).getPath());
        // The saved file is 20 wide, matching the 20 by 10 crop rectangle.
        assertEquals(20, decode(saved).getWidth());
    }

    @Test
    public void deletingAPictureAfterTheSelectedOneLeavesOneMask() throws Exception {
        File[] files = {png("a.png"), png("b.png"), png("c.png")};
        ProgramActivity ed = editor((byte) 2, o -> {
            Picture p = (Picture) o;
            List<ContentModel> list = new ArrayList<>();
            for (File f : files) list.add(content(f));
            p.getModel4().setFileContent(p.toJson(list));
            p.setContentList(list);
            o.setFrameIndex(3);
        });
        RecyclerView grid = property(ed, PropertyPictureFragment.class).findViewById(R.id.picture_list);
        // A tap on the image of entry 1 makes it the selected entry.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fiv).performClick();
        settle(100);
        // Entry 2, after the selected one, is deleted. The selection must not shift onto another
        // index.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_del).performClick();
        settle(100);
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mask).getVisibility());
        // Only the selected entry 1 still shows its mask. Entry 0 has none.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void animationRendersGifFramesAndStoresSpeed() throws Exception {
        File gif = ProgramHarness.gif(dir);
        ProgramActivity ed = editor((byte) 3, o -> {
            Animation a = (Animation) o;
            ContentModel m = content(gif);
            // The animation takes this entry with file type 0, not the value content() sets.
            m.setFileType(0);
            List<ContentModel> list = new ArrayList<>(Collections.singletonList(m));
            a.getAnimationModel().setFileContent(a.toJson(list));
            a.setContentList(list);
            o.setFrameIndex(3);
        });
        Animation anim = (Animation) object;
        View v = property(ed, PropertyAnimationFragment.class);
        waitFor(() -> {
            String[] files = new File(anim.getBitmapDir("")).list();
            // At least two files in the bitmap directory means more than one GIF frame was
            // rendered.
            return files != null && files.length >= 2;
        });

        v.findViewById(R.id.property_animation_speed).performClick();
        settle(200);
        ((ListView) inDialogs(ed, R.id.listview)).performItemClick(null, 4, 4);
        assertEquals(5, anim.getAnimationModel().getFrameValue());
        // The in-memory value changes at once, but the row is written asynchronously, so the test
        // polls the table.
        waitFor(() -> "5".equals(query("select FrameValue from Animation where ObjectID = ?", anim.getModel().getObjectID())));
    }

    @Test
    public void weatherStyle3WithOnlyAnAdviceBesideItRendersFrames() throws Exception {
        editor((byte) 14, o -> {
            // Kind 14 is a WeatherControl. Style 3 with every side flag off except dressing advice
            // is the layout under test.
            com.fk189.fkplayer.model.WeatherModel w = ((com.fk189.fkplayer.control.WeatherControl) o).getWeather();
            w.setStyle((byte) 3);
            w.setAirQualityFlag(false);
            w.setAirOtherFlag(false);
            w.setWindDirectionFlag(false);
            w.setHumidityFlag(false);
            w.setDressingAdviceFlag(true);
            o.setFrameIndex(1025);
        });
        FkObject weather = object;
        // The display mode takes the value passed to setFrameIndex. The frame file is only read
        // once the object reports it has finished rendering.
        waitFor(() -> weather.getDisplayMode() == 1025 && weather.isFinished());
        assertTrue(frame(weather) != null);
    }

    private File video() throws Exception {
        File f = new File(dir, "in.mp4");
        // Uses the system ffmpeg to encode one second of its 160x120 test pattern at 10 frames per
        // second into an H.264-compatible yuv420p MP4. -y overwrites the file left by a previous
        // test.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=size=160x120:rate=10", "-t", "1", "-pix_fmt", "yuv420p", f.getPath())
                .redirectErrorStream(true).start();
        // A non-zero exit code fails the test before any editor is opened.
        assertEquals(0, p.waitFor());
        return f;
    }

    @Test
    public void videoStreamAddedAndCropStored() throws Exception {
        File mp4 = video();
        ProgramActivity ed = editor((byte) 1, o -> {
            Movie m = (Movie) o;
            MovieContentModel c = new MovieContentModel();
            c.setPath(mp4.getPath());
            c.setType(2);
            c.setWidth(160);
            c.setHeight(120);
            c.setSelected(true);
            List<MovieContentModel> list = new ArrayList<>(Collections.singletonList(c));
            m.getModel3().setFileContent(m.serializeContent(list));
            m.setContentList(list);
            o.setFrameIndex(3);
        });
        Movie movie = (Movie) object;
        View v = property(ed, PropertyVideoFragment.class);
        // Switches the media kind to stream. The assertions below show this also retypes the entry
        // that already exists.
        v.findViewById(R.id.media_type_stream_tv).performClick();
        RecyclerView grid = v.findViewById(R.id.picture_list);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Position 1 is the slot after the single entry. Its holder is created and bound by hand
        // so it exists whether or not the grid has laid it out. Tapping its image opens the
        // stream-address dialog.
        RecyclerView.ViewHolder add = adapter.createViewHolder(grid, adapter.getItemViewType(1));
        adapter.bindViewHolder(add, 1);
        add.itemView.findViewById(R.id.fiv).performClick();
        settle(200);
        ((EditText) inDialogs(ed, R.id.stream_address)).setText("rtmp://127.0.0.1/live/a");
        inDialogs(ed, R.id.btn_ok).performClick();
        settle(200);
        List<MovieContentModel> list = movie.getContentList();
        // The existing file entry plus the new stream entry.
        assertEquals(2, list.size());
        // every entry takes its kind from the check box, stream chosen here
        assertEquals(4, list.get(0).getType());
        assertTrue(list.get(0).isStream());
        assertEquals(4, list.get(1).getType());
        assertTrue(list.get(1).isStream());
        assertEquals("rtmp://127.0.0.1/live/a", list.get(1).getPath());

        // crop: the crop screen's model comes back as request 0
        v.findViewById(R.id.program_property_crop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        // Instead of running the crop screen, the test takes the model the editor sent and sets
        // the crop fields on it directly.
        MovieContentModel cropped = (MovieContentModel) ((HashMap<?, ?>) started.intent.getSerializableExtra("map")).get("MovieModel");
        cropped.setCropAreaFlag(true);
        cropped.setCropX(10);
        cropped.setCropY(20);
        cropped.setCropWidth(100);
        cropped.setCropHeight(50);
        // The result goes back under the started intent. The editor copies the crop into the first
        // entry and also into the serialized file content.
        shadowOf(ed).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("MovieModel", cropped));
        MovieContentModel now = movie.getContentList().get(0);
        assertTrue(now.getCropAreaFlag());
        assertEquals(100, now.getCropWidth());
        // The stored content is a JSON array of entries, and entry 0 carries the crop.
        MovieContentModel stored = new Gson().fromJson(movie.getModel3().getFileContent(), MovieContentModel[].class)[0];
        assertEquals(20, stored.getCropY());
        assertEquals(50, stored.getCropHeight());
    }

    @Test
    public void streamFrameInTheGridIsFetchedAfterTheBind() throws Exception {
        String rtsp = "rtsp://127.0.0.1/live/a";
        // The shadow retriever is given a 16x16 frame for this address at time 1, so fetching a
        // frame from the stream succeeds without a network.
        ShadowMediaMetadataRetriever.addFrame(rtsp, 1, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        ProgramActivity ed = editor((byte) 1, o -> {
            Movie m = (Movie) o;
            MovieContentModel c = new MovieContentModel();
            c.setPath(rtsp);
            c.setType(4);
            c.setStream(true);
            c.setWidth(160);
            c.setHeight(120);
            List<MovieContentModel> list = new ArrayList<>(Collections.singletonList(c));
            m.getModel3().setFileContent(m.serializeContent(list));
            m.setContentList(list);
            o.setFrameIndex(3);
        });
        RecyclerView grid = property(ed, PropertyVideoFragment.class).findViewById(R.id.picture_list);
        RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(0);
        ImageView image = h.itemView.findViewById(R.id.fiv);
        // The drawable is cleared first, so a drawable that appears later can only come from the
        // new bind.
        image.setImageDrawable(null);
        grid.getAdapter().bindViewHolder(h, 0);
        // the bind leaves the frame to a worker, which shows it later
        assertTrue(image.getDrawable() == null);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void hdmiInDefaultMediaAndConvertOnlyCrop() throws Exception {
        File mp4 = video();
        ProgramActivity ed = editor((byte) 16, o -> {
            HdmiIn h = (HdmiIn) o;
            HdmiInContentModel c = new HdmiInContentModel();
            c.setPath(mp4.getPath());
            c.setFileType(2);
            c.setType(2);
            c.setWidth(160);
            c.setHeight(120);
            c.setSelected(true);
            c.setChangeSizeOptionStr("-preset fast");
            h.setContent(c);
            h.getHdmiInModel().setDefaultMedia(false);
            o.setFrameIndex(3);
        });
        HdmiIn hdmi = (HdmiIn) object;
        // Kind 16 is an HdmiIn, filled with one local video and default media turned off.
        View v = property(ed, PropertyHdmiInFragment.class);

        // convert-only crop, request 1: the option string comes back and is kept
        v.findViewById(R.id.program_property_crop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ed).getNextStartedActivityForResult();
        // The HDMI-in sheet starts the crop screen with request 1 and IsConvOnly set. The video
        // sheet uses request 0.
        assertEquals(1, started.requestCode);
        HashMap<?, ?> sent = (HashMap<?, ?>) started.intent.getSerializableExtra("map");
        assertEquals(Boolean.TRUE, sent.get("IsConvOnly"));
        MovieContentModel back = (MovieContentModel) sent.get("MovieModel");
        // The content's option string reaches the crop screen as the movie model's change-size
        // option.
        assertEquals("-preset fast", back.getChangeSizeOption());
        back.setChangeSize(true);
        // Returning the model with change-size on must keep the option string and set the flag on
        // the HDMI-in content.
        shadowOf(ed).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("MovieModel", back));
        assertEquals("-preset fast", hdmi.getContent().getChangeSizeOptionStr());
        assertTrue(hdmi.getContent().getChangeSize());

        // default media
        v.findViewById(R.id.media_default_tv).performClick();
        assertTrue(hdmi.getHdmiInModel().getDefaultMedia());
        // Choosing default media replaces the content path with the bundled default image.
        assertEquals("uires/hdmiin/default.jpg", hdmi.getContent().getPath());
        waitFor(() -> {
            String s = query("select FileContent from HdmiIn where ObjectID = ?", hdmi.getModel().getObjectID());
            // The saved FileContent JSON is written asynchronously and must come to hold the
            // default image's path.
            return s != null && s.contains("uires/hdmiin/default.jpg");
        });
    }
}
