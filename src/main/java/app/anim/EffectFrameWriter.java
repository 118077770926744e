/*
 * Renders animation frames for a content item and saves each one through BitmapUtils.saveBitmap
 * into outputDir, then stores the number of frames written on the ContentModel.
 * writeFramesForModel matches the item's name exactly and either builds a particle scene from
 * width, height, depth and the model, or picks a gradient writer with a mode number, and then
 * hands it to one of the private write loops. Each loop runs a fixed count, runs until the effect
 * reports it is finished, or steps an offset or angle until it passes a bound. Every loop except
 * writeRandomColorFrames checks the cancelled flag, set through setCancelled, before each frame.
 * The clock methods instead save one face bitmap and three hand bitmaps at fixed indices.
 */
package app.anim;

import android.content.Context;
import android.graphics.Bitmap;

import app.clock.AnalogClockRenderer;
import app.clock.BinaryClockRenderer;
import app.clock.ClockFace;
import app.clock.DigitalClockRenderer;
import app.clock.WordClockRenderer;
import app.util.BitmapUtils;
import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;
import effect.BitmapRepeatEffect;
import effect.ColorCycleEffect;
import effect.LinearScrollEffect;
import effect.ScrollGradientEffect;
import effect.SlantGradientEffect;
import effect.SweepGradientEffect;

/**
 * 根据素材名称生成特效帧和时钟帧并保存
 */
public class EffectFrameWriter  {

    private String outputDir;
    /**
     * The write loops read this before each frame. Once it is true, a running loop returns false
     * without updating the model's frame number, and later calls to those loops stop the same way.
     * Nothing in this class clears it except setCancelled(false).
     */
    private boolean cancelled = false;

    /**
     * Frame size in pixels for every effect and clock built here. depth is passed on only to the
     * particle scenes.
     */
    private int width, height, depth;

    public EffectFrameWriter(int width, int height, int depth, String outputDir) {

        this.width = width;
        this.height = height;
        this.depth = depth;
        this.outputDir = outputDir;
    }

