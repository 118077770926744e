/*
 * Renders a subtitle's text into a numbered series of frame bitmaps on disk, then flags the
 * display and partition rows for re-creation and has the host store itself in the database. run
 * copies the text from the host effect, and renderSubtitle drives every step. Per-character or
 * whole-chunk rendering fills the "bitmap" folder; optional reversing passes rebuild the frames in
 * "bitmaptmp" and rename that folder over "bitmap"; trimming, padding, rotation, scaling and
 * tinting then finish them. The steps share state inherited from TextEffectThread: pendingCount
 * (frames in "bitmap"), progress (next "bitmaptmp" index), lastWidth (used width of the final
 * frame) and stopped, which is checked between steps so a cancelled run returns early. If the run
 * does not reach the successful transaction, the finally block deletes what was generated.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.fk189.fkplayer.constant.AppConst;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.LocaleManager;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Subtitle-specific frame builder; host is the same effect handed to the superclass, kept here
 * with its SubtitleEffect type.
 */
public class SubtitleThread extends TextEffectThread {
    //每一页显示的字符数
    private int  chunkSize=2048;

    private SubtitleEffect host;
    /**
     * Set when the last character rendered was in AppConst.SPLIT_CHARS; the next character outside
     * that set calls updateColor(true) and clears it. Both character renderers share it.
     */
    private boolean inSplitRun =false;
    /**
     * Filled by run before rendering; every renderer either indexes into it one character at a
     * time or splits it into chunks.
     */
    private String text ="";

    public SubtitleThread(SubtitleEffect effect) {
        super(effect);
        this.host = effect;
    }

    /**
     * Runs the whole pipeline on this thread. Every return inside the try still passes through
     * finally, which ends the transaction and marks the thread stopped and finished.
     */
    private void renderSubtitle() {
        DatabaseManager databaseManager = null;
        // Set only after setTransactionSuccessful. Any earlier return or exception leaves it
        // false, so finally removes the partial output.
        boolean completed = false;
        try
        {
            this.setupPaint();
            //根据字号获取单页可显示的字符数
            chunkSize =pageSizeForFont();

            // Bit 2 of the display mode selects building subtitle frames; bit 8, checked further
            // down, selects text effects. Both bits may be set at once.
            if((host.getDisplayMode() & 2) == 2)
            {
                host.clearCache();
                // getFontT picks the layout. Values 0 and 2 lay out a horizontal row of frames.
                // Values 1 and 3 stack characters into portrait frames and then rotate them: three
                // quarter turns for 1, one quarter turn for 3. In-effect indexes 2 and 3 add
                // passes that reverse and repack the frames.
                switch (host.getSubtitleModel().getFontT())
                {
                    case 0:
                    {
                        // A fontInterval of -1 renders whole chunks of text through
                        // fitLinesWithin; any other value renders character by character with that
                        // many columns after each glyph.
                        if (fontInterval == -1)
                        {
                            if(!fitLinesWithin())
                                return;
                            if (stopped)
                                return;
                        }
                        else
                        {
                            generateSingleLineBitmaps();

                            if (stopped)
                                return;
                            //补齐 最后一帧 图片的大小  例如 切字 右入右出 时
                            if (host.getSubtitleModel().getInEffectsIndex() != 3 && host.getSubtitleModel().getInEffectsIndex() != 2) {
                                alignLastPage();
                            }
                        }
                        Logger.logInfo("----SubtitleThread generateSingleLineBitmaps:----");
                        if (stopped)
                            return;
                        // Effect 3 rebuilds the frames in reverse inside bitmaptmp, so the frame
                        // count afterwards is progress rather than the old pendingCount.
                        if (host.getSubtitleModel().getInEffectsIndex() == 3)
                        {
                            commitVerticalPages();
                            pendingCount = progress;
                        }
                    }
                        break;
                    case 1:
                        generateVerticalBitmaps();
                        if (stopped)
                            return;
                        // Portrait frames are turned three quarter turns so they lie horizontally
                        // before any repacking.
                        applyEffectFilter(3);
                        if (host.getSubtitleModel().getInEffectsIndex() == 3)
                        {
                            // With effect 3 the rotated frames are repacked in reverse order.
                            finalizeLeftPages();
                        }
                        if (stopped)
                            return;
                        //补齐 最后一帧 图片的大小  例如 切字 右入右出 时
                        if (host.getSubtitleModel().getInEffectsIndex() != 3 && host.getSubtitleModel().getInEffectsIndex() != 2) {
                            alignLastPage();
                        }
                        break;
                    case 2:
                    {
                        // Case 2 forces left alignment; combineBitmaps reads fontPositionX when
                        // padding frames, so the used part of every frame stays on its left edge.
                        fontPositionX =0;
                        if(fontInterval ==-1)
                        {
                            if(!fitLinesWithin())
                                return;
                            if (stopped)
                                return;
                        }
                        else{
                            generateSingleLineBitmaps();
                        }

                        Logger.logInfo("----SubtitleThread generateSingleLineBitmaps:----");
                        if (stopped)
                            return;

                        // Effect 3 only turns every frame half a turn. Other effects rotate and
                        // reverse the frames through finalizeRightPages, whose output count is
                        // progress.
                        if (host.getSubtitleModel().getInEffectsIndex() == 3)
                        {
                            applyEffectFilter(2);
                        }else {
                            finalizeRightPages();
                            pendingCount = progress;
                        }

                        if (stopped)
                            return;

                        //补齐 最后一帧 图片的大小  例如 切字 右入右出 时
                        if (host.getSubtitleModel().getInEffectsIndex() != 3 && host.getSubtitleModel().getInEffectsIndex() != 2) {
                            alignLastPage();
                        }
                    }
                        break;
                    case 3:
                        generateVerticalBitmaps();
                        if (stopped)
                            return;
                        // One quarter turn lays the portrait frames horizontally; effect 2 then
                        // repacks them in reverse order.
                        applyEffectFilter(1);
                        if (host.getSubtitleModel().getInEffectsIndex() == 2)
                        {
                            finalizeRightScroll();
                        }
                        if (stopped)
                            return;
                        //补齐 最后一帧 图片的大小  例如 切字 右入右出 时
                        if (host.getSubtitleModel().getInEffectsIndex()!= 3 && host.getSubtitleModel().getInEffectsIndex() != 2) {
                            alignLastPage();
                        }
                        break;
                }

                if (stopped)
                    return;

                // Only non-looping subtitles get padLastFrame, which acts solely for effects 2 and
                // 3. Looping ones have their last frame joined to frame 0 in blendLoopFrame
                // instead.
                if (!host.getSubtitleModel().getLoopFlag())  {
                    padLastFrame();
                }

                if (stopped)
                    return;
                // A lastWidth of 0 is left by per-character rendering that ends on an over-wide
                // glyph, and it counts as a full-width last frame.
                if(lastWidth ==0)
                    lastWidth = frameWidth;
                // The model receives the final count and last width only after every pass that can
                // drop, add or reorder frames.
                host.getSubtitleModel().setLastBmpLength(lastWidth);
                host.getSubtitleModel().setImageNum(pendingCount);
                if (stopped)
                    return;
                // blendLoopFrame rewrites only the content of the last frame; pendingCount and the
                // values just stored stay valid.
                blendLoopFrame();


                // Scaling and tinting both work over the pendingCount saved frames. Tinting runs
                // only when there is no text-effect content and the partition colour is nonzero.
                if(fontScaleY>0)
                    scaleFrames(pendingCount);

                if (stopped) return;
                if(host.getSubtitleModel().getTextEffectContent().isEmpty() && host.getSubtitleModel().getPartitionColorRGB()!=0)
                    super.tintFrames(pendingCount);

                if (stopped) return;
                // The frame count goes into setRotation and is read back through getRotation when
                // a static text effect is applied below.
                host.setScale(1);
                host.setRotation(pendingCount);
                if(host.getCallback()!=null){
                    host.getCallback().refresh();
                }
            }

            if (stopped)
                return;

            // Bit 8 of the display mode adds the text-effect rendering, independent of whether
            // subtitle frames were built above.
            if((host.getDisplayMode() & 8) == 8)
            {
                processTextEffects();
            }

            if(stopped)
                return;
            //如果文件特效是静止类的，则直接生成字幕特效
            if(!host.getSubtitleModel().getTextEffectContent().isEmpty() &&  host.getSubtitleModel().getTextEffectStatic())
            {
                applyTextEffect(host.getRotation());
            }

            if(stopped) return;
            // All database writes share one transaction. finally ends and closes it whether or not
            // setTransactionSuccessful was reached.
            databaseManager = DatabaseManager.getInstance();;
            databaseManager.open(host.getContext());
            databaseManager.beginTransaction();

            DisplayDao displayDao = new DisplayDao(databaseManager.getDatabase());
            // Flags the display row with "1". The two PartitionDao calls do the same for the row
            // keyed by the program ID twice with flag "0" and for the partition row with flag "1".
            displayDao.updateReCreate(new String[]{"1",host.getSubtitleModel().getDisplayID()});

            PartitionDao partitionDao1 = new PartitionDao(databaseManager.getDatabase());
            partitionDao1.updateReCreate(new String[]{"1",host.getSubtitleModel().getDisplayID(),host.getSubtitleModel().getProgramID(),host.getSubtitleModel().getProgramID(),"0"});
            PartitionDao partitionDao2 = new PartitionDao(databaseManager.getDatabase());
            partitionDao2.updateReCreate(new String[]{"1",host.getSubtitleModel().getDisplayID(),host.getSubtitleModel().getProgramID(),host.getSubtitleModel().getPartitionID(),"1"});
            host.getSubtitleModel().setReCreate(true);

            if(stopped) return;

            if(stopped) return;
            Logger.logInfo("----2 SubtitleThread partitionDb.changeReCreate:----");
            // host.insert writes through the same open database, so it is part of the same
            // transaction.
            host.insert(databaseManager.getDatabase());

            if (stopped) return;
            Logger.logInfo("----4 SubtitleThread updatePartitionDb:----");

            if (stopped) return;
            databaseManager.setTransactionSuccessful();
            completed = true;

        }
        catch(Exception e)
        {
            // Any exception ends the run with completed still false, so finally deletes the
            // generated folders.
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----SubtitleThread:----"+e.getStackTrace());
        }
        finally
        {
            if(databaseManager!=null)
            {
                databaseManager.endTransaction();
                databaseManager.close();
            }

            //未完成时删除生成的文件
            if(!completed)
            {
                // Cleanup follows the same display-mode bits as the build: the three frame folders
                // for bit 2 and the texteffect folder for bit 8.
                if((host.getDisplayMode() & 2) == 2)
                {
                    FileHelper.deleteRecursively(new File(host.getDataDir() + File.separator + "bitmap"));
                    FileHelper.deleteRecursively(new File(host.getDataDir() + File.separator + "bitmaptmp"));
                    FileHelper.deleteRecursively(new File(host.getDataDir() + File.separator+"content"));

                }
                if((host.getDisplayMode() & 8) == 8){
                    FileHelper.deleteRecursively(new File(host.getBitmapDir("texteffect")));
                }
            }

            // Both flags are set on every exit, success or failure, so anything polling finished
            // sees the thread end even after an error.
            stopped = true;
            finished = true;
        }
    }

