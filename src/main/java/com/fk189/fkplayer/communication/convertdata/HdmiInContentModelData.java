/*
 * Prepares a list of HDMI-in content items for export to a card. exportContent parses the JSON
 * list and handles each item by its type. A video is either recorded by file name, or converted
 * with FFmpeg (resize, re-encode or audio change) or copied into the output directory. An image is
 * rotated and fitted onto the target canvas and saved as PNG. Items whose source is missing are
 * dropped, and the rewritten list is serialized into resultJson for getResultJson. exportContent
 * must run first because it loads maxFileSize and timeoutMs, which convertMovie and
 * resolveScaledSize read.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Size;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.HdmiInContentModel;
import com.fk189.fkplayer.model.HdmiInModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.commu.core.CancellableTask;
import app.net.Logger;
import app.util.BitmapUtils2;
import app.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class HdmiInContentModelData extends CancellableTask {
    /**
     * Byte threshold read from settings in exportContent. It gates conversion, audio changes and
     * automatic resizing, each with its own comparison: strict less-than in exportContent, at-most
     * in convertMovie, and "not greater" in resolveScaledSize.
     */
    private int maxFileSize;
    /**
     * Wall-clock limit in milliseconds for one FFmpeg run, polled in convertMovie.
     */
    private int timeoutMs;
    /**
     * Starts as the input JSON and is replaced only when exportContent processes at least one
     * item; it becomes an empty string when every item was dropped.
     */
    String resultJson = "";

    /**
     * Returns null when the file is missing or cannot be decoded. The caller then drops the item.
     * The result is always width x height; the caller owns it and must recycle it.
     */
    private Bitmap renderBitmap(String sourcePath, int rotate, int scale, int width, int height) {
        if (!FileHelper.pathExists(sourcePath))
            return null;

        Bitmap srcBm = BitmapUtils2.decodeFileArgb8888(sourcePath);
        if (srcBm == null)
            return null;

        // rotate 1 to 3 turns the image by that many quarter turns; any other value leaves it as
        // is. Each case recycles the unrotated bitmap right away, since only the rotated copy is
        // drawn below.
        switch (rotate) {
            case 1: {
                Bitmap bmPortrait = BitmapUtils2.rotateByQuarterTurns(srcBm, 1);
                srcBm.recycle();
                srcBm = bmPortrait;
            } break;

            case 2: {
                Bitmap bmPortrait = BitmapUtils2.rotateByQuarterTurns(srcBm, 2);
                srcBm.recycle();
                srcBm = bmPortrait;
            } break;

            case 3: {
                Bitmap bmPortrait = BitmapUtils2.rotateByQuarterTurns(srcBm, 3);
                srcBm.recycle();
                srcBm = bmPortrait;
            }
        }

        int srcWidth = srcBm.getWidth();
        int srcHeight = srcBm.getHeight();

        Rect rectSrc = new Rect(0, 0, srcWidth, srcHeight);
        Rect rectDst = new Rect();

        // scale 1 stretches the whole source over the whole canvas and ignores aspect ratio.
        if (scale == 1) {
            rectSrc = new Rect(0, 0, srcWidth, srcHeight);
            rectDst = new Rect(0, 0, width, height);
        }
        else {
            // In the other mode the drawn area is never larger than the source, so small images
            // are not enlarged. Example: a 400x200 source on a 300x300 canvas gives bounds
            // 300x200; fitAspect returns 300x150; dX is 0 and dY is (300-150)>>1 = 75, so the
            // image is drawn at 0,75 to 300,225.
            int dstWidth = (width > srcWidth) ? srcWidth : width;
            int dstHeight = (height > srcHeight) ? srcHeight : height;

            Point drawSize = fitAspect(dstWidth, dstHeight, srcWidth, srcHeight);

            // The shift halves the leftover space to center the image; an odd leftover pixel ends
            // up on the right or bottom edge.
            int dX = (width - drawSize.x) >> 1;
            int dY = (height - drawSize.y) >> 1;

            rectDst.left = dX;
            rectDst.top = dY;
            rectDst.right = rectDst.left + drawSize.x;
            rectDst.bottom = rectDst.top + drawSize.y;
        }
        Bitmap bm = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);

        Canvas canvas = new Canvas(bm);
        // The canvas is cleared to transparent, so the area outside rectDst stays transparent in
        // the saved PNG.
        canvas.drawColor(Color.TRANSPARENT);

        canvas.drawBitmap(srcBm, rectSrc, rectDst, null);

        srcBm.recycle();

        return bm;
    }

    /**
     * Returns 1 when FFmpeg finished with code 0, and 0 on any other exit code or on timeout. It
     * returns -1 when no conversion was needed or an exception other than cancellation occurred.
     * The caller copies the original file for every result but 1. Cancellation stops FFmpeg and is
     * rethrown.
     */
    private int convertMovie(HdmiInContentModel movieContentModel, String movieFileName, String outMovieFileName, int ledWidth, int ledHeight, final Context context, final CardInfo cardInfo) throws CommuCancelException {
        // A one-element array, so the anonymous callback running on FFmpeg's thread can write the
        // result that the polling loop reads.
        final int[] state = {-1};
        String videoOption = "";
        String audioOption = "";
        boolean isConverted = false;
        boolean isChangedSize = false;
        try {
            // Removes any earlier output first, so a stale file is not mistaken for this run's
            // result.
            File moveFile = new File(outMovieFileName);
            if (moveFile.exists()) {
                moveFile.delete();
            }

            // The default is stream copy for both video and audio, meaning no re-encoding.
            videoOption = " -c:v copy ";
            audioOption = " -c:a copy ";
            // 设置视频大小
            if (movieContentModel.getChangeSize()) {
                String encodeEqStr = movieContentModel.getChangeSizeOptionStr();
                Size2 canvasSizeMin = new Size2();
                Size2 canvasSizeMax = new Size2();
                Size2 dstCanvasSize = new Size2();

                // When the card reports no video size limits, 64 to 1920 on both axes is used.
                if (!cardInfo.applyVideoSupport(canvasSizeMin, canvasSizeMax)) {
                    canvasSizeMin.setWidth(64);
                    canvasSizeMin.setHeight(64);
                    canvasSizeMax.setWidth(1920);
                    canvasSizeMax.setHeight(1920);
                }

                isChangedSize = resolveScaledSize(movieContentModel, movieFileName, canvasSizeMin, canvasSizeMax, ledWidth, ledHeight, dstCanvasSize);
                if(isChangedSize) {
                    int dstWidth = dstCanvasSize.getWidth();
                    int dstHeight = dstCanvasSize.getHeight();
                    // While resizing, the audio option is dropped, so FFmpeg applies its own
                    // default audio handling for the mp4 output.
                    audioOption = "";
                    // When the chosen size equals the source size, no scale filter is added and
                    // the video is only re-encoded with the model's options.
                    videoOption = dstWidth == movieContentModel.getWidth() && dstHeight == movieContentModel.getHeight()
                            ? String.format(" -c:v libx264 %s", encodeEqStr) //不用缩放
                            : String.format(" -c:v libx264 -vf scale=%s:%s %s ", dstWidth, dstHeight, encodeEqStr);
                }
            }

            // 设置音频做了转换
            if (movieContentModel.getChangeAudio() && new File(movieFileName).length() <= maxFileSize) {
                // An audio change needs a file no larger than maxFileSize. It still forces a run
                // even when the size is unchanged; when the size also changes, the audio option
                // stays empty.
                audioOption = isChangedSize ? "" : movieContentModel.getChangeAudioOption();
                isConverted = true;
            } else {
                isConverted = isChangedSize;
            }

            if (isConverted) {
                final long startTime = SystemClock.elapsedRealtime();

                // Paths are quoted so spaces survive, e.g. -i "in.mp4"  -c:v copy  <audio> -f mp4
                // "out.mp4"; the output is always muxed as mp4 whatever its extension.
                String cmdParams = String.format("-i \"%s\" %s %s -f mp4 \"%s\"", movieFileName, videoOption, audioOption, outMovieFileName);
                // executeAsync returns at once; the callback maps exit code 0 to success and every
                // other code to failure.
                FFmpeg.executeAsync(cmdParams, new ExecuteCallback() {
                    @Override
                    public void apply(long executionId, int returnCode) {
                        if (returnCode == 0) {
                            state[0] = 1;
                        } else if (returnCode == 255) {
                            state[0] = 0;
                        } else {
                            state[0] = 0;
                        }
                    }
                });
                // Polls every 100 ms until the callback fires. On timeout FFmpeg is cancelled and
                // the result is failure. checkCancel throws CommuCancelException, which the
                // handler below turns into an FFmpeg cancel.
                while (state[0] == -1) {
                    if (SystemClock.elapsedRealtime() - startTime >= timeoutMs) {
                        FFmpeg.cancel();
                        state[0] = 0;
                        break;
                    }
                    Thread.sleep(100);
                    checkCancel();
                }
            }
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC MovieContentModelData.ConvertMovie cancel");
            FFmpeg.cancel();
            throw e;
        } catch (Exception ex) {
            // Any other exception, including an interrupted sleep, reports -1 (the same "not
            // converted" path for the caller).
            state[0] = -1;
        }
        return state[0];
    }

    /**
     * Swaps the LED sides for rotations 1 and 3, then rounds each odd side up to even. Example:
     * LED 191x96 with rotate 1 becomes 96x191, then 96x192.
     */
    private Size computeEvenSize(int rotate, int ledWidth, int ledHeight) {
        int nDstWidth = ledWidth;
        int nDstHeight = ledHeight;
        if (rotate== 1 || rotate == 3) {
            nDstWidth = ledHeight;
            nDstHeight = ledWidth;
        }

        if (nDstWidth % 2 != 0)
            ++nDstWidth;
        if (nDstHeight % 2 != 0)
            ++nDstHeight;
        return new Size(nDstWidth, nDstHeight);
    }

    /**
     * Writes dstCanvasSize and returns true only when a new even size is chosen. Type 0 fits the
     * video to the LED. Type 1 multiplies the source size by a factor. Type 2 uses fixed sides.
     * Any other type only pulls the source size into the card limits. Types 0 and the last one are
     * skipped for files above maxFileSize.
     */
    private boolean resolveScaledSize(HdmiInContentModel movieContentModel, String movieFileName, Size2 canvasSizeMin, Size2 canvasSizeMax, int ledWidth, int ledHeight, Size2 dstCanvasSize) {
        boolean isChangedSize = false;
        boolean isAutoScale = false;
        int dstWidth = 0, dstHeight = 0;
        if (movieContentModel.getChangeSize()) {
            isAutoScale = true;
            if (movieContentModel.getChangeSizeType() == 0) {
                if(new File(movieFileName).length() > maxFileSize) {
                    return isChangedSize;
                }
                int movieWidth = movieContentModel.getWidth();
                int movieHeight = movieContentModel.getHeight();
                int movieRotate = movieContentModel.getRotate();
                // For rotations 1 and 3 the source sides are swapped, so the comparison with the
                // LED uses the size as it will appear on screen.
                if (movieRotate == 1 || movieRotate == 3) {
                    movieWidth = movieContentModel.getHeight();
                    movieHeight = movieContentModel.getWidth();
                }
                // True only when the video covers the LED on both axes; otherwise the video is
                // resized to the LED size.
                boolean overScreenSize = movieWidth >= ledWidth && movieHeight >= ledHeight; // 是否超过屏幕大小
                if (overScreenSize) {
                    Size2 movieSize = new Size2(movieContentModel.getWidth(), movieContentModel.getHeight());
                    Size2 tmpSize = new Size2();
                    // clampSize returns true when the original size already lies inside the card
                    // limits.
                    boolean overCanvasSize = clampSize(movieSize, canvasSizeMin, canvasSizeMax, tmpSize);
                    if (overCanvasSize) {
                        // Within limits, the video is resized only when a side exceeds the LED by
                        // more than 20 percent. Example: LED 640x320 and a 1920x1080 video give
                        // 640x320; a 700x350 video is kept, since 700 <= 768 and 350 <= 384.
                        if (movieContentModel.getWidth() > ledWidth * 1.2F || movieContentModel.getHeight() > ledHeight * 1.2F) {
                            Size evenSize = computeEvenSize(movieContentModel.getRotate(), ledWidth, ledHeight);
                            dstWidth = evenSize.getWidth();
                            dstHeight = evenSize.getHeight();

                            Size2 dstSize = new Size2(dstWidth, dstHeight);
                            // The LED-derived size is clamped again and re-rounded to even,
                            // because clamping can bring back an odd limit value.
                            clampSize(dstSize, canvasSizeMin, canvasSizeMax, tmpSize);
                            dstWidth = tmpSize.getWidth();
                            dstHeight = tmpSize.getHeight();
                            if (dstWidth % 2 != 0)
                                ++dstWidth;
                            if (dstHeight % 2 != 0)
                                ++dstHeight;
                            isChangedSize = true;
                        }
                    } else {
                        Size evenSize = computeEvenSize(movieContentModel.getRotate(), ledWidth, ledHeight);
                        int modWidth = evenSize.getWidth();
                        int modHeight = evenSize.getHeight();

                        Size2 dstSize = new Size2(modWidth, modHeight);
                        clampSize(dstSize, canvasSizeMin, canvasSizeMax, tmpSize);
                        modWidth = tmpSize.getWidth();
                        modHeight = tmpSize.getHeight();
                        dstWidth = (modWidth % 2 != 0) ? modWidth + 1 : modWidth;
                        dstHeight = (modHeight % 2 != 0) ? modHeight + 1 : modHeight;
                        isChangedSize = true;
                    }
                } else {
                    Size evenSize = computeEvenSize(movieContentModel.getRotate(), ledWidth, ledHeight);
                    int modWidth = evenSize.getWidth();
                    int modHeight = evenSize.getHeight();

                    Size2 dstSize = new Size2(modWidth, modHeight);
                    Size2 tmpSize = new Size2();
                    clampSize(dstSize, canvasSizeMin, canvasSizeMax, tmpSize);
                    modWidth = tmpSize.getWidth();
                    modHeight = tmpSize.getHeight();

                    dstWidth = (modWidth % 2 != 0) ? modWidth + 1 : modWidth;
                    dstHeight = (modHeight % 2 != 0) ? modHeight + 1 : modHeight;
                    isChangedSize = true;
                }
            } else if (movieContentModel.getChangeSizeType() == 1) {
                // The product is truncated by the int cast before clamping; e.g. 1280x720 with
                // factor 0.5 gives 640x360.
                dstWidth = (int) (movieContentModel.getWidth() * movieContentModel.getChangeSizeScale());
                dstHeight = (int) (movieContentModel.getHeight() * movieContentModel.getChangeSizeScale());
                Size2 dstSize = new Size2(dstWidth, dstHeight);
                Size2 tmpSize = new Size2();
                clampSize(dstSize, canvasSizeMin, canvasSizeMax, tmpSize);
                int modWidth = tmpSize.getWidth();
                int modHeight = tmpSize.getHeight();

                dstWidth = (modWidth % 2 != 0) ? modWidth + 1 : modWidth;
                dstHeight = (modHeight % 2 != 0) ? modHeight + 1 : modHeight;
                isChangedSize = true;
            } else if (movieContentModel.getChangeSizeType() == 2) {
                dstWidth = movieContentModel.getChangeSizeFixedWidth();
                dstHeight = movieContentModel.getChangeSizeFixedHeight();
                Size2 dstSize = new Size2(dstWidth, dstHeight);
                Size2 tmpSize = new Size2();
                clampSize(dstSize, canvasSizeMin, canvasSizeMax, tmpSize);
                int modWidth = tmpSize.getWidth();
                int modHeight = tmpSize.getHeight();

                dstWidth = (modWidth % 2 != 0) ? modWidth + 1 : modWidth;
                dstHeight = (modHeight % 2 != 0) ? modHeight + 1 : modHeight;
                isChangedSize = true;
            } else {
                if(new File(movieFileName).length() > maxFileSize)
                    return isChangedSize;
                Size2 movieSize = new Size2(movieContentModel.getWidth(), movieContentModel.getHeight());
                Size2 tmpSize = new Size2();
                boolean overCanvasSize = clampSize(movieSize, canvasSizeMin, canvasSizeMax, tmpSize);
                // Only a size outside the limits is changed. Example: 2560x1440 with limits 64 to
                // 1920 becomes 1920x1440, which is already even.
                if (!overCanvasSize) {
                    int modWidth = tmpSize.getWidth();
                    int modHeight = tmpSize.getHeight();
                    isChangedSize = true;
                    dstWidth = (modWidth % 2 != 0) ? modWidth + 1 : modWidth;
                    dstHeight = (modHeight % 2 != 0) ? modHeight + 1 : modHeight;
                }
            }
        }
        // dstCanvasSize is left untouched when no new size was chosen.
        if (isChangedSize && isAutoScale) {
            dstCanvasSize.setWidth(dstWidth);
            dstCanvasSize.setHeight(dstHeight);
        }
        return isChangedSize;
    }

    /**
     * Uses the smallest minimum side and the largest maximum side as one range for both axes, and
     * clamps each axis on its own, so aspect ratio is not kept. Returns true when nothing was
     * clamped. Example: 2560x1440 with limits 64x64 and 1920x1080 uses 1920 as the bound, giving
     * 1920x1440 and false.
     */
    private boolean clampSize(Size2 src, Size2 minValue, Size2 maxValue, Size2 dst) {
        boolean returnValue = true;
        int minSrcValue = Math.min(src.getWidth(), src.getHeight());
        int maxSrcValue = Math.max(src.getWidth(), src.getHeight());
        int minLimitValue = Math.min(minValue.getWidth(), minValue.getHeight());
        int maxLimitValue = Math.max(maxValue.getWidth(), maxValue.getHeight());
        int dstWidth = src.getWidth(), dstHeight = src.getHeight();

        if (minSrcValue < minLimitValue) {
            returnValue = false;
            dstWidth = src.getWidth() < minLimitValue ? minLimitValue : dstWidth;
            dstHeight = src.getHeight() < minLimitValue ? minLimitValue : dstHeight;
        }
        if (maxSrcValue > maxLimitValue) {
            returnValue = false;
            dstWidth = src.getWidth() > maxLimitValue ? maxLimitValue : dstWidth;
            dstHeight = src.getHeight() > maxLimitValue ? maxLimitValue : dstHeight;
        }

        dst.setWidth(dstWidth);
        dst.setHeight(dstHeight);

        return returnValue;
    }

    /**
     * Returns true when any item was processed, after which getResultJson holds the rewritten
     * list. Video names go into montageNameHash. Videos too large to convert go into
     * screeenPathHash. Cancellation is rethrown; every other failure, including JSON parsing,
     * setting parsing and file copying, becomes a ConvertException.
     */
    public boolean exportContent(HdmiInModel hdmiInModel, String json, String PROGID, String EXOUT, String INPUTFILEDIR, HashMap montageNameHash, boolean isConvert, HashMap screeenPathHash, int ledWidth, int ledHeight, Context context, CardInfo cardInfo) throws CommuCancelException, ConvertException {

        Gson gson = new Gson();
        resultJson = json;

        maxFileSize = Integer.parseInt(FileHelper.getVideoConvMax(context));
        timeoutMs = Integer.parseInt(FileHelper.getVideoTimeout(context));

        try {
            List<HdmiInContentModel> contentModelList = gson.fromJson(json, new TypeToken<List<HdmiInContentModel>>() {
            }.getType());
            boolean isUpdated = false;
            if (contentModelList != null && contentModelList.size() > 0) {
                // Removals go to this copy, so the loop over the original list is never changed
                // while it runs.
                List<HdmiInContentModel> updateJsonList = new ArrayList<>(contentModelList);
                for (HdmiInContentModel movieContentModel : contentModelList) {
                    checkCancel();
                    String movieFileName = movieContentModel.getPath();

                    // The HDMI-in settings override each item before use, so convertMovie and
                    // computeEvenSize see the HDMI-in rotation.
                    movieContentModel.setScale(hdmiInModel.getScale());
                    movieContentModel.setRotate(hdmiInModel.getRotate());
                    movieContentModel.setFlip(hdmiInModel.getFlip());

                    if (movieContentModel.getFileType() ==  0) {
                        switch (movieContentModel.getType()) {
                            case 1:          // 导出分段视频
                            {
                                if (FileHelper.pathExists(movieFileName)) {

                                    String name = new File(movieFileName).getName();

                                    // The first path seen for a given file name is kept; later
                                    // items with the same name do not replace it.
                                    if (!montageNameHash.containsKey(name))
                                        montageNameHash.put(name, movieFileName);
                                    // continue skips the isUpdated flag, so a list of existing
                                    // type-1 items leaves resultJson as the input.
                                    continue;
                                } else
                                    updateJsonList.remove(movieContentModel);
                                break;
                            }
                            case 2: {          // 导出视频内容
                                if (FileHelper.pathExists(movieFileName)) {

                                    String extName = FileHelper.getFileExtension(movieFileName);
                                    // The output name is built from the two identifiers and the
                                    // source extension, e.g. PROGID "3", EXOUT "_1" and mp4 give
                                    // "U3_1.mp4" in INPUTFILEDIR.
                                    String outMovieFileName = "U" + PROGID + EXOUT + "." + extName;
                                    String strMovieFilePhone = INPUTFILEDIR + File.separator + outMovieFileName;
                                    if (isConvert) {
                                        if(new File(movieFileName).length() < maxFileSize) {
                                            int result = convertMovie(movieContentModel, movieFileName, strMovieFilePhone, ledWidth, ledHeight, context, cardInfo);
                                            // On failure, timeout or no conversion needed, the
                                            // original file is copied under the output name, so
                                            // the output file always exists after this branch.
                                            if (result != 1) {
                                                File moveFile = new File(strMovieFilePhone);
                                                if (moveFile.exists()) {
                                                    moveFile.delete();
                                                }
                                                FileUtils.copyFile(new File(movieFileName), moveFile);
                                            }
                                        }
                                        else {
                                            // A file at or above the threshold is not copied here;
                                            // only the mapping from output name to source path is
                                            // recorded.
                                            screeenPathHash.put(outMovieFileName, movieFileName);
                                        }
                                    } else
                                        FileUtils.copyFile(new File(movieFileName), new File(strMovieFilePhone));
                                    // Only the name changes to the output file; the path still
                                    // points at the source.
                                    movieContentModel.setName(outMovieFileName);
                                } else {
                                    updateJsonList.remove(movieContentModel);
                                }
                            }
                            break;
                            // Other video types are left in the list as they are and do not set
                            // isUpdated.
                            default:          // 其他类型跳过
                                continue;
                        }
                    }
                    else {                  // 图片
                        if (FileHelper.pathExists(movieFileName)) {
                            String outMovieFileName = "U" + PROGID + EXOUT + ".png";
                            String strImageFilePhone = INPUTFILEDIR + File.separator + outMovieFileName;

                            // The image is rendered at the HDMI-in width and height, so the
                            // recorded size is that canvas size.
                            Bitmap bm = renderBitmap(movieFileName, hdmiInModel.getRotate(), hdmiInModel.getScale(), hdmiInModel.getWidth(), hdmiInModel.getHeight());
                            if (bm != null) {
                                BitmapUtils2.saveAsPng(bm, strImageFilePhone);
                                bm.recycle();

                                movieContentModel.setName(outMovieFileName);
                                movieContentModel.setPath(outMovieFileName);
                                movieContentModel.setWidth(bm.getWidth());
                                movieContentModel.setHeight(bm.getHeight());
                                movieContentModel.setFileType(1);
                                movieContentModel.setRotate(hdmiInModel.getRotate());
                                movieContentModel.setScale(hdmiInModel.getScale());
                            } else {
                                updateJsonList.remove(movieContentModel);
                            }
                        } else
                            updateJsonList.remove(movieContentModel);
                    }
                    // Reached by every processed or dropped item, so dropping alone also counts as
                    // an update.
                    isUpdated = true;
                }

                if (isUpdated) {      // 新的Json生成
                    // An empty string, not "[]", stands for a list with every item removed.
                    if (updateJsonList.size() == 0)
                        resultJson = "";
                    else {
                        resultJson = gson.toJson(updateJsonList, new TypeToken<List<HdmiInContentModel>>() {
                        }.getType());
                    }
                }
            }
            return isUpdated;
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC MovieContentModelData.ExportJson cancel");
            throw e;
        } catch (Exception e) {
            throw new ConvertException();
        }
    }

    /**
     * Holds the input JSON until exportContent has changed something.
     */
    public String getResultJson() {
        return resultJson;
    }

    /**
     * Returns the largest size with the source aspect ratio that fits within maxWidth x maxHeight.
     * Example: bounds 300x200 and source 400x200 give a ratio of 2 and a scaled width of 400,
     * which exceeds 300, so the result is 300x150.
     */
    Point fitAspect(int maxWidth, int maxHeight, int actualWidth, int actualHeight) {
        final float DM = (float) actualWidth / actualHeight;
        final float scaledWidth = maxHeight * DM;
        final float boundWidth = maxWidth;
        if (scaledWidth > boundWidth)
            return new Point(maxWidth, Math.round(boundWidth / DM));
        else
            return new Point(Math.round(scaledWidth), maxHeight);
    }
}