    /**
     * Writes exactly PixelFallEffect.computeFrameCount(width, height) frames, whatever effect is
     * passed in. The effect decides what changes between successive render calls.
     */
    private boolean writeCountedFrames(ColorPalette effect, ContentModel contentModel, String fileName) {
        int frameCount = PixelFallEffect.computeFrameCount(width, height);

        for (int i = 0; i < frameCount; ++i) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, i);
        }

        // This line is reached only after every frame has been saved. On cancel, the model keeps
        // its earlier frame number while the frames already saved stay in place.
        contentModel.setFrameNumber(frameCount);
        return true;
    }

    /**
     * Drains the first phase and then the second, rendering each phase until the effect reports it
     * finished. The effect advances its own state on each render call, so the frame count comes
     * entirely from the effect.
     */
    private boolean writeTwoPhaseFrames(TwoPhaseEffect effect, ContentModel contentModel, String fileName) {
        int frameIndex = 0;

        while (!effect.isFirstPhaseFinished()) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.renderFirstPhase();
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, frameIndex);
            frameIndex++;
        }

        // frameIndex is not reset between phases, so second-phase frames continue the numbering.
        // For example, 10 first-phase frames and 5 second-phase frames are saved as 0 to 14, and
        // the model gets 15.
        while (!effect.isSecondPhaseFinished()) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.renderSecondPhase();
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, frameIndex);
            frameIndex++;
        }

        contentModel.setFrameNumber(frameIndex);
        return true;
    }

    /**
     * The third argument serves as the file name, like fileName in the other loops. This loop has
     * no cancel check, so it always runs to its count.
     */
    private boolean writeRandomColorFrames(ColorPalette effect, ContentModel contentModel, String outputPath) {
        int cnt;
        // 36 frames when the model asks for random colours, otherwise a single frame.
        if (contentModel.getRandomColor()) {
            cnt = 36;
        } else {
            cnt = 1;
        }

        for (int i = 0; i < cnt; i++) {
            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, outputPath, i);
        }

        contentModel.setFrameNumber(cnt);
        return true;
    }

    /**
     * Fixed 36-frame loop. writeFramesForModel sends both RingEffect variants here.
     */
    private boolean writeRotatingFrames(ColorPalette effect, ContentModel contentModel, String fileName) {
        final int MAX_FRAME = 36;

        for (int i = 0; i < MAX_FRAME; ++i) {

            if (cancelled) {
                return false;
            }

            Bitmap bitmap = effect.render();
            BitmapUtils.saveBitmap(outputDir, bitmap, fileName, i);
        }

        contentModel.setFrameNumber(MAX_FRAME);
        return true;
    }

    /**
     * Fixed 36-frame loop, used for MeteorEffect, SnowEffect and RainEffect.
     */
    private boolean writeSpinFrames(ColorPalette effect, ContentModel contentModel, String fileName) {

        final int MAX_FRAME = 36;

        for (int i = 0; i < MAX_FRAME; ++i) {

            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, i);
        }

        contentModel.setFrameNumber(MAX_FRAME);
        return true;
    }

    /**
     * The frame count comes from CircleWipeEffect.computeFrameCount and depends only on height,
     * not on width.
     */
    private boolean writeScaledFrames(ColorPalette effect, ContentModel contentModel, String fileName) {
        int frameCount = CircleWipeEffect.computeFrameCount(height);
        int i;

        for (i = 0; i < frameCount; ++i) {
            if (this.cancelled) {
                return false;
            }

            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, i);
        }

        contentModel.setFrameNumber(frameCount);
        return true;
    }

    /**
     * Steps a vertical offset through ScrollGradientEffect, starting at 0 and stopping once it
     * reaches height - 1, and saves one frame per step. mode goes straight to the effect.
     */
    private boolean writeSlideFrames(ContentModel contentModel, int mode, String fileName) {

        ScrollGradientEffect scrollGradient = new ScrollGradientEffect(mode, width, height);
        int segmentCount = getSegmentCount(height);

        int frameIndex = 0;
        // step is height divided by the integer cell height, height / segmentCount. For height 64:
        // segmentCount is 2, the cell is 32, step is 2.0, and offsets 0, 2, … 62 stay below 63,
        // giving 32 frames. For height 16: segmentCount is 1, step is 1.0, and offsets 0 to 14
        // give 15 frames.
        float step =(float)((height + 0.0) / (height / segmentCount));
        float yOffset = 0.0f;

        while (yOffset < height - 1) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = scrollGradient.renderFrame(yOffset);
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, frameIndex);
            yOffset += step;
            frameIndex++;

            // A static item keeps only the first frame. frameIndex > 0 always holds at this point
            // because frameIndex was just incremented.
            if (contentModel.getIsStatic() && frameIndex > 0) {
                break;
            }
        }

        contentModel.setFrameNumber(frameIndex);
        return true;
    }

    /**
     * Works like writeSlideFrames, but steps a horizontal offset through SlantGradientEffect. The
     * step is sized from the width plus the horizontal run of a slanted edge.
     */
    private boolean writeTiltedSlideFrames(ContentModel contentModel, int mode, String fileName) {
        SlantGradientEffect slantGradient = new SlantGradientEffect(mode, width, height);

        // height × tan(0.5235988), truncated to an int. tan(π/6) is about 0.577, so height 32
        // gives (int) 18.47 = 18.
        int rotatedOffset = (int) (height * Math.tan(0.5235988f));
        int totalLength = width + rotatedOffset;

        int segmentCount = getSegmentCount(totalLength);
        int stepSize = totalLength / segmentCount;
        int frameIndex = 0;

        // step = totalLength / (totalLength / segmentCount). For width 64 and height 32:
        // totalLength is 82, segmentCount is 2, stepSize is 41, and step is 2.0.
        float step = (float) ((totalLength + 0.0) / stepSize);
        float xOffset = 0.0f;

        // The bound is width, not totalLength. With the example above, offsets 0, 2, … 62 stay
        // below 63 and give 32 frames.
        while (xOffset < width - 1) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = slantGradient.renderFrame(xOffset);
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, frameIndex);

            xOffset += step;
            frameIndex++;

            if (contentModel.getIsStatic() && frameIndex > 0) {
                break;
            }
        }

        contentModel.setFrameNumber(frameIndex);
        return true;
    }

    /**
     * Writes 20 frames from a ColorCycleEffect built with the given mode. Unlike the other
     * gradient writers, this one has no static-item shortcut.
     */
    private boolean writeFadeFrames(ContentModel contentModel, int mode, String fileName) {
        ColorCycleEffect colorCycle = new ColorCycleEffect(mode, width, height);
        final int MAX_FRAME = 20;
        int i;

        for (i = 0; i < MAX_FRAME; ++i) {
            if (cancelled) {
                return false;
            }

            // Every frame is requested at 0f, so frames can differ only through state that
            // ColorCycleEffect keeps across calls.
            Bitmap bmp = colorCycle.renderFrame(0f);
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, i);
        }

        // After a full loop i is 20, so the model gets 20.
        contentModel.setFrameNumber(i);
        return true;
    }

    /**
     * Saves OrbitEffect frames until isFinished() turns true, so the effect alone decides how many
     * frames there are.
     */
    private boolean writeSequenceFrames(OrbitEffect effect, ContentModel contentModel, String fileName) {
        int frameIndex = 0;

        while (!effect.isFinished()) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, fileName, frameIndex);
            frameIndex++;
        }

        contentModel.setFrameNumber(frameIndex);
        return true;
    }

    /**
     * Turns a BitmapRepeatEffect in 30-degree steps. The mode is fixed at 205 instead of being
     * passed in, and the Context goes to the effect's constructor.
     */
    private boolean writeCircleFrames(ContentModel contentModel, String fileName, Context context) {
        final float angleInc = 30.0f;
        int effectMode = 205;

        BitmapRepeatEffect bitmapRepeatEffect = new BitmapRepeatEffect(effectMode, width, height, context);

        float angle = 0.0f;
        int frameIndex = 0;

        // Angles 0, 30, … 330 give 12 frames. A static item stops after the frame at angle 0.
        while (angle < 360.0f) {

            if (cancelled) {
                return false;
            }

            Bitmap bitmap = bitmapRepeatEffect.renderFrame(angle);

            BitmapUtils.saveBitmap(outputDir, bitmap, fileName, frameIndex);

            angle += angleInc;
            frameIndex++;

            if (contentModel.getIsStatic() && frameIndex > 0) {
                break;
            }
        }

        contentModel.setFrameNumber(frameIndex);
        return true;
    }

    /**
     * The same loop as writeCircleFrames, but with SweepGradientEffect and 20-degree steps. Angles
     * 0, 20, … 340 give 18 frames, or 1 frame for a static item.
     */
    private boolean writeCircleFramesFast(ContentModel contentModel, int mode, String fileName) {
        final float angleInc = 20.0f;

        SweepGradientEffect sweepGradient = new SweepGradientEffect(mode, width, height);

        float angle = 0.0f;
        int frameIndex = 0;

        while (angle < 360.0f) {

            if (cancelled) {
                return false;
            }

            Bitmap bmp = sweepGradient.renderFrame(angle);

            BitmapUtils.saveBitmap(outputDir, bmp, fileName, frameIndex);

            angle += angleInc;
            frameIndex++;

            if (contentModel.getIsStatic() && frameIndex > 0) {
                break;
            }
        }

        contentModel.setFrameNumber(frameIndex);
        return true;
    }

    /**
     * shapeType picks which StripeEffect draw method runs each frame. writeFramesForModel passes
     * the same number, 0 to 3, here and to the StripeEffect constructor. The loop runs until the
     * effect reports finished.
     */
    private boolean writeDirectionalFrames(StripeEffect effect, ContentModel contentModel, String outPath, int shapeType) {
        int i = 0;

        while (!effect.isFinished()) {
            if (this.cancelled) {
                return false;
            }

            Bitmap bmp = null;
            switch (shapeType) {
                case  0:
                    bmp  = effect.drawSlideRight();
                    break;

                case  1:
                    bmp = effect.drawSlideLeft();
                    break;

                case 2:
                    bmp = effect.drawSlideVertical();
                    break;

                case 3:
                    bmp = effect.drawScrollVertical();
                    break;
            }
            BitmapUtils.saveBitmap(outputDir, bmp, outPath, i);
            i++;
        }

        contentModel.setFrameNumber(i);
        return true;
    }

    /**
     * Uses BubbleEffect.computeSpacing(width, height) directly as the frame count.
     */
    private boolean writeOffsetFrames(ColorPalette effect, ContentModel contentModel, String outPath) {

        int offset = BubbleEffect.computeSpacing(width, height);

        for (int i = 0; i < offset; ++i) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, outPath, i);
        }

        contentModel.setFrameNumber(offset);

        return true;
    }

    /**
     * Horizontal counterpart of writeSlideFrames, using LinearScrollEffect. For width 96:
     * segmentCount is 3, the cell is 32, and the increment is 96 / 32 = 3.0. Offsets 0, 3, … 93
     * stay below 95, giving 32 frames. A static item keeps one frame.
     */
    private boolean writeHorizontalSlide(ContentModel contentModel, int mode, String outPath) {

        LinearScrollEffect linearScroll = new LinearScrollEffect(mode, width, height);
        int segmentCount = getSegmentCount(width);

        float increment = (float) ((width + 0.0) / (width / segmentCount));
        float horizontalOffset = 0.0f;
        int bmpCount = 0;

        while (horizontalOffset < width - 1) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = linearScroll.renderFrame(horizontalOffset);
            BitmapUtils.saveBitmap(outputDir, bmp, outPath, bmpCount);
            horizontalOffset += increment;

            bmpCount++;

            if (contentModel.getIsStatic() && bmpCount > 0) {
                break;
            }
        }

        contentModel.setFrameNumber(bmpCount);

        return true;
    }

    /**
     * SpinEffect adds 10 degrees per render and reports finished at 360, so this loop writes 36
     * frames.
     */
    private boolean writeSpinEffectFrames(SpinEffect effect, ContentModel contentModel, String outPath) {
        int index = 0;

        while (!effect.isFinished()) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, outPath, index);
            index++;
        }

        contentModel.setFrameNumber(index);

        return true;
    }

    /**
     * With a 32-pixel cell, GridGrowEffect finishes after 13 frames (frame indices 0 to 12).
     */
    private boolean writeGridGrowFrames(GridGrowEffect effect, ContentModel contentModel, String outPath) {
        int index = 0;

        while (!effect.isFinished()) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, outPath, index);
            index++;
        }

        contentModel.setFrameNumber(index);

        return true;
    }

    /**
     * With a 32-pixel cell, the GridShrinkEffect radius runs 24, 22, … 2, giving 12 frames.
     */
    private boolean writeGridShrinkFrames(GridShrinkEffect effect, ContentModel contentModel, String outPath) {
        int index = 0;

        while (!effect.isFinished()) {
            if (cancelled) {
                return false;
            }

            Bitmap bmp = effect.render();
            BitmapUtils.saveBitmap(outputDir, bmp, outPath, index);
            index++;
        }

        contentModel.setFrameNumber(index);

        return true;
    }

    /**
     * Number of whole 32-pixel segments in length, raised to at least 1 so divisions by it never
     * divide by zero. For example, 100 gives 3 and 20 gives 1.
     */
    private int getSegmentCount(int length) {
        int count = length / 32;

        return count < 1 ? 1 : count;
    }

    /**
     * Returns false, with nothing written, for any name not listed. Otherwise it returns the
     * chosen loop's result, which is false only when cancelled. outputName becomes the file name
     * of every saved frame.
     */
    public boolean writeFramesForModel(ContentModel model, String outputName, Context context) {
        boolean success = false;
        // Matching is exact and case-sensitive on the whole name. A null name makes the String
        // switch throw NullPointerException.
        switch (model.getName()) {
            case "SCS10.gif":
                success = writeSlideFrames(model, 104, outputName);
                break;

            case "SCS11.gif":
                success = writeCircleFramesFast(model, 105, outputName);
                break;

            // Each SBS name builds a particle scene from width, height, depth and the model. The
            // SCS names only choose a gradient writer and a mode number.
            case "SBS1.gif":
                MeteorEffect meteorEffect = new MeteorEffect(this.width, this.height, this.depth, model);
                success = writeSpinFrames(meteorEffect, model, outputName);
                break;

            case "SBS2.gif":
                SnowEffect snowEffect = new SnowEffect(this.width, this.height, this.depth, model);
                success = writeSpinFrames(snowEffect, model, outputName);
                break;

            case "SBS3.gif":
                RainEffect rainEffect = new RainEffect(this.width, this.height, this.depth, model);
                success = writeSpinFrames(rainEffect, model, outputName);
                break;

            case "SBS4.gif":
                RingEffect ringVariant0 = new RingEffect(this.width, this.height, this.depth, 0, model);
                success = writeRotatingFrames(ringVariant0, model, outputName);
                break;

            case "SBS5.gif":
                RingEffect ringVariant1 = new RingEffect(this.width, this.height, this.depth, 1, model);
                success = writeRotatingFrames(ringVariant1, model, outputName);
                break;

            case "SBS6.gif":
                PixelFallEffect pixelFallEffect = new PixelFallEffect(this.width, this.height, this.depth, model);
                success = writeCountedFrames(pixelFallEffect, model, outputName);
                break;

            case "SBS7.gif":
                BubbleEffect bubbleEffect = new BubbleEffect(this.width, this.height, this.depth, model);
                success = writeOffsetFrames(bubbleEffect, model, outputName);
                break;

            case "SBS8.gif":
                CircleWipeEffect circleWipeEffect = new CircleWipeEffect(this.width, this.height, this.depth, model);
                success = writeScaledFrames(circleWipeEffect, model, outputName);
                break;

            case "SBS9.gif":
                OrbitEffect orbitEffect = new OrbitEffect(this.width, this.height, this.depth, model);
                success = writeSequenceFrames(orbitEffect, model, outputName);
                break;

            case "SBS10.gif":
                FadeEffect fadeEffect = new FadeEffect(this.width, this.height, this.depth, model);
                success = writeRandomColorFrames(fadeEffect, model, outputName);
                break;

            case "SBS11.gif":
                GridGrowEffect gridGrowEffect = new GridGrowEffect(this.width, this.height, this.depth, model);
                success = writeGridGrowFrames(gridGrowEffect, model, outputName);
                break;

            case "SBS12.gif":
                GridShrinkEffect gridShrinkEffect = new GridShrinkEffect(this.width, this.height, this.depth, model);
                success = writeGridShrinkFrames(gridShrinkEffect, model, outputName);
                break;

            case "SBS13.gif":
                TwoPhaseEffect twoPhaseEffect = new TwoPhaseEffect(this.width, this.height, this.depth, model);
                success = writeTwoPhaseFrames(twoPhaseEffect, model, outputName);
                break;

            case "SBS14.gif":
                SpinEffect spinEffect = new SpinEffect(this.width, this.height, this.depth, model);
                success = writeSpinEffectFrames(spinEffect, model, outputName);
                break;

            case "SBS15.gif":
                StripeEffect slideRightStripes = new StripeEffect(this.width, this.height, this.depth, model, 0);
                success = writeDirectionalFrames(slideRightStripes, model, outputName, 0);
                break;

            case "SBS16.gif":
                StripeEffect slideLeftStripes = new StripeEffect(this.width, this.height, this.depth, model, 1);
                success = writeDirectionalFrames(slideLeftStripes, model, outputName, 1);
                break;

            case "SBS17.gif":
                StripeEffect slideVerticalStripes = new StripeEffect(this.width, this.height, this.depth, model, 2);
                success = writeDirectionalFrames(slideVerticalStripes, model, outputName, 2);
                break;

            case "SBS18.gif":
                StripeEffect scrollVerticalStripes = new StripeEffect(this.width, this.height, this.depth, model, 3);
                success = writeDirectionalFrames(scrollVerticalStripes, model, outputName, 3);
                break;

            // SCS names reuse the same writers in pairs with different mode numbers. For example,
            // SCS1 and SCS7 both use writeFadeFrames, with 201 and 101.
            case "SCS1.gif":
                success = writeFadeFrames(model, 201, outputName);
                break;

            case "SCS2.gif":
                success = writeHorizontalSlide(model, 202, outputName);
                break;

            case "SCS3.gif":
                success = writeTiltedSlideFrames(model, 203, outputName);
                break;

            case "SCS4.gif":
                success = writeSlideFrames(model, 204, outputName);
                break;

            // The only case that uses the Context, which writeCircleFrames needs for
            // BitmapRepeatEffect.
            case "SCS5.gif":
                success = writeCircleFrames(model, outputName, context);
                break;

            case "SCS6.gif":
                success = writeCircleFramesFast(model, 206, outputName);
                break;

            case "SCS7.gif":
                success = writeFadeFrames(model, 101, outputName);
                break;

            case "SCS8.gif":
                success = writeHorizontalSlide(model, 102, outputName);
                break;

            case "SCS9.gif":
                success = writeTiltedSlideFrames(model, 103, outputName);
                break;

            default:
                success = false;
                break;
        }

        return success;
    }

    /**
     * Renders a ClockFace's face and three hands once each. The face is saved at index 18 and the
     * hour, minute and second hands at 15, 16 and 17. The model records one frame even though four
     * bitmaps are saved. The method always returns true and never reads the cancelled flag.
     */
    public boolean writeClockFrames(Context context, ContentModel model, ClockModel clockModel, String outputName, boolean verticalStackMode) {
        model.getName().hashCode();
        ClockFace clockFace = new ClockFace(context, model, clockModel, this.width, this.height, verticalStackMode);
        Bitmap facePart = clockFace.renderFace();
        BitmapUtils.saveBitmap(outputDir, facePart, outputName, 18);
        model.setFrameNumber(1);

        Bitmap hourPart = clockFace.createHourHand();
        BitmapUtils.saveBitmap(outputDir, hourPart, outputName, 15);

        Bitmap minutePart = clockFace.createMinuteHand();
        BitmapUtils.saveBitmap(outputDir, minutePart, outputName, 16);

        Bitmap secondPart = clockFace.createSecondHand();
        BitmapUtils.saveBitmap(outputDir, secondPart, outputName, 17);
        return true;
    }

    /**
     * Chooses the clock renderer by exact name, SLS1 to SLS4, and saves the same four bitmaps at
     * the same indices as writeClockFrames. An unmatched name writes nothing and returns false.
     */
    public boolean writeClockFramesForName(Context context, ContentModel model, ClockModel clockModel, String outputName, boolean verticalStackMode) {
        boolean success = false;

        switch (model.getName()) {
            case "SLS1.png":
                AnalogClockRenderer analogClockRenderer = new AnalogClockRenderer(context, model, clockModel, this.width, this.height, verticalStackMode);
                Bitmap analogFacePart = analogClockRenderer.renderFace();
                BitmapUtils.saveBitmap(outputDir, analogFacePart, outputName, 18);
                model.setFrameNumber(1);

                Bitmap hourPart = analogClockRenderer.createHourHand();
                BitmapUtils.saveBitmap(outputDir, hourPart, outputName, 15);

                Bitmap minutePart = analogClockRenderer.createMinuteHand();
                BitmapUtils.saveBitmap(outputDir, minutePart, outputName, 16);

                Bitmap secondPart = analogClockRenderer.createSecondHand();
                BitmapUtils.saveBitmap(outputDir, secondPart, outputName, 17);

                success = true;
                break;

            case "SLS2.png":
                DigitalClockRenderer digitalClockRenderer = new DigitalClockRenderer(context, model, clockModel, this.width, this.height, verticalStackMode);
                Bitmap digitalFacePart = digitalClockRenderer.renderFace();
                BitmapUtils.saveBitmap(outputDir, digitalFacePart, outputName, 18);
                model.setFrameNumber(1);

                // The Bitmap variables declared in the SLS1 case remain in scope for the later
                // cases because every case shares one switch block. That is why they are
                // reassigned here without a type.
                hourPart = digitalClockRenderer.createHourHand();
                BitmapUtils.saveBitmap(outputDir, hourPart, outputName, 15);

                minutePart = digitalClockRenderer.createMinuteHand();
                BitmapUtils.saveBitmap(outputDir, minutePart, outputName, 16);

                secondPart = digitalClockRenderer.createSecondHand();
                BitmapUtils.saveBitmap(outputDir, secondPart, outputName, 17);

                success = true;
                break;

            case "SLS3.png":
                success = true;

                BinaryClockRenderer binaryClockRenderer = new BinaryClockRenderer(context, model, clockModel, this.width, this.height, verticalStackMode);
                Bitmap binaryFacePart = binaryClockRenderer.renderFace();
                BitmapUtils.saveBitmap(outputDir, binaryFacePart, outputName, 18);
                model.setFrameNumber(1);

                hourPart = binaryClockRenderer.createHourHand();
                BitmapUtils.saveBitmap(outputDir, hourPart, outputName, 15);

                minutePart = binaryClockRenderer.createMinuteHand();
                BitmapUtils.saveBitmap(outputDir, minutePart, outputName, 16);

                secondPart = binaryClockRenderer.createSecondHand();
                BitmapUtils.saveBitmap(outputDir, secondPart, outputName, 17);
                break;

            case "SLS4.png":
                success = true;

                WordClockRenderer wordClockRenderer = new WordClockRenderer(context, model, clockModel, this.width, this.height, verticalStackMode);
                Bitmap wordFacePart = wordClockRenderer.renderFace();
                BitmapUtils.saveBitmap(outputDir, wordFacePart, outputName, 18);
                model.setFrameNumber(1);

                hourPart = wordClockRenderer.createHourHand();
                BitmapUtils.saveBitmap(outputDir, hourPart, outputName, 15);

                minutePart = wordClockRenderer.createMinuteHand();
                BitmapUtils.saveBitmap(outputDir, minutePart, outputName, 16);

                secondPart = wordClockRenderer.createSecondHand();
                BitmapUtils.saveBitmap(outputDir, secondPart, outputName, 17);
                break;
        }
        return success;
    }

    /**
     * Setting true stops the checking loops at their next frame check. The flag stays set until
     * false is passed.
     */
    public void setCancelled(boolean value) {
        cancelled = value;
    }

}