    //获取字幕内容
    @Override
    public void run() {
        // The text is read once per run, so every rendering step works on the same string.
        this.text= host.getSubtitleModel().getText();
        renderSubtitle();
    }

    /**
     * 补齐 最后一帧 图片的大小  例如 切字 右入右出 时
     */
    private void padLastFrame() {
        // Acts only for effects 2 and 3. The last frame's content is cropped by its counted blank
        // side columns and placed on a full-width transparent frame: at the left edge for effect
        // 2, at the right edge for effect 3. It is then saved over the last frame, and lastWidth
        // becomes frameWidth. A last frame whose blank columns add up to frameWidth or more is
        // left as it is.
        if (host.getSubtitleModel().getInEffectsIndex() == 3 || host.getSubtitleModel().getInEffectsIndex() == 2) {

            //边距
            Bitmap lastBmp = host.loadBitmap("bitmap", pendingCount - 1);
            int left = BitmapUtils2.countLeftBlankColumns(lastBmp);
            int right = BitmapUtils2.countRightBlankColumns(lastBmp);

            if (left + right < frameWidth) {
                if(stopped)
                    return;
                Bitmap bitmap =  BitmapUtils2.cropHorizontal(lastBmp,left,right);
                Bitmap newBmp = Bitmap.createBitmap(frameWidth , frameHeight, AppConst.BITMAP_CONFIG);
                Canvas newBmpCanvas = new Canvas(newBmp);
                newBmpCanvas.drawColor(Color.TRANSPARENT);
                switch (host.getSubtitleModel().getInEffectsIndex()) {
                    case 2:
                    {
                        lastWidth = frameWidth;
                        newBmpCanvas.drawBitmap(bitmap, 0, 0, null);
                    }

                    break;
                    case 3:
                    {

                        lastWidth = frameWidth;
                        newBmpCanvas.drawBitmap(bitmap, frameWidth - bitmap.getWidth(), 0, null);
                    }
                    break;
                }
                if(stopped)
                    return;
                super.saveFrame("bitmap", newBmp, pendingCount - 1);
            }
        }
    }

    //根据字号获取单页可显示的字符数
    private int pageSizeForFont() {
        // Maps font size to a starting chunk length: up to 25 gives 2048, 26–50 gives 1024, 51–100
        // gives 512, 101–150 gives 256, 151–200 gives 128, and above 200 gives 256. For example,
        // size 60 gives 512 characters per chunk before fitLinesWithin halves it.
        int n=2048;
        int size = this.host.getSubtitleModel().getFontSize();
        if(size<=25) {
            n=2048;
        } else if(size > 25 && size <=50) {
            n=1024;
        } else if(size > 50 && size <=100) {
            n=512;
        } else if(size >100 && size <=150) {
            n=256;
        } else if(size>150 && size <=200) {
            n=128;
        } else {
            n=256;
        }
        return n;
    }


    /**
     * 填充最后一帧 使最后一帧 补白
     */
    private void alignLastPage() {

        //边距
        Bitmap lastBmp = host.loadBitmap("bitmap", this.pendingCount - 1);
        // Trims the last saved frame and re-places its content on a full-width frame according to
        // fontPositionX: 0 left, 1 centred, 2 right. Centring rounds up; 21 content columns in a
        // 64-wide frame start at ceil(43 / 2) = 22. For any other fontPositionX the saved frame
        // stays transparent.
        int left = BitmapUtils2.countLeftBlankColumns(lastBmp);
        int right = BitmapUtils2.countRightBlankColumns(lastBmp);

        if (left + right < this.frameWidth) {
            // left equals the width only when every column is blank. This catches empty frames
            // narrower than frameWidth: a 20-wide spacing frame gives 20 + 20 = 40 < 64 and is
            // still deleted, with pendingCount dropping by one.
            if(left ==lastBmp.getWidth()){
                super.deleteFrameFile("bitmap",pendingCount-1);
                pendingCount--;
                return;
            }else {
                Bitmap bitmap = BitmapUtils2.cropHorizontal(lastBmp, left, right);

                Bitmap newBmp = Bitmap.createBitmap(this.frameWidth, this.frameHeight, AppConst.BITMAP_CONFIG);
                Canvas newBmpCanvas = new Canvas(newBmp);
                newBmpCanvas.drawColor(Color.TRANSPARENT);

                if(stopped)
                    return;
                switch (host.getSubtitleModel().getFontPositionX()) {
                    case 0:
                        newBmpCanvas.drawBitmap(bitmap, 0, 0, null);

                        break;
                    case 1:
                        newBmpCanvas.drawBitmap(bitmap, (float) Math.ceil((this.frameWidth - bitmap.getWidth()) / 2d), 0, null);


                        break;
                    case 2:
                        newBmpCanvas.drawBitmap(bitmap, this.frameWidth - bitmap.getWidth(), 0, null);

                        break;
                }

                if(stopped)
                    return;
                super.saveFrame("bitmap", newBmp, pendingCount - 1);

            }
        } else {
            // For a frame that is frameWidth wide, the blank counts reach frameWidth only when it
            // has no content, so the empty frame is dropped.
            super.deleteFrameFile("bitmap", pendingCount - 1);
            pendingCount--;
        }
    }

