/*
 * Background worker base that renders an FkObject's media into numbered files under the object's
 * data directory, named <objectID>_<index>.png or .txt. The stopped flag is checked between steps
 * so that a stop request ends the work early, and setStopped(true) also passes cancellation to the
 * active GIF decoder and text-effect writer. processTextEffects rebuilds the text-effect bitmap
 * directory from the model's JSON and sends each entry either to EffectFrameWriter or to
 * processModel. Subclasses set frameWidth and frameHeight before rendering, and they set finished
 * themselves.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.anim.EffectFrameWriter;
import app.net.GifDecoder;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.StringUtils;

import com.fk189.fkplayer.model.ContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public abstract class FkObjectThread extends Thread {
    /**
     * Starts true, so the thread counts as stopped until the owner calls setStopped(false) before
     * start(), as HdmiIn.start does.
     */
    protected boolean stopped = true;
    protected boolean finished = false;
    /**
     * The 8x8 defaults apply only until a subclass copies the model size in; the GIF decoder,
     * EffectFrameWriter and fitInto all read these values.
     */
    protected int frameHeight = 8;
    protected int frameWidth = 8;
    /**
     * Counts frames already written, so the last one has index pendingCount - 1; removeBlankFrame
     * depends on this.
     */
    protected int pendingCount = 0;
    protected int progress = 0;
    protected int lastWidth = 0;

    private EffectFrameWriter textEffectProcessor = null;
    private FkObject owner;
    private String textEffectDir = "";
    /**
     * A new decoder is made for each GIF, and setStopped reaches only the one held here at the
     * time of the call.
     */
    GifDecoder decoder = null;

    public FkObjectThread(FkObject owner) {
        this.owner = owner;
    }

    /**
     * Decodes a GIF into frame files under directory, with at most 1000 frames. Returns false when
     * the file is missing or a stop arrived during decoding; otherwise it stores the decoder's
     * frame count on content and returns true.
     */
    private boolean loadGifFrames(ContentModel content, String directory, String filePrefix) {
        try {
            this.decoder = new GifDecoder();
            // Copies the stop state at creation time; a later setStopped(true) updates this field
            // through the decoder reference.
            this.decoder.aborted = this.stopped;
            this.decoder.keepFrames = false;
            this.decoder.quality = this.frameWidth;
            this.decoder.sampleSize = this.frameHeight;
            this.decoder.outputPath = directory;
            this.decoder.fileIndexOffset = 0;
            this.decoder.fileNamePrefix = filePrefix;
            this.decoder.maxFrames = 1000;
            this.decoder.disposalMethod = content.getScale();
            this.decoder.transformFlag = content.getRotate();
            String gifFilePath = content.getPath();
            File file = new File(gifFilePath);
            FileInputStream inputStream = null;
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            }
            if (inputStream == null) {
                return false;
            }
            this.decoder.read(inputStream);
            if (this.stopped) {
                return false;
            }
        } catch (Exception e) {
            // Read errors are ignored; the decoder's frame count is still recorded
        }
        content.setFrameNumber(this.decoder.getFrameCount());
        return true;
    }

    /**
     * Assumes textEffectProcessor was already created by processTextEffects; it writes the entry's
     * frames under namePrefix and returns the writer's result.
     */
    private boolean applyTextEffect(ContentModel content, String namePrefix) {
        if (this.stopped) {
            return false;
        }
        return this.textEffectProcessor.writeFramesForModel(content, namePrefix, this.owner.getContext());
    }

    /**
     * Drops the most recently written frame if it is blank: with pendingCount 5 it deletes
     * <objectID>_4.png, then pendingCount becomes 4 and lastWidth is reset to frameWidth.
     */
    protected void removeBlankFrame(String bitmapDirectory, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (true == BitmapUtils2.isBlank(bitmap)) {
            deleteFrame(bitmapDirectory, this.pendingCount - 1);
            this.pendingCount--;
            this.lastWidth = this.frameWidth;
        }
    }

    /**
     * Returns false without deleting anything once stopped; otherwise it returns the result of
     * File.delete on <dataDir>/<dir>/<objectID>_<index>.png.
     */
    protected boolean deleteFrame(String frameDirectory, int frameIndex) {
        if (this.stopped) {
            return false;
        }
        return new File(this.owner.getDataDir() + File.separator + frameDirectory + File.separator + this.owner.getModel().getObjectID() + "_" + frameIndex + ".png").delete();
    }

    protected boolean deleteFrameFile(String frameDirectory, int frameIndex) {
        if (this.stopped) {
            return false;
        }
        return new File(this.owner.getDataDir() + File.separator + frameDirectory + File.separator + this.owner.getModel().getObjectID() + "_" + frameIndex + ".png").delete();
    }

    /**
     * Loads one image from content's path, fits it to the frame size with the content's rotate and
     * scale values, saves it at startIndex, and records a frame count of 1.
     */
    protected boolean extractVideoFrame(ContentModel content, String outputDirectory, String filePrefix, int startIndex) {
        Bitmap sourceBitmap = BitmapUtils.loadBitmap(content.getPath(), this.owner.getContext(), content.getType());
        if (this.stopped) {
            return false;
        }
        BitmapUtils.saveBitmap(outputDirectory, BitmapUtils2.fitInto(sourceBitmap, this.frameWidth, this.frameHeight, content.getRotate(), content.getScale()), filePrefix, startIndex);
        content.setFrameNumber(1);
        return true;
    }

    /**
     * Runs in a fixed order: clear the output directory, parse the model JSON, cache the list on
     * the owner, render each entry, then write back the JSON if needed.
     */
    protected void processTextEffects() {
        this.textEffectDir = this.owner.getBitmapDir("texteffect");
        // Cleared first so that frames from a previous run don't mix with the new ones.
        FileHelper.deleteRecursively(new File(this.textEffectDir));
        if (this.stopped) {
            return;
        }
        String textEffectContent = this.owner.getModel().getTextEffectContent();
        // No stored content means no effects, so the owner's cached list is cleared as well.
        if (StringUtils.isNullOrEmpty(textEffectContent)) {
            this.owner.setTextEffectList(null);
            return;
        }

        Gson gson = new Gson();
        List<ContentModel> textEffectList = (List) gson.fromJson(textEffectContent, new TypeToken<List<ContentModel>>() {
        }.getType());
        // Content that parses to nothing is reset on the model: the flag is turned off and the
        // JSON is emptied.
        if (textEffectList == null || textEffectList.size() == 0) {
            this.owner.getModel().setTextEffectFlag(false);
            this.owner.getModel().setTextEffectContent("");
            return;
        }
        this.owner.setTextEffectList(textEffectList);

        boolean hasGif = false;
        for (ContentModel content : textEffectList) {
            if (this.stopped) {
                return;
            }
            // Entries are told apart by their order value: order 0 for object 42 gives the prefix
            // "C42_0_".
            String framePrefix = this.owner.getFilePrefix("C", content.getOrderBy());
            // Type 0 goes to the effect writer, types 1 and 2 go to processModel, and any other
            // type is skipped. Each entry overwrites hasGif, so the write-back below depends on
            // the last entry handled.
            if (content.getType() != 0) {
                if (content.getType() != 1) {
                    if (content.getType() == 2) {
                        hasGif = processModel(content, this.textEffectDir, framePrefix, 0);
                    }
                } else {
                    hasGif = processModel(content, this.textEffectDir, framePrefix, 0);
                }
            } else {
                // Created once per thread from the frame size, the model's gray level and the
                // output directory, and then reused for every type-0 entry.
                if (this.textEffectProcessor == null) {
                    this.textEffectProcessor = new EffectFrameWriter(this.frameWidth, this.frameHeight, this.owner.getModel().getGrayLevel(), this.textEffectDir);
                    this.textEffectProcessor.setCancelled(this.stopped);
                }
                hasGif = applyTextEffect(content, framePrefix);
            }
        }
        // Processing stores frame numbers on the entries, so the list is serialized back to keep
        // those counts on the model.
        if (hasGif) {
            this.owner.getModel().setTextEffectContent(gson.toJson(textEffectList, new TypeToken<List<ContentModel>>() {
            }.getType()));
        }
    }

    /**
     * fileType 0 decodes a GIF and fileType 2 saves a single fitted image; any other file type
     * returns false and writes nothing.
     */
    protected boolean processModel(ContentModel content, String directory, String filePrefix, int startIndex) {
        if (this.stopped) {
            return false;
        }
        boolean result = false;
        switch (content.getFileType()) {
            case 0:
                result = loadGifFrames(content, directory, filePrefix);
                break;
            case 2:
                result = extractVideoFrame(content, directory, filePrefix, startIndex);
                break;
        }
        return result;
    }

    /**
     * Returns null when the frame file is missing or cannot be decoded; try-with-resources closes
     * the stream in both cases.
     */
    protected Bitmap readFrame(String bitmapDirectory, int frameIndex) {
        Bitmap bitmap;
        String framePath = this.owner.getDataDir() + File.separator + bitmapDirectory + File.separator + this.owner.getModel().getObjectID() + "_" + frameIndex + ".png";
        File frameFile = new File(framePath);
        if (!frameFile.exists()) {
            return null;
        }
        try (FileInputStream frameStream = new FileInputStream(framePath)) {
            bitmap = BitmapFactory.decodeStream(frameStream);
            return bitmap;
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    /**
     * Writes text next to the frames as <objectID>_<index>.txt, under the same index scheme as the
     * PNG files.
     */
    protected void saveText(String bitmapDirectory, String text, int frameIndex) {
        FileHelper.writeTextFile(this.owner.getDataDir() + File.separator + bitmapDirectory + File.separator + this.owner.getModel().getObjectID() + "_" + frameIndex + ".txt", text);
    }

    /**
     * When stopped, returns true without writing anything; otherwise it returns the result of
     * BitmapUtils.saveBitmap with the prefix "<objectID>_".
     */
    protected boolean saveFrame(String bitmapDirectory, Bitmap bitmap, int frameIndex) {
        if (this.stopped) {
            return true;
        }
        return BitmapUtils.saveBitmap(this.owner.getDataDir() + File.separator + bitmapDirectory, bitmap, this.owner.getModel().getObjectID() + "_", frameIndex);
    }

    /**
     * Only a stop is passed on: setting false changes the flag alone, and a decoder or writer
     * created afterwards reads the current flag when it is set up.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (!stopped) {
            return;
        }
        if (this.decoder != null) {
            this.decoder.aborted = stopped;
        }
        if (this.textEffectProcessor != null) {
            this.textEffectProcessor.setCancelled(stopped);
        }
    }
}
