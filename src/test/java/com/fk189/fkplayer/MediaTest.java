/*
 * Tests media helpers outside the program editor: the image crop screen and its HDMI-in variant,
 * the GIF frame decoder, black border trimming, QR code drawing, the video crop screen, and the
 * conversion of a cropped video when it is sent. The GIF decoder is fed whole, truncated and
 * byte-at-a-time input. Video inputs are made and measured with the host's ffmpeg and ffprobe, and
 * Robolectric's media metadata shadow is given the matching size. Crop screens are built from
 * intents made by the test, and their results are read through the shadow activity.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.communication.convertdata.MovieContentModelData;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.MovieContentModel;
import com.fk189.fkplayer.view.user.cropImage.CropHdimiIn;
import com.fk189.fkplayer.view.user.cropImage.CropImage;
import com.fk189.fkplayer.view.user.cropImage.CropImageActivity;
import com.fk189.fkplayer.view.user.cropImage.CropImageView;
import com.fk189.fkplayer.view.user.cropVideo.CropVideoView;
import com.fk189.fkplayer.view.user.cropVideo.VideoCropActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import app.net.GifDecoder;
import app.util.QrCodeGenerator;

/**
 * Native graphics mode gives real Bitmap pixels and real PNG encoding and decoding, which the
 * pixel and size checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /** A 1 s 320x240 test video made with the host's ffmpeg. */
    private File video() throws Exception {
        File f = new File(dir, "in.mp4");
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=size=320x240:rate=10", "-t", "1", "-pix_fmt", "yuv420p", f.getPath())
                .redirectErrorStream(true).start();
        // A missing ffmpeg makes start() throw; a failed encode fails here on the exit code.
        assertEquals(0, p.waitFor());
        return f;
    }

    /**
     * Unlike the decode in MediaPropertyTest, a missing file throws here instead of giving null.
     */
    private static Bitmap decode(File f) throws Exception {
        try (FileInputStream in = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Asks ffprobe for the first video stream's width and height as bare CSV, so a 128x64 video
     * reads "128,64". Stdout is read fully before waiting for the exit.
     */
    private String probeSize(File f) throws Exception {
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", f.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    /** Drags the crop window's top-left and bottom-right corners to the rectangle (image pixels), as a finger does. */
    static void dragCrop(CropImageActivity act, Rect to) {
        // The CropImageView is the first child of the first child of the content root.
        View v = ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Untouched, the crop rect covers the whole image, so its right and bottom edges are the
        // image's width and height.
        Rect whole = ((CropImageView) v).getCropRect();
        // Fit scale and centring offsets of the image in the view. Example: a 100x80 image in a
        // 400x400 view gives s = min(4, 5) = 4 and is drawn at 400x320, so ox = 0 and oy = (400 -
        // 320) / 2 = 40.
        float s = Math.min(v.getWidth() / (float) whole.width(), v.getHeight() / (float) whole.height());
        float ox = (v.getWidth() - whole.width() * s) / 2, oy = (v.getHeight() - whole.height() * s) / 2;
        // Two drags, each from an image point to a target: first the top-left corner from 0,0,
        // then the bottom-right corner from the whole image's corner. View point = offset + image
        // point * s.
        float[][] moves = {{0, 0, to.left, to.top}, {whole.right, whole.bottom, to.right, to.bottom}};
        for (float[] m : moves) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ox + m[0] * s, oy + m[1] * s, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, ox + m[2] * s, oy + m[3] * s, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ox + m[2] * s, oy + m[3] * s, 0));
        }
    }

    @Test
    public void cropPictureReturnsCroppedImageAndHdmiInOnlyTheRect() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File f = new File(dir, "src.png");
        Bitmap b = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Starts the crop request from a plain host activity; Robolectric records the intent,
        // which builds the CropImageActivity below.
        CropImage.createRequest(Uri.fromFile(f)).setGuidelines(CropImageView.Guidelines.ON).start(host);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        CropImageActivity act = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        dragCrop(act, new Rect(10, 10, 50, 40));
        act.cropAndFinish();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        CropImage.ActivityResult r = CropImage.getActivityResult(shadowOf(act).getResultIntent());
        // The result rectangle is the dragged one in image pixels: 40 = 50 - 10 wide and 30 = 40 -
        // 10 high, matching the decoded file below.
        assertEquals(new Rect(10, 10, 50, 40), r.getCropRect());
        Bitmap out = decode(new File(r.getUri().getPath()));
        assertEquals(40, out.getWidth());
        assertEquals(30, out.getHeight());
        assertEquals(Color.RED, out.getPixel(5, 5));

        // HDMI-in crop: no file, only the rectangle (whole image when untouched)
        CropImageActivity hdmi = Robolectric.buildActivity(CropImageActivity.class,
                CropHdimiIn.activity(Uri.fromFile(f)).getIntent(host)).setup().get();
        // The HDMI-in variant is finished untouched, so no file is written and its rectangle is
        // the whole 100x80 image.
        hdmi.cropAndFinish();
        CropImage.ActivityResult r2 = CropImage.getActivityResult(shadowOf(hdmi).getResultIntent());
        assertNull(r2.getUri());
        assertEquals(new Rect(0, 0, 100, 80), r2.getCropRect());
    }

    @Test
    public void gifFramesAreWrittenFittedToTheObject() throws Exception {
        File gif = ProgramHarness.gif(dir);
        File out = new File(dir, "frames");
        // With these settings the frames are written to outputPath as g0.png and g1.png, 32 wide
        // and 16 high.
        GifDecoder d = new GifDecoder();
        d.outputPath = out.getPath();
        d.fileNamePrefix = "g";
        d.quality = 32;
        d.sampleSize = 16;
        assertEquals(0, d.read(new FileInputStream(gif)));
        assertEquals(2, d.getFrameCount());
        Bitmap f0 = decode(new File(out, "g0.png"));
        Bitmap f1 = decode(new File(out, "g1.png"));
        assertEquals(32, f0.getWidth());
        assertEquals(16, f0.getHeight());
        // The centre pixel (16, 8) tells the two frames apart: red in the first, blue in the
        // second.
        assertEquals(Color.RED, f0.getPixel(16, 8));
        assertEquals(Color.BLUE, f1.getPixel(16, 8));
    }

    @Test
    public void gifCutShortOrReadInSmallPiecesStillGivesItsFrames() throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(ProgramHarness.gif(dir).toPath());
        // 0x3B is the GIF trailer byte, so cutting off the last byte below keeps every frame but
        // drops the end marker.
        assertEquals(0x3B, bytes[bytes.length - 1]);
        GifDecoder d = new GifDecoder();
        d.outputPath = new File(dir, "cut").getPath();
        // a partly downloaded file: no trailer byte. A busy loop ignores interrupts, so the
        // read runs on a daemon thread with a time limit (a JUnit timeout would not end it).
        int[] status = {-1};
        Thread t = new Thread(() -> status[0] = d.read(new java.io.ByteArrayInputStream(bytes, 0, bytes.length - 1)));
        t.setDaemon(true);
        t.start();
        t.join(20000);
        assertFalse("read() never returns", t.isAlive());
        // A missing trailer gives STATUS_ERROR, yet both frames read before the cut are counted.
        assertEquals(GifDecoder.STATUS_ERROR, status[0]);
        assertEquals(2, d.getFrameCount());
        // a network stream that hands out one byte per read
        java.io.InputStream slow = new java.io.FilterInputStream(new java.io.ByteArrayInputStream(bytes)) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                // Caps every bulk read at one byte, so the decoder must keep reading until it has
                // all the bytes it asked for.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertEquals(0, d.read(slow));
        // The same decoder reads the whole file again and reports 2 frames, not 4, so each read
        // counts its frames afresh.
        assertEquals(2, d.getFrameCount());
    }

    @Test
    public void trimBlackBordersKeepsAnAllBlackBitmap() {
        Bitmap black = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888); // black ink, or a glyph the font lacks
        // A new ARGB_8888 bitmap has all pixels zero. With nothing but black to trim, the 8x8 size
        // is kept instead of shrinking to nothing.
        Bitmap out = app.util.BitmapUtils2.trimBlackBorders(black);
        assertEquals(8, out.getWidth());
        assertEquals(8, out.getHeight());
        black.setPixel(2, 3, Color.RED);
        out = app.util.BitmapUtils2.trimBlackBorders(black);
        // With one red pixel at (2, 3), everything else is border, which leaves a 1x1 bitmap.
        assertEquals(1, out.getWidth());
        assertEquals(1, out.getHeight());
    }

    @Test
    public void qrCodeOfTheDevice() {
        Bitmap q = QrCodeGenerator.createQrCode("FK-123456", 200, 200);
        assertEquals(200, q.getWidth());
        int black = 0;
        // Counts black pixels along the middle row. More than 10 shows that modules were drawn,
        // not a blank image.
        for (int x = 0; x < 200; x++) if (q.getPixel(x, 100) == Color.BLACK) black++;
        assertTrue(black > 10);
    }

    private VideoCropActivity videoCrop(File video, boolean changeSize) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // The shadow retriever answers only with metadata registered for the path, so the width
        // 320, height 240 and rotation 0 that ffmpeg wrote are registered here.
        DataSource ds = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        MovieContentModel m = new MovieContentModel();
        m.setPath(video.getPath());
        m.setWidth(320);
        m.setHeight(240);
        m.setChangeSize(changeSize);
        HashMap<String, Object> map = new HashMap<>();
        map.put("MovieModel", m);
        map.put("ObjectWidth", 128);
        map.put("ObjectHeight", 64);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class);
        i.putExtra("map", map);
        return Robolectric.buildActivity(VideoCropActivity.class, i).setup().get();
    }

    @Test
    public void cropVideoAreaReturnsTheModel() throws Exception {
        File video = video();
        // untouched and no resize: returned at once, no crop
        VideoCropActivity a = videoCrop(video, false);
        a.findViewById(R.id.ivDone).performClick();
        // Idles the main looper so work posted by the Done click runs before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse(((MovieContentModel) shadowOf(a).getResultIntent().getSerializableExtra("MovieModel")).getCropAreaFlag());

        // a crop window with resize: returned after the confirm dialog
        a = videoCrop(video, true);
        ((CropVideoView) a.findViewById(R.id.cropVideoView)).setCropWindow(new Rect(10, 20, 110, 70));
        a.findViewById(R.id.ivDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View ok = null;
        // The confirm dialog is a fragment; the one whose view holds an ok button is taken.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.ok) != null) ok = f.getView().findViewById(R.id.ok);
        }
        assertNotNull(ok);
        // Until OK is pressed no result has been set, so the code is still RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        MovieContentModel r = (MovieContentModel) shadowOf(a).getResultIntent().getSerializableExtra("MovieModel");
        assertTrue(r.getCropAreaFlag());
        assertEquals(10, r.getCropX());
        assertEquals(20, r.getCropY());
        assertEquals(100, r.getCropWidth());
        assertEquals(50, r.getCropHeight());
    }

    @Test
    public void sendConvertsACroppedVideoToTheObjectSize() throws Exception {
        File video = video();
        MovieContentModel m = new MovieContentModel();
        m.setType(2);
        m.setPath(video.getPath());
        m.setWidth(320);
        m.setHeight(240);
        m.setChangeSize(true);
        m.setChangeSizeType(0);
        m.setChangeSizeOption("-preset ultrafast");
        // A 100x60 crop at (10, 20) of the 320x240 video, to be fitted to the 128x64 object size
        // passed to exportJson.
        m.setCropAreaFlag(true);
        m.setCropX(10);
        m.setCropY(20);
        m.setCropWidth(100);
        m.setCropHeight(60);
        File outDir = new File(dir, "send");
        outDir.mkdirs();
        MovieContentModelData data = new MovieContentModelData();
        HashMap fkt = new HashMap(), unknown = new HashMap();
        // exportJson converts the video into outDir and fills the JSON returned by getJson; the
        // CardInfo is built with a null CardModel.
        assertTrue(data.exportJson(new Gson().toJson(Collections.singletonList(m)), "1", "a", outDir.getPath(),
                fkt, true, unknown, 128, 64, RuntimeEnvironment.getApplication(),
                new CardInfo(RuntimeEnvironment.getApplication(), (com.fk189.fkplayer.model.CardModel) null)));
        List<MovieContentModel> out = new Gson().fromJson(data.getJson(), new TypeToken<List<MovieContentModel>>() {}.getType());
        assertEquals("U1a_0.mp4", out.get(0).getName());
        // crop baked in: flag cleared, crop area is the whole new frame
        assertFalse(out.get(0).getCropAreaFlag());
        assertEquals(128, out.get(0).getCropWidth());
        assertEquals(64, out.get(0).getCropHeight());
        // ffprobe confirms that the written file is 128x64, the object size, and not the 100x60
        // crop.
        assertEquals("128,64", probeSize(new File(outDir, "U1a_0.mp4")));
    }
}