    /**
     * Right-aligns one bitmaptmp frame on a full-width transparent frame. Its original width goes
     * into lastWidth even when it is already full width. The passes that pack content toward the
     * right use it, so the gap of their final partial frame ends up on the left.
     */
    private void alignTempRight(int tmpIndex) {

        Bitmap tmpBmp = super.readFrame("bitmaptmp", tmpIndex);
        lastWidth = tmpBmp.getWidth();

        if (tmpBmp.getWidth() != frameWidth) {

            if(stopped)
                return;
            // 补白图片的大小
            Bitmap bmp = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas bmpCanvas = new Canvas(bmp);
            bmpCanvas.drawColor(Color.TRANSPARENT);


            bmpCanvas.drawBitmap(tmpBmp, frameWidth - tmpBmp.getWidth(), 0, null);

            if(stopped)
                return;

            super.deleteFrame("bitmaptmp",tmpIndex);

            if(stopped)
                return;

            super.saveFrame("bitmaptmp", bmp, tmpIndex);
        }
    }

    /**
     * Left-aligned counterpart of alignTempRight, used after the passes that pack content left to
     * right; lastWidth is likewise set to the frame's original width.
     */
    private void alignTempLeft(int tmpIndex) {

        Bitmap tmpBmp = super.readFrame("bitmaptmp", tmpIndex);
        lastWidth = tmpBmp.getWidth();

        if (tmpBmp.getWidth() != frameWidth) {
            // 补白图片的大小
            Bitmap bmp = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas bmpCanvas = new Canvas(bmp);
            bmpCanvas.drawColor(Color.TRANSPARENT);

            bmpCanvas.drawBitmap(tmpBmp, 0, 0, null);

            super.deleteFrame("bitmaptmp",tmpIndex);
            super.saveFrame("bitmaptmp", bmp, tmpIndex);
        }
    }

    /**
     * Rebuilds the per-character frames for effect 3 in reverse. bitmaptmp index 0 holds the end
     * of the text, and later indexes move toward its start, each piece packed against the right
     * through appendLeftFragment. The trailing part of the text, as returned by
     * substringAfterTrim, is measured and laid down first as blank frames so that spacing
     * survives. Finally the last tmp frame is right-aligned, and bitmaptmp replaces the bitmap
     * folder.
     */
    private void commitVerticalPages(){
        // Starts from an empty bitmaptmp, because frames are written there at progress-based
        // indexes.
        FileHelper.deleteRecursively(new File(host.getDataDir() + File.separator + "bitmaptmp"));

        if(stopped)
            return;
        double afterH = 0;
        String before = StringUtils.substringBeforeTrim(this.text);
        String after = StringUtils.substringAfterTrim(this.text);
        if(!before.isEmpty()) {
            Math.ceil(textPaint.measureText(before));
        }
        if(!after.isEmpty()) {
            afterH = (int)  Math.ceil(textPaint.measureText(after));
        }
        if(stopped)
            return;
        if(afterH!=0){
            appendBlankFrames((int) afterH);
        }

        if(stopped)
            return;

        // lastNonEmptyBitmap also lowers pendingCount to the number of frames before the one it
        // returns, so the loop below walks only the earlier frames.
        Bitmap tmpBmp=lastNonEmptyBitmap();

        if(stopped)
            return;
        // Without trailing spacing, the last content piece starts a new tmp frame. Otherwise it is
        // packed to the left of the last blank spacing frame.
        if(afterH==0){
            super.saveFrame("bitmaptmp",tmpBmp,progress++);
        }else {
            Bitmap bt = super.readFrame("bitmaptmp",progress-1);
            appendLeftFragment(tmpBmp,bt);
        }

        if(stopped)
            return;
        // Walks frames from last to first, so each is prepended to the left of the newest tmp
        // frame and spills into a new tmp frame when it does not fit.
        for (int i = pendingCount; i >0; i--) {
            if(stopped)
                return;
            Bitmap bitmap = host.loadBitmap("bitmap",i-1);
            Bitmap preBmp = super.readFrame("bitmaptmp",progress-1);
            appendLeftFragment(bitmap,preBmp);
            if(stopped)
                return;
        }
        if(stopped)
            return;
        alignTempRight(progress-1);

        // Renaming the folder makes the reordered frames the frame set that the rest of
        // renderSubtitle reads.
        FileHelper.deleteRecursively(new File(host.getDataDir()  + File.separator + "bitmap"));

        File froot = new File(host.getDataDir()  + File.separator + "bitmaptmp");
        if(froot.exists()) {
            File top = new File(host.getDataDir()  + File.separator + "bitmap");
            froot.renameTo(top);
        }
    }

    /**
     * Scans the bitmap frames from the end for the first one that is not blank, crops its trailing
     * blank columns and sets pendingCount to its index. If every frame is blank, the loop ends on
     * frame 0 uncropped and pendingCount is unchanged. It returns null when pendingCount is 0 or
     * the thread stops.
     */
    private Bitmap lastNonEmptyBitmap() {
        Bitmap result = null;
        for (int i=pendingCount;i>0;i--) {
            if(stopped)
                return null;
            result = host.loadBitmap("bitmap",i-1);
            if (!BitmapUtils2.isBlank(result)) {
                result = BitmapUtils2.cropHorizontal(result,0,BitmapUtils2.countRightBlankColumns(result));
                pendingCount=i-1;
                break;
            }
        }
        return result;
    }

    private void appendBlankFrames(int afterW){
        // Writes transparent bitmaptmp frames covering afterW columns: full frames first, then one
        // for the remainder. With frameWidth 64, afterW 150 gives two 64-wide frames and one 22
        // wide; 128 gives exactly two frames; 64 or less gives one frame that wide.
        int num= (int) Math.floor((double) afterW/this.frameWidth);

        if(afterW>this.frameWidth){
            for (int k = 0; k < num; k++) {
                if(stopped)
                    return;
                Bitmap b = Bitmap.createBitmap(this.frameWidth, this.frameHeight, AppConst.BITMAP_CONFIG);
                Canvas c = new Canvas(b);
                c.drawColor(Color.TRANSPARENT);

                super.saveFrame("bitmaptmp", b, progress++);
            }

            if(afterW-this.frameWidth*num == 0)
                return;
            Bitmap b = Bitmap.createBitmap(afterW-this.frameWidth*num, this.frameHeight, AppConst.BITMAP_CONFIG);
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT);
            if(stopped)
                return;


            super.saveFrame("bitmaptmp", b, progress++);
        }else {
            Bitmap b = Bitmap.createBitmap(afterW, this.frameHeight, AppConst.BITMAP_CONFIG);
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT);

            if(stopped)
                return;
            super.saveFrame("bitmaptmp", b, progress++);
        }
    }

    private int splitIntoPages(Bitmap bmp, int bmpNo, boolean last)
    {
        // Cuts one rendered chunk into frame-width pieces starting at index bmpNo and returns the
        // next free index, or 0 whenever stopped. A partial previous frame is filled first. For
        // example, with a 40-wide frame at bmpNo - 1 and frameWidth 64, t is 24, and the chunk's
        // first 24 columns are joined to that frame through combineBitmaps, which pads it to full
        // width.
        if(stopped)
            return 0;
        //获取上一个bmp的宽度
        int prevWidth=this.pageWidth(bmpNo-1);

        int t = 0;
        if(prevWidth!=0 && prevWidth !=this.frameWidth)
        {
            t =  this.frameWidth - prevWidth;
            Bitmap prevBmp =  host.loadBitmap("bitmap",bmpNo-1);
            if(bmp.getWidth() <= t)
                t = bmp.getWidth();
            Bitmap b = Bitmap.createBitmap(bmp, 0 , 0, t , this.frameHeight);
            if(stopped)
                return 0;
            Bitmap newBmp = this.combineBitmaps(prevBmp, b);
            if(newBmp == null)
                return 0;
            if(stopped)
                return 0;
            super.deleteFrameFile("bitmap",bmpNo-1);
            if(stopped)
                return 0;
            super.saveFrame("bitmap",newBmp,bmpNo-1);
        }
        if(stopped)
            return 0;
        // The rest of the chunk becomes ceil((width - t) / frameWidth) pieces. A 150-wide chunk
        // with t 24 gives ceil(126 / 64) = 2: columns 24–87 as a full frame, then columns 88–149
        // as the final piece.
        int num = (int) Math.ceil((double)(bmp.getWidth() - t)/this.frameWidth);

        // Nothing is left after filling the previous frame; that frame is already full width, so
        // no new frame is written.
        if(last && num==0) {
            return  bmpNo;
        }
        for (int tot = 0; tot < num; tot++) {
            if(stopped)
                return 0;

            Bitmap b=null;
            if(tot !=num-1) {
                Bitmap bitmap = Bitmap.createBitmap(bmp, t, 0, this.frameWidth, this.frameHeight);
                if(stopped)
                    return 0;
                super.saveFrame("bitmap",bitmap,bmpNo);
                bmpNo++;
                t+=this.frameWidth;
            }else {
                // When more chunks follow, the final piece is stored at its natural width so the
                // next call finds it partial and fills it. For the last chunk, a blank final piece
                // is skipped with lastWidth = frameWidth; otherwise it is padded through
                // combineBitmaps, which sets lastWidth to the piece's width.
                if(!last){
                    b =  Bitmap.createBitmap(bmp, t, 0, bmp.getWidth() - t, this.frameHeight);
                }else{
                    b =  Bitmap.createBitmap(bmp, t, 0, bmp.getWidth() - t, this.frameHeight);
                    if(BitmapUtils2.isBlank(b)){
                        lastWidth=this.frameWidth;
                        return bmpNo;
                    }else {
                        b = this.combineBitmaps(b,null);
                    }
                }
                if(stopped)
                    return 0;
                if(b!=null){
                    super.saveFrame("bitmap", b, bmpNo);
                }
                bmpNo++;
                break;
            }
        }
        return bmpNo;
    }

    private int pageWidth(int bmpNo) {
        // Returns the width of the saved frame at bmpNo, or 0 when it cannot be loaded or the
        // thread is stopped. splitIntoPages reads 0 as "no partial frame to fill".
        if(stopped)
            return 0;
        Bitmap b = host.loadBitmap("bitmap",bmpNo);
        return b != null ? b.getWidth() : 0;
    }

    private void generateVerticalBitmaps()
    {

        // Stacks characters top to bottom into portrait frames (frameHeight wide, frameWidth
        // tall), each glyph centred across the width with fontInterval rows after it;
        // applyEffectFilter later turns these frames on their side. Glyphs crossing the bottom
        // edge continue at the top of the next frame. On the last character it sets pendingCount
        // and lastWidth, the number of rows used in the final frame.
        FileHelper.deleteRecursively(new File(host.getDataDir() + File.separator+"bitmap"));

        int len =  text.length();
        int count = 0;
        Bitmap bmp = Bitmap.createBitmap(this.frameHeight, this.frameWidth, AppConst.BITMAP_CONFIG);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.TRANSPARENT);

        int llen = this.fontInterval;
        int startH = 0;
        // unlimitedWidth returns Long.MAX_VALUE, so maxFrameNum lies far above any int frame count
        // reached here.
        long maxWidth = this.unlimitedWidth();
        long maxFrameNum = maxWidth/this.frameWidth-2; //最大的的帧数
        for(int i = 0; i<len; i++)
        {
            if(stopped)
                return;
            Bitmap bit = renderCharFiltered(i);
            if(stopped)
                return;
            if(bit == null)
                continue;
            // In a Japanese locale, characters listed in AppConst.JAPAN_TEXT are turned a quarter
            // turn before stacking.
            if(LocaleManager.getInstance().getLocale().getLanguage().toLowerCase().equals("ja"))
            {
                String s = "";
                try
                {
                    s = text.substring(i , i+1);
                }
                catch(Exception e)
                {
                }
                if(stopped)
                    return;
                if(s.isEmpty()) {
                    continue;
                }
                if(stopped)
                    return;

                if(AppConst.JAPAN_TEXT .contains(s)) {
                    bit = BitmapUtils2.rotateByQuarterTurns(bit, 1);
                }
            }

            if(stopped)
                return;
            // A glyph taller than a frame once its spacing is added is drawn at the current
            // position; that frame is saved and a fresh one begun. renderCharFiltered has already
            // cut glyphs taller than frameWidth.
            if(bit.getHeight()+llen>this.frameWidth) {
                c.drawBitmap(bit, (this.frameHeight - bit.getWidth())/2 , startH, null);
                super.saveFrame("bitmap",bmp,count);
                count++;
                bmp = Bitmap.createBitmap(this.frameHeight, this.frameWidth, AppConst.BITMAP_CONFIG);
                c = new Canvas(bmp);
                c.drawColor(Color.TRANSPARENT);
                startH = 0;
                // Ending here, the last saved frame is full, so lastWidth is frameWidth.
                if(i==len-1) {
                    pendingCount = count;
                    lastWidth = frameWidth;
                    return;
                }
            }
            else
            {
                if(stopped)
                    return;
                c.drawBitmap(bit, (this.frameHeight - bit.getWidth())/2 , startH, null);

                boolean overFlag = false;
                // overFlag records whether the glyph itself, and not only the spacing after it,
                // crosses the bottom edge.
                if(bit.getHeight()+startH>this.frameWidth)
                    overFlag = true;

                startH +=  bit.getHeight()+llen;
                if(stopped)
                    return;
                // An exact fill saves the frame and starts an empty one; if this was the last
                // character, the final frame counts as fully used.
                if(startH == this.frameWidth){
                    super.saveFrame("bitmap",bmp, count);
                    count++;
                    bmp = Bitmap.createBitmap(this.frameHeight, this.frameWidth, AppConst.BITMAP_CONFIG);
                    c = new Canvas(bmp);
                    c.drawColor(Color.TRANSPARENT);
                    startH = 0;
                    if(i==len-1) {
                        pendingCount = count;
                        lastWidth = frameWidth;
                        return;
                    }
                }
                else if(startH>this.frameWidth) {

                    // On overflow the full frame is saved and a new one begun. If the glyph
                    // crossed the edge, its bottom h rows are redrawn at the top of the new frame.
                    // For example, frameWidth 32, startH 24, a 12-row glyph and spacing 2 give
                    // startH 38, h = 38 - 2 - 32 = 4, and a new startH of 6. If only the spacing
                    // crossed, the overshoot carries over as the new startH.
                    super.saveFrame("bitmap",bmp, count);
                    count++;
                    bmp = Bitmap.createBitmap(this.frameHeight, this.frameWidth, AppConst.BITMAP_CONFIG);
                    c = new Canvas(bmp);
                    c.drawColor(Color.TRANSPARENT);

                    int h = 0;
                    if (overFlag) {
                        h = startH - llen - this.frameWidth;
                        c.drawBitmap(Bitmap.createBitmap(bit, 0, bit.getHeight() - h,bit.getWidth(), h), (this.frameHeight - bit.getWidth() )/ 2, 0, null);
                        startH = h + llen;
                    } else
                        startH -= this.frameWidth;

                    // Last character after an overflow. With overFlag, the new frame is saved and
                    // lastWidth is h plus the spacing, capped at frameWidth. Otherwise a blank
                    // frame as tall as the leftover spacing is saved, so that spacing stays in the
                    // sequence.
                    if (i == len - 1) {
                        if (overFlag) {
                            if (h + llen > this.frameWidth) {
                                lastWidth = this.frameWidth;
                                super.saveFrame("bitmap", bmp, count);
                            }else {
                                lastWidth = h+llen;
                                if (lastWidth >=this.frameWidth)
                                    lastWidth = this.frameWidth;
                                Bitmap bt = Bitmap.createBitmap(bmp,0,0,this.frameHeight,this.frameWidth);
                                super.saveFrame("bitmap", bt, count);
                            }
                            count++;
                        } else {
                            if (startH > 0 && startH < this.frameWidth) {
                                Bitmap b =  Bitmap.createBitmap(this.frameHeight, startH, AppConst.BITMAP_CONFIG);
                                c = new Canvas(b);
                                c.drawColor(Color.TRANSPARENT);
                                super.saveFrame("bitmap",b, count);
                                count++;
                                lastWidth = startH;
                            }
                        }

                        pendingCount = count;
                        return;
                    }
                }
                else {
                    // Last character with room to spare: the partial frame is saved, and startH
                    // rows count as used.
                    if (i == len - 1) {
                        super.saveFrame("bitmap",bmp, count);
                        pendingCount = count + 1;
                        lastWidth = startH;
                        return;
                    }
                    // Stops early once the frame cap is reached, treating the current frame as the
                    // last.
                    if (count + 1 >= maxFrameNum) {
                        super.saveFrame("bitmap",bmp, count);
                        pendingCount = count + 1;
                        lastWidth = startH;
                        return;
                    }
                }
            }
        }
    }


    private void finalizeRightPages()
    {
        // Turns each frame half a turn and rebuilds the sequence in reverse inside bitmaptmp. The
        // last frame keeps only its rightmost lastWidth columns, which after the half turn are the
        // used part. Each earlier frame is appended to the right of the newest tmp frame with
        // appendRightFragment. The final tmp frame is then left-aligned, and bitmaptmp replaces
        // the bitmap folder.
        Bitmap tmpBmp= null;
        appendRightPages:
        for (int i = pendingCount; i >0;) {

            if (stopped)
                return;

            Bitmap b = host.loadBitmap("bitmap",i-1);
            tmpBmp = BitmapUtils2.rotateByQuarterTurns(b,2);

            if(i==pendingCount) //最后一帧
            {
                super.saveFrame("bitmaptmp",Bitmap.createBitmap(tmpBmp, tmpBmp.getWidth() -lastWidth, 0,lastWidth, tmpBmp.getHeight()),progress++);
            }else {
                b = super.readFrame("bitmaptmp",progress-1);
                appendRightFragment(b,tmpBmp);
            }
            i--;
            if(i==0)
                break appendRightPages;
        }

        if(stopped)
            return;

        alignTempLeft(progress-1);

        FileHelper.deleteRecursively(new File(host.getDataDir()  + File.separator + "bitmap"));

        File froot = new File(host.getDataDir()  + File.separator + "bitmaptmp");
        if(froot.exists())
        {
            File top = new File(host.getDataDir()  + File.separator + "bitmap");
            froot.renameTo(top);
        }
    }

    private void finalizeLeftPages() {
        // Reverse repack for frames already turned three quarter turns. The last frame keeps its
        // leftmost lastWidth columns, and each earlier frame is placed to the left of the newest
        // tmp frame through appendLeftFragment. The final tmp frame is then right-aligned, and
        // bitmaptmp replaces the bitmap folder.
        appendLeftPages:
        for (int page = pendingCount; page > 0;) {

            if (stopped)
                return;
            Bitmap b = host.loadBitmap("bitmap", page - 1);
            if(page ==pendingCount) //最后一帧
            {
                super.saveFrame("bitmaptmp",Bitmap.createBitmap(b, 0, 0,lastWidth, b.getHeight()),progress++);
            }else {
                Bitmap prev = super.readFrame("bitmaptmp",progress-1);
                appendLeftFragment(b,prev);
            }
            page--;
            if (page == 0)
                break appendLeftPages;
        }

        if(stopped)
            return;
        alignTempRight(progress-1);

        FileHelper.deleteRecursively(new File(host.getDataDir()  + File.separator + "bitmap"));
        File froot = new File(host.getDataDir()  + File.separator + "bitmaptmp");
        if (froot.exists()) {
            File top = new File(host.getDataDir()  + File.separator + "bitmap");
            froot.renameTo(top);
        }
    }

    private void finalizeRightScroll()
    {
        // Reverse repack for frames turned one quarter turn. The last frame keeps its rightmost
        // lastWidth columns, and each earlier frame is appended to the right of the newest tmp
        // frame with appendRightFragment. The final tmp frame is left-aligned and swapped in as
        // the bitmap folder.
        appendRightPages:
        for (int i = pendingCount; i >0;) {

            if (stopped)
                return;

            Bitmap b = host.loadBitmap("bitmap",i-1);

            if(i==pendingCount) //最后一帧
            {
                super.saveFrame("bitmaptmp",Bitmap.createBitmap(b, b.getWidth() -lastWidth, 0,lastWidth, b.getHeight()),progress++);
            }else {
                Bitmap prev = super.readFrame("bitmaptmp",progress-1);
                appendRightFragment(prev,b);
            }
            i--;
            if(i==0)
                break appendRightPages;
        }

        if(stopped)
            return;
        alignTempLeft(progress-1);

        FileHelper.deleteRecursively(new File(host.getDataDir()  + File.separator + "bitmap"));
        File froot = new File(host.getDataDir()  + File.separator + "bitmaptmp");
        if(froot.exists())
        {
            File top = new File(host.getDataDir()  + File.separator + "bitmap");
            froot.renameTo(top);
        }
    }

    private void applyEffectFilter(int effect)
    {
        // Rotates every saved frame in place by effect quarter turns. Frames that fail to load are
        // skipped, and any effect value other than 1–3 saves the frame unchanged.
        for(int i = 0; i < this.pendingCount; i++)
        {
            if(stopped)
                return;
            Bitmap bmp = host.loadBitmap("bitmap",i);
            if(bmp==null)
                continue;
            if(stopped)
                return;

            switch (effect) {
                case 1:
                    bmp = BitmapUtils2.rotateByQuarterTurns(bmp, 1);
                    break;
                case 2:
                    bmp = BitmapUtils2.rotateByQuarterTurns(bmp, 2);
                    break;
                case 3:
                    bmp = BitmapUtils2.rotateByQuarterTurns(bmp, 3);
                    break;
            }

            if(stopped)
                return;
            super.saveFrame("bitmap",bmp,i);
        }
    }

    private boolean blendLoopFrame() {
        // Only effects 2 and 3 are handled, and only when the last frame is partial (lastWidth
        // neither 0 nor frameWidth); it is then widened to full width.
        if (host.getSubtitleModel().getInEffectsIndex() != 3 && host.getSubtitleModel().getInEffectsIndex() != 2) {
            return true;
        }
        if(stopped)
            return true;
        if (lastWidth != 0 && lastWidth != frameWidth) {
            Bitmap newBmp = Bitmap.createBitmap(this.frameWidth, this.frameHeight, AppConst.BITMAP_CONFIG);
            Canvas bmpCanvas = new Canvas(newBmp);
            bmpCanvas.drawColor(Color.TRANSPARENT);

            Bitmap bitmap = host.loadBitmap("bitmap",pendingCount-1);
            // When the subtitle loops and has more than one frame, the gap is filled from frame 0.
            // With effect 2, frame 0 starts at x = lastWidth, for example from column 20 when
            // lastWidth is 20. With effect 3 it is drawn shifted left by lastWidth. Otherwise the
            // rest stays transparent. Returns false only when a save fails.
            if (pendingCount != 1 && host.getSubtitleModel().getLoopFlag()) {

                if(stopped)
                    return true;
                Bitmap nextBitmap = host.loadBitmap("bitmap",0);
                switch (host.getSubtitleModel().getInEffectsIndex()) {
                    case 2:
                        bmpCanvas.drawBitmap(bitmap, 0, 0, null);
                        bmpCanvas.drawBitmap(nextBitmap, lastWidth, 0, null);
                        if(!super.saveFrame("bitmap", newBmp, pendingCount-1))
                            return false;
                        break;
                    case 3:
                        if(stopped)
                            return true;

                        bmpCanvas.drawBitmap(bitmap, 0, 0, null);
                        bmpCanvas.drawBitmap(nextBitmap, -1 * lastWidth, 0, null);

                        if(!super.saveFrame("bitmap", newBmp, pendingCount-1))
                            return false;
                        break;
                }

            } else {
                bmpCanvas.drawBitmap(bitmap, 0, 0, null);
                if(!super.saveFrame("bitmap", newBmp, pendingCount-1))
                    return false;
            }
        }
        return true;
    }


    private ArrayList splitTextByWidth(String line, int lineChunkSize){
        // Splits line into consecutive pieces of lineChunkSize characters, the last holding the
        // remainder. For example, 5000 characters at 2048 give pieces of 2048, 2048 and 904. An
        // empty line, or a stop, yields an empty list.
        ArrayList lst = new ArrayList<>();

        if(stopped)
            return lst;
        StringBuilder sb = new StringBuilder(line);

        int len = (int) Math.ceil((double) line.length() / lineChunkSize);

        for (int i = 0; i < len; i++) {

            if(stopped)
                return new ArrayList();
            if (i == len - 1) {
                lst.add(sb.substring(i*lineChunkSize,line.length()));
                break;
            } else {
                lst.add(sb.substring(i * lineChunkSize, (i + 1) * lineChunkSize));
            }
        }
        return lst;
    }

    private boolean fitLinesWithin()
    {
        // Renders the text as whole chunks, trying chunk lengths chunkSize, chunkSize / 2 and so
        // on down to 8 (for 512: 512, 256, 128, 64, 32, 16, 8). It stops at the first attempt
        // outputSingleLines accepts. Returns false if every length fails or the thread stops.
        if(stopped)
            return false;
        String s = this.text;
        boolean flag=false;
        for (int i = chunkSize;i>=8; i/=2) {
            if(stopped)
                return false;

            // Each attempt starts from an empty bitmap folder, so frames from a rejected attempt
            // never mix with the next one.
            FileHelper.deleteRecursively(new File(host.getDataDir() + File.separator + "bitmap"));

            ArrayList lst = splitTextByWidth(s, i);
            if(stopped)
                return false;

            if(true == outputSingleLines(lst,i)){
                flag=true;
                break;
            }
        }
        return flag;

    }


    /**
     * 一行显示
     */

    private boolean outputSingleLines(ArrayList list,int lineChunkSize)
    {
        // Draws each chunk as one stroked bitmap, trims its blank rows, fits it to frameHeight and
        // cuts it into frames through splitIntoPages; bmpNo carries on across chunks. Returns
        // false when the output looks wrong or rendering throws, so fitLinesWithin can retry with
        // shorter chunks. On success pendingCount is the frame count.
        boolean flag = false;
        int bmpNo=0;
        boolean breakShow = false;
        if(stopped)
            return flag;
        try
        {
            long maxWidth = unlimitedWidth();
            int height = (int) Math.ceil(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);

            int currW=0; //总出的长度
            int after =0;
            for (int i = 0; i<list.size();i++) {
                if(stopped)
                    return flag;
                String line = (String) list.get(i);
                String afterStr = StringUtils.substringAfterTrim(line);
                // after is the number of frames the chunk's trailing part spans; for example, 100
                // measured columns at frameWidth 64 give 2. A chunk without a trailing part keeps
                // the value from an earlier chunk.
                if(!afterStr.isEmpty()) {
                     after = (int)  Math.ceil(textPaint.measureText(afterStr));
                     after = (int)  Math.ceil((float) after/this.frameWidth);
                }
                int w = (int)  Math.ceil(textPaint.measureText(line));
                currW  = currW+w;
                Logger.logInfo("----最大宽度-----maxWidth："+maxWidth);
                Logger.logInfo("----当前宽度-----totalWidth："+currW);
                // Past maxWidth the bitmap is narrowed by the excess; breakShow ends the loop
                // after this chunk, once reflowPage has padded its last frame.
                if(currW > maxWidth){
                    Logger.logInfo("----超出了最大范围--begin---");
                    w = w-(int) (currW - maxWidth);
                    breakShow=true;
                }

                // Width is the measured text plus italicOffset; height spans ascent to descent,
                // and drawing at a baseline of |ascent| keeps the tallest glyph inside the bitmap.
                Bitmap bmp = Bitmap.createBitmap(w+this.italicOffset, height,  AppConst.BITMAP_CONFIG);

                Canvas bmpCanvas = new Canvas(bmp);
                bmpCanvas.drawColor(Color.TRANSPARENT);

                drawStrokedText(bmpCanvas,line, 0,Math.abs(textPaint.getFontMetrics().ascent));

                //不是放在各自文字的标准线 （所谓底端） 上。所以要找出文字的上端来限定。 左端，右端也一样。
                Bitmap cutBmp =  BitmapUtils2.cropVertical(bmp,BitmapUtils2.countTopBlankRows(bmp),BitmapUtils2.countBottomBlankRows(bmp));

                // Fits the trimmed chunk to the frame height; null here only comes from a stop.
                cutBmp=this.centerVertically(cutBmp);
                if(cutBmp==null)
                    return false;


                //切图
                if(i!=list.size()-1){
                    bmpNo =splitIntoPages(cutBmp,bmpNo,false);
                }else {
                    bmpNo =splitIntoPages(cutBmp,bmpNo,true);
                }


                // Counts the blank frames now at the end of the sequence. More blank frames than
                // the trailing text can account for rejects this chunk length.
                int lastW = this.countTrailingBlank(bmpNo-1);
                //判断 边距 是否超出

                if(lastW>after){

                    return flag;
                }

                if(breakShow){
                    this.reflowPage(bmpNo-1);
                    if(stopped)
                        return false;
                    Logger.logInfo("----超出了最大范围--end---");
                    break;
                }

            }
            pendingCount = bmpNo;
            flag=true;
        }
        catch(Error e)
        {
            Logger.logInfo("----outputSingleLineBitmaps: OutOfMemoryError----");
            flag = false;
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----outputSingleLineBitmaps:----"+e.getStackTrace());
        }
        catch(Exception e)
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Width bound shared by all three renderers; Long.MAX_VALUE leaves total width unlimited.
     */
    private long unlimitedWidth() {return Long.MAX_VALUE;}
    /**
     * Pads the saved frame at bmpNo to full width through combineBitmaps, which also sets
     * lastWidth to the frame's original width. Nothing happens if the frame cannot be loaded.
     */
    private void reflowPage(int bmpNo)
    {
        Bitmap bmp =  host.loadBitmap("bitmap",bmpNo);
        if(bmp!=null){
            Bitmap newBmp = this.combineBitmaps(bmp, null);
            if(stopped)
                return;
            super.saveFrame("bitmap", newBmp,bmpNo);
        }

    }


    /**
     * Counts consecutive blank frames going back from bmpNo, stopping at the first non-blank one.
     * Frames are loaded through BitmapUtils.loadBitmapFile from host.getBitmapDir(""). Returns 0
     * when stopped.
     */
    private int countTrailingBlank(int bmpNo) {
        int count=0;
        for (int i = bmpNo; i>=0;i--) {
            if(stopped)
                return 0;
            Bitmap b = BitmapUtils.loadBitmapFile(host.getBitmapDir(""), host.getFilePrefix( "", -1), i,1);
            if (BitmapUtils2.isBlank(b))
                count++;
            else
                break;
        }
        return count;
    }

    private void generateSingleLineBitmaps()
    {
        // Horizontal counterpart of generateVerticalBitmaps. It lays characters left to right on
        // frameWidth × frameHeight frames, each centred vertically, with fontInterval columns
        // after each. A glyph crossing the right edge continues with its right-hand part at the
        // left of the next frame. On the last character it sets pendingCount and lastWidth, the
        // columns used in the final frame.
        FileHelper.deleteRecursively(new File(host.getDataDir() + File.separator + "bitmap"));

        int len = text.length();
        Bitmap bmp = Bitmap.createBitmap(this.frameWidth, this.frameHeight, AppConst.BITMAP_CONFIG);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.TRANSPARENT);

        int count = 0; //计算文本一行显示时的总帧数
        int startW = 0;
        int llen = this.fontInterval;
        long maxWidth = this.unlimitedWidth();
        long maxFrameNum = maxWidth/this.frameWidth-2; //最大的的帧数
        for(int i = 0; i<len; i++)
        {
            if(stopped)
                return;
            Bitmap bit = renderCharHorizontal(i);
            if(stopped)
                return;

            if(bit == null)
                continue;

            // A glyph wider than a frame once spacing is added is drawn at startW, and the current
            // frame is saved. If it was the last character, lastWidth is 0, which renderSubtitle
            // later treats as frameWidth.
            if((bit.getWidth()+llen)>this.frameWidth)
            {
                c.drawBitmap(bit,  startW , (this.frameHeight - bit.getHeight())/2 , null);//居左对齐
                super.saveFrame("bitmap",bmp, count);
                count++;
                bmp = Bitmap.createBitmap(this.frameWidth, this.frameHeight, AppConst.BITMAP_CONFIG);
                c = new Canvas(bmp);
                c.drawColor(Color.TRANSPARENT);
                if(i==len-1) {
                    pendingCount = count;
                    lastWidth = 0;
                    return;
                }
                startW = 0;
            }
            else
            {
                if(stopped)
                    return;
                c.drawBitmap(bit, startW , (this.frameHeight - bit.getHeight())/2, null);

                boolean overFlag = false;
                // overFlag records whether the glyph itself, and not only its spacing, crosses the
                // right edge.
                if(bit.getWidth()+startW>this.frameWidth)
                    overFlag = true;

                startW += bit.getWidth()+llen;

                if(startW != this.frameWidth)
                {
                    if(startW>this.frameWidth) {
                        super.saveFrame("bitmap",bmp, count);
                        count++;
                        bmp = Bitmap.createBitmap(this.frameWidth, this.frameHeight, AppConst.BITMAP_CONFIG);
                        c = new Canvas(bmp);
                        c.drawColor(Color.TRANSPARENT);

                        int w = 0;
                        if(overFlag)
                        {
                            // For example, frameWidth 64, startW 56, a 12-wide glyph and spacing 2
                            // give startW 70 and w = 70 - 2 - 64 = 4. The glyph's rightmost 4
                            // columns start the next frame, and startW becomes 6. Without
                            // overFlag, the spacing overshoot alone carries over.
                            w = startW - llen - this.frameWidth;
                            c.drawBitmap(Bitmap.createBitmap(bit, bit.getWidth() - w, 0, w, bit.getHeight()),0 , (this.frameHeight - bit.getHeight())/2 , null);
                            startW = w + llen;
                        }
                        else {
                            startW -= this.frameWidth;
                        }

                        // Last character after an overflow: lastWidth is w plus spacing, capped at
                        // frameWidth. If only spacing crossed, a blank frame as wide as the
                        // leftover spacing keeps that gap in the sequence.
                        if(i==len-1)
                        {
                            if(overFlag)
                            {
                                Bitmap b = null;
                                if(w+llen > this.frameWidth)
                                {
                                    lastWidth = this.frameWidth;
                                    super.saveFrame("bitmap",bmp, count);

                                }
                                else
                                {
                                    lastWidth = w+llen;
                                    if (lastWidth >=this.frameWidth)
                                        lastWidth = this.frameWidth;
                                    b = Bitmap.createBitmap(bmp,0,0,this.frameWidth,this.frameHeight);
                                    super.saveFrame("bitmap",b, count);
                                }
                                count++;
                            }
                            else
                            {
                                if(startW > 0 && startW <this.frameWidth)
                                {
                                    Bitmap b =  Bitmap.createBitmap(startW, this.frameHeight, AppConst.BITMAP_CONFIG);
                                    c = new Canvas(b);
                                    c.drawColor(Color.TRANSPARENT);
                                    super.saveFrame("bitmap",b, count);
                                    count++;
                                    lastWidth = startW;
                                }
                            }

                            pendingCount=count;
                            return;
                        }

                    }else {

                        if (stopped)
                            return;
                        // Last character with room to spare: the partial frame is saved, and
                        // startW columns count as used; the maxFrameNum check below ends early the
                        // same way.
                        if (i == len - 1) {
                            super.saveFrame("bitmap",bmp, count);
                            pendingCount = count + 1;
                            lastWidth = startW;
                            return;
                        }
                        if (count + 1 >= maxFrameNum) {
                            super.saveFrame("bitmap",bmp, count);
                            pendingCount = count + 1;
                            lastWidth = startW;
                            return;
                        }
                    }
                }else
                {
                    // An exact fill saves the frame and starts an empty one; ending here makes the
                    // final frame fully used.
                    count++;
                    super.saveFrame("bitmap",bmp, count-1);
                    bmp = Bitmap.createBitmap(this.frameWidth, this.frameHeight, AppConst.BITMAP_CONFIG);
                    c = new Canvas(bmp);
                    c.drawColor(Color.TRANSPARENT);
                    startW = 0;
                    if(i==len-1) {
                        pendingCount = count;
                        lastWidth = this.frameWidth;
                        return;
                    }
                }
            }

        }
    }

    private Bitmap centerVertically(Bitmap srcBmp){
        // Fits a bitmap to frameHeight while keeping its width. Shorter bitmaps are padded with a
        // top offset of ceil((frameHeight - h) / 2); taller ones are cut to their middle rows
        // starting at ceil((h - frameHeight) / 2). With frameHeight 32, a 20-row bitmap starts at
        // row 6, and a 40-row one keeps rows 4–35. Returns null when stopped.
        if(stopped)
            return null;
        Bitmap resultBmp;
        int cropH = srcBmp.getHeight();
        int cropW = srcBmp.getWidth();
        if(cropH<this.frameHeight) {
            int h = (int) Math.ceil(( (double)this.frameHeight - cropH) / 2);
            resultBmp = Bitmap.createBitmap(cropW, this.frameHeight, AppConst.BITMAP_CONFIG);
            Canvas cropBmpCanvas = new Canvas(resultBmp);
            cropBmpCanvas.drawColor(Color.TRANSPARENT);
            cropBmpCanvas.drawBitmap(srcBmp, 0, h, null);
        }else
            resultBmp = Bitmap.createBitmap(srcBmp, 0, (int) Math.ceil(( (double)cropH - this.frameHeight) / 2), cropW, this.frameHeight);
        return resultBmp;
    }
    //连接图片
    private Bitmap combineBitmaps(Bitmap b1 , Bitmap b2)
    {

        // Draws b1 and optional b2 side by side on a new full-width frame. When together they fill
        // the frame, or for effects 2 and 3, they start at the left edge. Otherwise fontPositionX
        // places the pair left, centred or right; centring rounds down, so 40 columns in 64 start
        // at column 12. lastWidth becomes their combined width. Returns null when stopped.
        if(stopped)
            return null;
        Bitmap b = Bitmap.createBitmap(frameWidth, this.frameHeight, AppConst.BITMAP_CONFIG);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT);
        int w = b1.getWidth() + (b2!=null? b2.getWidth():0) ;

        if(w >= frameWidth)
        {
            c.drawBitmap(b1, 0, 0, null);
            if(b2 != null)
                c.drawBitmap(b2, b1.getWidth(), 0, null);
        }
        else //对齐方式：0居左、1居中、2居右
        {
            if(host.getSubtitleModel().getInEffectsIndex() == 2 || host.getSubtitleModel().getInEffectsIndex() == 3)
            {
                c.drawBitmap(b1, 0, 0, null);
                if(b2 != null)
                    c.drawBitmap(b2, b1.getWidth(), 0, null);
            }
            else
            {
                switch(this.fontPositionX)
                {
                    case 0:
                        c.drawBitmap(b1, 0, 0, null);
                        if(b2 != null)
                            c.drawBitmap(b2, b1.getWidth(), 0, null);

                        break;
                    case 1:
                        c.drawBitmap(b1, (float) Math.floor((frameWidth - w) / 2d), 0, null);
                        if(b2 != null)
                            c.drawBitmap(b2, (float) Math.floor((frameWidth - w) / 2d) + b1.getWidth(), 0, null);

                        break;
                    case 2:
                        if(b2 != null)
                        {
                            c.drawBitmap(b2, frameWidth - b2.getWidth(), 0, null);
                            c.drawBitmap(b1, frameWidth - (b1.getWidth() + b2.getWidth()), 0, null);
                        }
                        else
                            c.drawBitmap(b1, frameWidth - b1.getWidth(), 0, null);

                        break;
                }
            }
        }


        lastWidth = b1.getWidth();
        if(b2 != null)
            lastWidth = b1.getWidth() + b2.getWidth();
        return b;
    }

    private void appendLeftFragment(Bitmap tmp, Bitmap result) {
        // Prepends tmp to result, the newest bitmaptmp frame at progress - 1, filling it from the
        // right. If result is already full, tmp becomes a new frame. If both fit, they are merged
        // with tmp on the left.
        if(result.getWidth()==this.frameWidth){
            super.saveFrame("bitmaptmp",tmp,progress++);
            return;
        }

        if((tmp.getWidth() + result.getWidth()) <= this.frameWidth){

            Bitmap b = Bitmap.createBitmap(tmp.getWidth() + result.getWidth(), this.frameHeight, AppConst.BITMAP_CONFIG);
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT);

            c.drawBitmap(tmp, 0, 0, null);
            c.drawBitmap(result, tmp.getWidth(), 0, null);

            super.deleteFrame("bitmaptmp",progress-1);
            super.saveFrame("bitmaptmp",b,progress-1);
        }else {
            if(stopped)
                return;
            // Otherwise result moves to the right edge, tmp's rightmost columns fill the rest of
            // the frame, and tmp's leftover left part becomes a new frame. With frameWidth 64,
            // result 40 and tmp 50, start is 26: tmp columns 26–49 join the frame, and columns
            // 0–25 are saved at progress, which then advances.
            int start = (tmp.getWidth()+ result.getWidth())-this.frameWidth;
            int wl = this.frameWidth;

            Bitmap b = Bitmap.createBitmap(wl, this.frameHeight, AppConst.BITMAP_CONFIG);
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT);


            c.drawBitmap(result, wl- result.getWidth(), 0,null);
            c.drawBitmap(Bitmap.createBitmap(tmp, start, 0, this.frameWidth-result.getWidth(), this.frameHeight), 0, 0, null);

            super.deleteFrame("bitmaptmp", progress-1);
            super.saveFrame("bitmaptmp", b, progress-1);

            Bitmap bt = Bitmap.createBitmap(tmp,0,0,start,this.frameHeight);
            super.saveFrame("bitmaptmp", bt,progress++);

        }
    }

    private void appendRightFragment(Bitmap tmp, Bitmap result) {
        // Mirror of appendLeftFragment: appends result to the right of tmp, the newest bitmaptmp
        // frame. If tmp is full, result becomes a new frame; if both fit, they are merged.
        if(tmp.getWidth()==this.frameWidth){
            super.saveFrame("bitmaptmp",result,progress++);
            return;
        }

        if((tmp.getWidth() + result.getWidth()) <= this.frameWidth){

            Bitmap b = Bitmap.createBitmap(tmp.getWidth() + result.getWidth(), this.frameHeight, AppConst.BITMAP_CONFIG);
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT);

            c.drawBitmap(tmp, 0, 0, null);
            c.drawBitmap(result, tmp.getWidth(), 0, null);
            super.deleteFrame("bitmaptmp",progress-1);
            super.saveFrame("bitmaptmp",b,progress-1);
        }else{

            if(stopped)
                return;
            // Otherwise result's left part fills tmp's gap, and its right part, start columns
            // wide, becomes a new frame. With frameWidth 64, tmp 40 and result 50, start is 26:
            // result columns 0–23 complete the frame, and 24–49 go to the new one.
            int start = (tmp.getWidth()+ result.getWidth())-this.frameWidth;
            int wl = this.frameWidth;

            Bitmap b = Bitmap.createBitmap(wl, this.frameHeight, AppConst.BITMAP_CONFIG);
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT);

            c.drawBitmap(tmp, 0 , 0,null);
            c.drawBitmap(Bitmap.createBitmap(result, 0, 0, result.getWidth()-start, this.frameHeight), tmp.getWidth(), 0, null);
            super.deleteFrame("bitmaptmp", progress-1);
            super.saveFrame("bitmaptmp", b, progress-1);

            Bitmap bt = Bitmap.createBitmap(result,result.getWidth()-start,0,start,this.frameHeight);
            super.saveFrame("bitmaptmp", bt,progress++);

        }
    }

    private Bitmap renderCharFiltered(int index)
    {
        // Renders the character at index into a bitmap cropped to its inked area, for vertical
        // stacking.
        String s = "";
        try
        {
            s = text.substring(index , index+1);
        }
        catch(Exception e)
        {
        }
        if(s == "")
            return null;
        if(stopped)
            return null;

        // Drives colour switching: a SPLIT_CHARS character only sets inSplitRun, the next
        // character outside that set calls updateColor(true), and every other character calls
        // updateColor(false).
        if(AppConst.SPLIT_CHARS.contains(s))
        {
            this.inSplitRun = true;
        }
        else
        {
            if(this.inSplitRun)
            {
                super.updateColor(true);
                this.inSplitRun = false;
            }
            else
                super.updateColor(false);
        }

        int height = (int) Math.ceil(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
        int width = (int) Math.ceil(textPaint.measureText(s));
        Bitmap bmp = Bitmap.createBitmap(width+this.italicOffset,  height, AppConst.BITMAP_CONFIG);//初始化
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.TRANSPARENT);
        drawStrokedText(c,s, 0,Math.abs(textPaint.getFontMetrics().ascent));
        //不是放在各自文字的标准线 （所谓底端） 上。所以要找出文字的上端来限定。 左端，右端也一样。
        Bitmap cutBmp;
        // A character with no ink, such as a space, becomes the top-left quarter of its cell (half
        // width and half height, rounded down), so it still takes up room.
        if(BitmapUtils2.isBlank(bmp) == true)
        {
            cutBmp = Bitmap.createBitmap(bmp, 0 ,0, (int) Math.ceil(bmp.getWidth()/2) , (int) Math.ceil(bmp.getHeight()/2));
        }
        else
        {
            int top = BitmapUtils2.countTopBlankRows(bmp);
            int bottom = BitmapUtils2.countBottomBlankRows(bmp);
            int left = BitmapUtils2.countLeftBlankColumns(bmp);
            int right = BitmapUtils2.countRightBlankColumns(bmp);
            cutBmp = BitmapUtils2.cropMargins(bmp,top,bottom,left,right);
        }
        if(stopped)
            return null;
        // Glyphs taller than frameWidth are cut to frameWidth - fontInterval rows when that is
        // positive, otherwise to frameWidth - fontInterval when fontInterval is negative, or to
        // frameWidth when fontInterval is zero or at least frameWidth.
        if(cutBmp.getHeight() >this.frameWidth){
            int b = this.fontInterval;
            int len = this.frameWidth - b >0 ? this.frameWidth-b :this.frameWidth;
            cutBmp =  Bitmap.createBitmap(cutBmp,0,0,cutBmp.getWidth(),len);
        }
        return cutBmp;
    }

    private Bitmap renderCharHorizontal(int index)
    {
        // Horizontal counterpart of renderCharFiltered, with the same colour switching and the
        // same handling of characters without ink.
        String s = "";
        try
        {
            s = text.substring(index , index+1);
        }
        catch(Exception e)
        {
        }
        if(s == "")
            return null;
        if(stopped)
            return null;

        if(AppConst.SPLIT_CHARS.contains(s))
        {
            this.inSplitRun = true;
        }
        else
        {
            if(this.inSplitRun)
            {
                super.updateColor(true);
                this.inSplitRun = false;
            }
            else
                super.updateColor(false);
        }
        int height = (int) Math.ceil(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
        int width = (int) Math.ceil(textPaint.measureText(s));
        Bitmap bmp = Bitmap.createBitmap(width+this.italicOffset,  height, AppConst.BITMAP_CONFIG);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.TRANSPARENT);
        drawStrokedText(c,s, 0,Math.abs(textPaint.getFontMetrics().ascent));
        //不是放在各自文字的标准线 （所谓底端） 上。所以要找出文字的上端来限定。 左端，右端也一样。
        Bitmap cutBmp;
        if(BitmapUtils2.isBlank(bmp) == true)
        {
            cutBmp = Bitmap.createBitmap(bmp, 0 ,0, (int) Math.ceil(bmp.getWidth()/2) , (int) Math.ceil(bmp.getHeight()/2));
        }
        else
        {
            int top;
            int bottom;
            int left;
            int right;
            // Characters in AppConst.FILTER_CHARS are cropped only at the sides. They keep the
            // full ascent-to-descent height, so after vertical centring their height in the line
            // is kept.
            if(!AppConst.FILTER_CHARS.contains(s))
            {
                top = BitmapUtils2.countTopBlankRows(bmp);
                bottom = BitmapUtils2.countBottomBlankRows(bmp);
                left = BitmapUtils2.countLeftBlankColumns(bmp);
                right = BitmapUtils2.countRightBlankColumns(bmp);
            }
            else
            {
                left = BitmapUtils2.countLeftBlankColumns(bmp);
                right = BitmapUtils2.countRightBlankColumns(bmp);
                top = 0;
                bottom = 0;
            }
            cutBmp = BitmapUtils2.cropMargins(bmp,top,bottom,left,right);
        }



        if(stopped)
            return null;
        // Glyphs wider than frameWidth are cut in width by the same rule renderCharFiltered
        // applies to height.
        if(cutBmp.getWidth() >this.frameWidth){
            int b = this.fontInterval;
            int len = this.frameWidth - b >0 ? this.frameWidth-b :this.frameWidth;
            cutBmp =  Bitmap.createBitmap(cutBmp,0,0,len,cutBmp.getHeight());
        }
        return cutBmp;
    }

}
