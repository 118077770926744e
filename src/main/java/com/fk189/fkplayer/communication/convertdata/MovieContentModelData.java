/*
 * Prepares the video items in a JSON list for export to a directory, optionally re-encoding each
 * one with FFmpeg to a size the target card supports. exportJson parses the list, then records,
 * copies or converts each file; for conversion it calls convertMovie, which picks the crop path or
 * the plain path. Both paths get a min/max size range from CardInfo and compute an output size
 * with computeChangeSize or computeNormalSize and fitSize. They then build an argument array with
 * buildCommand and run FFmpeg asynchronously, polling until it completes, times out or is
 * cancelled. exportJson loads the size limit and the timeout into fields that the conversion
 * methods read, so it must run before getJson can return a rewritten list.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.MovieContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.commu.core.CancellableTask;
import app.net.Logger;
import app.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * checkCancel is called between items and on every 100 ms poll of a running FFmpeg job; when it
 * throws CommuCancelException, any FFmpeg job is cancelled and the exception is rethrown.
 */
public class MovieContentModelData extends CancellableTask {
    /**
     * Starts empty; exportJson sets it to the input, then replaces it with the re-serialized list
     * only when at least one item was exported or dropped.
     */
    String json = "";
    /**
     * Byte limit compared with File.length(); only exportJson sets it, so it is 0 until that runs.
     */
    private int maxFileSize;
    /**
     * Milliseconds a single FFmpeg run may take, measured with SystemClock.elapsedRealtime(); also
     * set only in exportJson.
     */
    private int timeoutMs;
    /**
     * Routes on the model's crop flag. Both routes return 1 when FFmpeg succeeded, 0 on failure or
     * timeout, and -1 when nothing was run or an unexpected exception occurred.
     */
    private int convertMovie(MovieContentModel model, String inFile, String outFile, int width, int height,
                             Context context, CardInfo cardInfo) throws CommuCancelException {
        if(model.getCropAreaFlag()) {
            // 开启剪切
            return convertMovieCrop(model, inFile, outFile, width, height, context, cardInfo);
        } else {
            // 不开启剪切
            return convertMovieNormal(model, inFile, outFile, width, height, context, cardInfo);
        }
    }

    /**
     * Crop path: re-encodes with a crop filter followed by a scale to the computed size, and on
     * success rewrites the model's crop fields so they describe the whole new frame.
     */
    private int convertMovieCrop(MovieContentModel model, String inFile, String outFile, int width, int height,
                             Context context, CardInfo cardInfo) throws CommuCancelException {
        boolean isChange, isFit = false, isScaled = false;
        Size2 max, min, out;
        int w = 0, h = 0;
        // One-element array so the anonymous FFmpeg callback can write the outcome: -1 means
        // pending or not run, 1 means success, 0 means failure.
        final int[] flag = {-1};

        try {
            // Removes any earlier output first, so a stale file from a previous run is not left at
            // this path.
            File file = new File(outFile);
            if(file.exists())
                file.delete();

            // By default both tracks are stream-copied; these strings are replaced only when a
            // size or audio change is needed.
            String pCv = " -c:v copy ";
            String pCa = " -c:a copy ";
            String pOpt = model.getChangeSizeOption();

            min = new Size2();
            max = new Size2();
            out = new Size2();

            // When the card reports no supported range, 64 to 1920 pixels per side is assumed;
            // fitSize uses only min's smaller side and max's larger side.
            if (cardInfo.applyVideoSupport(min, max) == false) {
                min.setWidth(64);
                min.setHeight(64);
                max.setWidth(1920);
                max.setHeight(1920);
            }

            // flags[0] means a new size was written into out, and flags[1] means the
            // crop-and-scale form applies; with the crop flag set, resolveCropSize makes the
            // second true exactly when the first is.
            boolean[] flags = resolveCropSize(model,inFile,min,max,width,height,out);
            isChange = flags[0];
            isFit = flags[1];

            // The crop filter takes width:height:x:y from the model, and the scale then brings
            // that region to w x h; for example, an 800x600 crop at 100,50 with out 640x480 gives
            // crop=800:600:100:50,scale=640:480. Audio stays as stream copy unless the audio step
            // below replaces it.
            if(isChange && isFit) {
                w = out.getWidth();
                h = out.getHeight();

                pCv = String.format(" -c:v libx264 -vf \"crop=%d:%d:%d:%d,scale=%d:%d\" %s ",
                        model.getCropWidth(), model.getCropHeight(), model.getCropX(), model.getCropY(),
                        w, h, pOpt);
            } else if(isChange) {
                w = out.getWidth();
                h = out.getHeight();

                // When the target equals the source size, no scale filter is added and the video
                // is only re-encoded with the size options.
                if(w == model.getWidth() && h == model.getHeight()) {
                    pCv = String.format(" -c:v libx264 %s", pOpt);
                } else {
                    pCv = String.format(" -c:v libx264 -vf scale=%d:%d %s ", w, h, pOpt);
                }
                // Re-encoding the video clears the audio arguments, and isScaled stops the audio
                // step below from adding them back.
                pCa = "";
                isScaled = true;
            }

            // An audio change alone is enough to run FFmpeg, but only for inputs no larger than
            // maxFileSize. pCa stays empty after the plain-scale branch; otherwise, including
            // after crop-and-scale, it becomes the model's audio option.
            if(model.getChangeAudio()) {
                File inf = new File(inFile);
                if (inf.length() <= maxFileSize) {
                    isChange = true;
                    if(isScaled) {
                        pCa = "";
                    } else {
                        pCa = model.getChangeAudioOption();
                    }
                }
            }

            // With no change flagged, FFmpeg is never started and flag stays -1, which exportJson
            // handles like a failure by copying the original file.
            if(isChange) {
                final  long startTs = SystemClock.elapsedRealtime();
                FFmpeg.executeAsync(
                        buildCommand(inFile, pCv, pCa, outFile),
                        new ExecuteCallback() {
                            @Override
                            public void apply(final long executionId, final int returnCode) {
                                // Every non-zero return code, including 255, becomes 0; only 0
                                // counts as success.
                                if (returnCode == 0) {
                                    flag[0] = 1;
                                } else if (returnCode == 255) {
                                    flag[0] = 0;
                                } else {
                                    flag[0] = 0;
                                }
                            }
                        });

                // Blocks this thread until the callback fires, checking every 100 ms. On reaching
                // timeoutMs the job is cancelled and reported as failed; for example, a timeoutMs
                // of 60000 allows about 600 polls.
                while (flag[0] == -1) {
                    if(SystemClock.elapsedRealtime() - startTs >= timeoutMs) {
                        FFmpeg.cancel();
                        flag[0] = 0;
                        break;
                    }
                    Thread.sleep(100);
                    checkCancel();
                }
            }
        }catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC MovieContentModelData.ConvMovieCrop cancel");
            // Stops the running FFmpeg job before the cancel propagates, so the job does not keep
            // running after the task is cancelled.
            FFmpeg.cancel();
            throw e;
        }catch (Exception e) {
            // Any other failure is reported as -1, which exportJson treats the same as a failed
            // conversion.
            flag[0] = -1;
        }

        // The output is already cropped and scaled, so the crop area becomes the full w x h frame
        // and cropping is turned off; the model keeps this change when exportJson serializes it.
        if(isFit && flag[0] == 1) {
            // 剪切区域与尺寸适合，调整剪切区域
            model.setCropAreaFlag(false);
            model.setCropX(0);
            model.setCropY(0);
            model.setCropWidth(w);
            model.setCropHeight(h);
        }

        return flag[0];
    }

    /**
     * Plain path: optionally scales the whole frame and, unlike the crop path, never alters the
     * model.
     */
    private int convertMovieNormal(MovieContentModel model, String inFile, String outFile, int width, int height,
                                 Context context, CardInfo cardInfo) throws CommuCancelException {
        boolean isChange;
        Size2 max, min, out;
        int w = 0, h = 0;
        final int[] flag = {-1};

        try {
            File file = new File(outFile);
            if(file.exists())
                file.delete();

            String pCv = " -c:v copy ";
            String pCa = " -c:a copy ";
            String pOpt = model.getChangeSizeOption();

            min = new Size2();
            max = new Size2();
            out = new Size2();

            if (cardInfo.applyVideoSupport(min, max) == false) {
                min.setWidth(64);
                min.setHeight(64);
                max.setWidth(1920);
                max.setHeight(1920);
            }

            // computeNormalSize, in automatic mode, rotates the target size to match the source
            // orientation before clamping.
            isChange = computeNormalSize(model,inFile,min,max,width,height,out);

            if(isChange) {
                w = out.getWidth();
                h = out.getHeight();

                if(w == model.getWidth() && h == model.getHeight()) {
                    pCv = String.format(" -c:v libx264 %s", pOpt);
                } else {
                    pCv = String.format(" -c:v libx264 -vf scale=%d:%d %s ", w, h, pOpt);
                }
                pCa = "";
            }

            if(model.getChangeAudio()) {
                File inf = new File(inFile);
                if (inf.length() <= maxFileSize) {
                    // Audio options are added only when the video is kept as a stream copy; a
                    // video re-encode has already cleared pCa.
                    if(!isChange) {
                        pCa = model.getChangeAudioOption();
                    }
                    isChange = true;
                }
            }

            if(isChange) {
                final  long startTs = SystemClock.elapsedRealtime();
                FFmpeg.executeAsync(
                        buildCommand(inFile, pCv, pCa, outFile),
                        new ExecuteCallback() {
                            @Override
                            public void apply(final long executionId, final int returnCode) {
                                if (returnCode == 0) {
                                    flag[0] = 1;
                                } else if (returnCode == 255) {
                                    flag[0] = 0;
                                } else {
                                    flag[0] = 0;
                                }
                            }
                        });

                // Same polling as the crop path: 100 ms steps, cancel on timeout, and checkCancel
                // on each step.
                while (flag[0] == -1) {
                    if(SystemClock.elapsedRealtime() - startTs >= timeoutMs) {
                        FFmpeg.cancel();
                        flag[0] = 0;
                        break;
                    }
                    Thread.sleep(100);
                    checkCancel();
                }
            }
        }catch(CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC MovieContentModelData.ConvMovieNormal cancel");
            FFmpeg.cancel();
            throw e;
        }catch (Exception e) {
            flag[0] = -1;
        }

        return flag[0];
    }

    /**
     * Builds the argument array: -i and the input, the video and audio parts split into tokens,
     * then a fixed mp4 container and the output path. For example, " -c:v copy " and " -c:a copy "
     * give -i in -c:v copy -c:a copy -f mp4 out.
     */
    private String[] buildCommand(String inFile, String pCv, String pCa, String outFile) {
        List<String> args = new ArrayList<>();
        args.add("-i");
        args.add(inFile);
        if (pCv != null) {
            // parseArguments splits on spaces but keeps quoted text as one argument, so the quoted
            // crop-and-scale filter stays whole.
            Collections.addAll(args, FFmpeg.parseArguments(pCv));
        }
        if (pCa != null) {
            Collections.addAll(args, FFmpeg.parseArguments(pCa));
        }
        // The container is always mp4, even though exportJson names the output with the input's
        // extension.
        args.add("-f");
        args.add("mp4");
        args.add(outFile);
        return args.toArray(new String[0]);
    }

    /**
     * Returns the target size in the source's orientation: for a 90 or 270 degree rotation, width
     * and height are swapped, then each is rounded up to even. For example, rotation 90 with
     * 1080x1921 gives 1921x1080, then 1922x1080.
     */
    private Size getRotatedSize(int rotation, int w, int h) {
        int t;

        if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            t = w;
            w = h;
            h = t;
        }

        if(w % 2 != 0) w++; // 图像宽度与高度必须为偶数, 宽
        if(h % 2 != 0) h++; // 图像宽度与高度必须为偶数, 高

        return new Size(w, h);
    }

    /**
     * With the crop flag on, the computed size is clamped again by fitSize and rounded to even,
     * and isFit marks that the crop-and-scale command applies; otherwise it falls back to the
     * plain rules with isFit false.
     */
    private boolean[] resolveCropSize(MovieContentModel model, String inFile,
                                      Size2 min, Size2 max, int width, int height, Size2 out) {
        boolean isChange, isFit;

        if (model.getCropAreaFlag()) {
            // 开启剪切
            isChange = computeChangeSize(model,inFile,min,max,width,height,out);
            isFit = false;

            if(isChange) {
                // 剪切尺寸
                Size2 cs = new Size2(out.getWidth(), out.getHeight());
                Size2 ts = new Size2();
                // fitSize clamps each side on its own, so the aspect ratio is not kept when a side
                // is clamped.
                fitSize(cs, min, max, ts);
                int w = ts.getWidth();
                int h = ts.getHeight();

                if (w % 2 != 0) w++; // 图像宽度与高度必须为偶数, 宽
                if (h % 2 != 0) h++; // 图像宽度与高度必须为偶数, 高

                out.setWidth(w);
                out.setHeight(h);
                isFit = true;
            }
        } else {
            // 不开启剪切
            isChange = computeNormalSize(model, inFile, min, max, width, height, out);
            isFit = false;
        }

        return new boolean[]{isChange, isFit};
    }

    /**
     * Size rules for the crop path, based on the target width and height: type 0 is automatic, 1
     * uses a scale factor, 2 a fixed size, and any other type resizes only when the target lies
     * outside the range. Writes out and returns true only when a new size is chosen; with resizing
     * disabled it returns false and leaves out untouched.
     */
    private boolean computeChangeSize(MovieContentModel model, String inFile, Size2 min, Size2 max,
                                      int width, int height, Size2 out) {
        boolean isChange = false;
        File inf;
        boolean needChangeSize;
        int w = 0, h = 0;

        int org_w, org_h;
        int flag = 0;

        if(model.getChangeSize()) {
            // 开启尺寸调整
            if (model.getChangeSizeType() == 0) {
                // 自动调整
                inf = new File(inFile);
                // Files above maxFileSize are never resized automatically.
                if (inf.length() > maxFileSize) {
                    // 超过最大转换尺寸，不处理
                    return false;
                }

                needChangeSize = false;
                org_w = model.getWidth();
                org_h = model.getHeight();

                // 原始尺寸
                if (model.getRotate() == Surface.ROTATION_90 || model.getRotate() == Surface.ROTATION_270) {
                    // For a 90 or 270 degree rotation, the source's width and height are swapped
                    // before they are compared with the target.
                    org_w = model.getHeight();
                    org_h = model.getWidth();
                }

                // A source smaller than the target on either side forces a resize. Otherwise it
                // resizes when the unrotated source lies outside the supported range or exceeds
                // the target by more than 20 percent on a side; for example, a 1280x720 target
                // allows up to 1536x864.
                if(org_w < width || org_h < height) {
                    // 需要调整
                    needChangeSize = true;
                } else {
                    // 判断原始尺寸是否需要调整(支持尺寸, 宽或高超过1.2倍)
                    Size2 ss = new Size2();
                    if (fitSize(new Size2(model.getWidth(), model.getHeight()), min, max, ss) == false ||
                            model.getWidth() > width * 1.2F || model.getHeight() > height * 1.2F) {
                        needChangeSize = true;
                    }
                }

                if(needChangeSize) {
                    int w1, h1;
                    Size2 ss = new Size2();
                    // The new size is the target itself, clamped into the range and rounded up to
                    // even; for example, 1366x767 within 64..1920 becomes 1366x768.
                    fitSize(new Size2(width, height), min, max, ss);
                    w1 = ss.getWidth();
                    h1 = ss.getHeight();

                    if (w1 % 2 != 0) w1++; // 图像宽度与高度必须为偶数
                    if (h1 % 2 != 0) h1++;

                    w = w1;
                    h = h1;

                    isChange = true;
                    flag = 1;
                }

            } else if (model.getChangeSizeType() == 1) {
                // 按比例
                int w1, h1;
                // The scale factor applies to the target size, not the source; for example,
                // 1280x720 at 0.5 gives 640x360. The cast truncates, and the result is then
                // clamped and made even.
                w1 = (int) (width * model.getChangeSizeScale());
                h1 = (int) (height * model.getChangeSizeScale());
                Size2 ss = new Size2();
                fitSize(new Size2(w1, h1), min, max, ss);
                w1 = ss.getWidth();
                h1 = ss.getHeight();

                if (w1 % 2 != 0) w1++; // 图像宽度与高度必须为偶数
                if (h1 % 2 != 0) h1++;

                w = w1;
                h = h1;

                isChange = true;
                flag = 2;

            } else if(model.getChangeSizeType() == 2) {
                // 自定义尺寸
                Size2 ss;
                int w1, h1;

                // The fixed size is clamped into the range and made even; this mode always reports
                // a change, even if the result equals the source size.
                w1 = model.getChangeSizeFixedWidth();
                h1 = model.getChangeSizeFixedHeight();
                ss = new Size2();
                fitSize(new Size2(w1, h1), min, max, ss);
                w1 = ss.getWidth();
                h1 = ss.getHeight();

                if (w1 % 2 != 0) w1++; // 图像宽度与高度必须为偶数
                if (h1 % 2 != 0) h1++;

                w = w1;
                h = h1;

                isChange = true;
                flag = 3;
            } else {
                // 其他类型: 目标尺寸超出支持范围时调整
                inf = new File(inFile);
                // Fallback type: resizes only when the target itself lies outside the range, using
                // the clamped target size; files over maxFileSize are left alone.
                if (inf.length() <= maxFileSize) {
                    Size2 ss = new Size2();
                    if (fitSize(new Size2(width, height), min, max, ss) == false) {
                        int w1, h1;
                        w1 = ss.getWidth();
                        h1 = ss.getHeight();

                        if (w1 % 2 != 0) w1++; // 图像宽度与高度必须为偶数
                        if (h1 % 2 != 0) h1++;

                        w = w1;
                        h = h1;

                        isChange = true;
                        flag = 4;
                    }
                }
            }
        }

        // Every branch that sets isChange also sets flag, so out is written whenever true is
        // returned.
        if(isChange && flag > 0) {
            out.setWidth(w);
            out.setHeight(h);
        }

        return isChange;
    }

    /**
     * Same modes as computeChangeSize, except that type 1 scales the source size, the fallback
     * tests the source size, and type 0 targets the display size rotated into the source's
     * orientation.
     */
    private boolean computeNormalSize(MovieContentModel model, String inFile, Size2 min, Size2 max,
                                      int width, int height, Size2 out) {
        boolean isChange = false, needChangeSize;

        File inf;
        int w = 0, h = 0;
        Size size;

        int org_w, org_h;
        int flag = 0;

        if(model.getChangeSize()) {
            // 开启尺寸调整
            if (model.getChangeSizeType() == 0) {
                // 自动调整
                inf = new File(inFile);
                if (inf.length() <= maxFileSize) {
                    needChangeSize = false;

                    // 原始尺寸的宽高
                    org_w = model.getWidth();
                    org_h = model.getHeight();

                    // 原始尺寸
                    if (model.getRotate() == Surface.ROTATION_90 || model.getRotate() == Surface.ROTATION_270) {
                        org_w = model.getHeight();
                        org_h = model.getWidth();
                    }

                    if (org_w < width || org_h < height) {
                        // 需要调整
                        needChangeSize = true;
                    } else {
                        // 判断原始尺寸是否需要调整(支持尺寸, 宽或高超过1.2倍)
                        Size2 ss = new Size2();
                        if (fitSize(new Size2(model.getWidth(), model.getHeight()), min, max, ss) == false) {
                            needChangeSize = true;
                        } else if (model.getWidth() > width * 1.2F || model.getHeight() > height * 1.2F) {
                            needChangeSize = true;
                        }
                    }

                    if (needChangeSize) {
                        int w1, h1;

                        // The target is rotated into the source's orientation and made even before
                        // clamping; for example, for a 90 degree source a 1920x1080 target becomes
                        // 1080x1920.
                        size = getRotatedSize(model.getRotate(), width, height);
                        w1 = size.getWidth();
                        h1 = size.getHeight();

                        Size2 ss = new Size2();
                        fitSize(new Size2(w1, h1), min, max, ss);
                        w1 = ss.getWidth();
                        h1 = ss.getHeight();

                        if (w1 % 2 != 0) w1++; // 图像宽度与高度必须为偶数
                        if (h1 % 2 != 0) h1++;

                        w = w1;
                        h = h1;

                        isChange = true;
                        flag = 1;
                    }
                } else {
                    // 超过最大转换尺寸，不处理
                    return false;
                }
            } else if (model.getChangeSizeType() == 1) {
                // 按比例
                int w1, h1;
                // Scales the source's own size; for example, 1920x1080 at 0.5 gives 960x540, which
                // is then clamped and made even.
                w1 = (int) (model.getWidth() * model.getChangeSizeScale());
                h1 = (int) (model.getHeight() * model.getChangeSizeScale());
                Size2 ss = new Size2();
                fitSize(new Size2(w1, h1), min, max, ss);
                w1 = ss.getWidth();
                h1 = ss.getHeight();

                if (w1 % 2 != 0) w1++; // 图像宽度与高度必须为偶数
                if (h1 % 2 != 0) h1++;

                w = w1;
                h = h1;

                isChange = true;
                flag = 2;
            } else if(model.getChangeSizeType() == 2) {
                // 自定义尺寸
                Size2 ss;
                int w1, h1;

                w1 = model.getChangeSizeFixedWidth();
                h1 = model.getChangeSizeFixedHeight();
                ss = new Size2();
                fitSize(new Size2(w1, h1), min, max, ss);
                w1 = ss.getWidth();
                h1 = ss.getHeight();

                if (w1 % 2 != 0) w1++; // 图像宽度与高度必须为偶数
                if (h1 % 2 != 0) h1++;

                w = w1;
                h = h1;

                isChange = true;
                flag = 3;
            } else {
                // 其他类型: 原始尺寸超出支持范围时调整
                inf = new File(inFile);
                if (inf.length() <= maxFileSize) {
                    Size2 ss = new Size2();
                    // Resizes only when the source lies outside the supported range; for example,
                    // 3840x2160 with a max of 1920 is clamped to 1920x1920.
                    if (fitSize(new Size2(model.getWidth(), model.getHeight()), min, max, ss) == false) {
                        int w1, h1;
                        w1 = ss.getWidth();
                        h1 = ss.getHeight();

                        if (w1 % 2 != 0) w1++; // 图像宽度与高度必须为偶数
                        if (h1 % 2 != 0) h1++;

                        w = w1;
                        h = h1;

                        isChange = true;
                        flag = 4;
                    }
                }
            }
        }

        if(isChange && flag > 0) {
            out.setWidth(w);
            out.setHeight(h);
        }

        return isChange;
    }

    /**
     * Copies ss into out, then raises any side below min's smaller side and lowers any side above
     * max's larger side, each side on its own. Returns true only when no side had to change; for
     * example, 2560x1440 with 64x64 and 1920x1920 gives 1920x1440 and false.
     */
    private boolean fitSize(Size2 ss, Size2 min, Size2 max, Size2 out) {
        boolean fit = true;
        int smin, smax, tmax, tmin;

        smin = Math.min(ss.getWidth(), ss.getHeight());
        smax = Math.max(ss.getWidth(), ss.getHeight());

        // Only the smaller min dimension and the larger max dimension count, so the range is
        // treated as square whatever the orientation.
        tmin = Math.min(min.getWidth(), min.getHeight());
        tmax = Math.max(max.getWidth(), max.getHeight());

        out.setWidth(ss.getWidth());
        out.setHeight(ss.getHeight());

        if(smin < tmin) {
            fit = false;
            if(ss.getWidth() < tmin) out.setWidth(tmin);
            if(ss.getHeight() < tmin) out.setHeight(tmin);
        }

        if(smax > tmax) {
            fit = false;
            if(ss.getWidth() > tmax) out.setWidth(tmax);
            if(ss.getHeight() > tmax) out.setHeight(tmax);
        }

        return fit;
    }

    /**
     * Processes the JSON items in order. Existing type 1 files are only recorded in fkt by file
     * name. Existing type 2 files are copied or converted into dir under a generated name, or
     * listed in unKnow for later copying when too large to convert. Missing files are dropped from
     * the list. Returns whether any type 2 file was handled or any item dropped, in which case
     * getJson returns the rewritten list; exceptions in the loop other than cancellation become
     * ConvertException.
     */
    public boolean exportJson(String json,
                              String areaCode, String defName, String dir, HashMap fkt,
                              boolean isConv, HashMap unKnow,
                              int wi, int hi, Context context, CardInfo cardInfo)
            throws CommuCancelException, ConvertException {
        Gson gson;
        List<MovieContentModel> outList = null;
        boolean isExport;
        int idx;

        isExport = false;
        gson = new Gson();
        this.json = json;
        boolean fileExist = true;

        // Loaded once per call and read by the conversion methods through the fields.
        maxFileSize = Integer.parseInt(FileHelper.getVideoConvMax(context));
        timeoutMs = Integer.parseInt(FileHelper.getVideoTimeout(context));

        idx = 0;
        try {
            List<MovieContentModel> models =
                    gson.fromJson(json, new TypeToken<List<MovieContentModel>>(){}.getType());

            if(models != null && models.size() > 0) {
                // outList holds the same model objects, so name and crop changes made during the
                // loop appear in the serialized result; removals go to the copy so that iteration
                // over models is not disturbed.
                outList = new ArrayList<>(models);
                for (MovieContentModel model : models) {
                    checkCancel();

                    String inFile = model.getPath();

                    switch (model.getType()) {
                        case 1:
                            fileExist = FileHelper.pathExists(inFile);
                            if(fileExist) {
                                File inf = new File(inFile);
                                String filename = inf.getName();
                                // Only the first path seen for a given file name is kept in fkt.
                                if (!fkt.containsKey(filename)) {
                                    fkt.put(filename, inFile);
                                }
                                // idx counts kept items of both type 1 and type 2, so outputs are
                                // numbered by position among existing files; continue skips
                                // setting isExport.
                                idx++;
                                // 已存在的文件只记录, 不标记为导出
                                continue;
                            } else {
                                // 查找的文件不存在
                                outList.remove(model);
                            }
                            break;

                        case 2:
                            fileExist = FileHelper.pathExists(inFile);
                            if(fileExist) {
                                String ext = FileHelper.getFileExtension(inFile);
                                // For example, areaCode 01, defName A, idx 1 and input clip.avi
                                // give U01A_1.avi.
                                String outFile =
                                        "U" + areaCode + defName + "_" + idx + "." + ext;

                                // 输出文件路径
                                String path = dir + File.separator + outFile;

                                if (isConv) {
                                    // 转换文件
                                    File inf = new File(inFile);
                                    // Conversion is tried only for files strictly smaller than
                                    // maxFileSize; larger ones go into unKnow, keyed by output
                                    // name, instead of being copied now.
                                    if(inf.length() < maxFileSize) {
                                        // 文件大小小于设定的最大文件大小才处理
                                        int rst = convertMovie(model, inFile, path, wi, hi, context, cardInfo);
                                        // Any result other than 1, including -1 when no change was
                                        // needed, replaces whatever FFmpeg left with a plain copy
                                        // of the input.
                                        if(rst != 1) {
                                            // 转换未成功，拷贝文件
                                            File outf = new File(path);
                                            if (outf.exists()) {
                                                outf.delete();
                                            }

                                            File sf = new File(inFile);
                                            FileUtils.copyFile(sf, outf);

                                        }
                                    } else {
                                        // 不转换，记录待拷贝的文件
                                        unKnow.put(outFile, inFile);
                                    }
                                } else {
                                    // 不转换，拷贝文件
                                    File sf = new File(inFile);
                                    File outf = new File(path);
                                    FileUtils.copyFile(sf, outf);
                                }

                                // The model now refers to the exported file name, which is what
                                // the rewritten JSON carries.
                                model.setName(outFile);
                                idx++;
                            } else {
                                // 查找的文件不存在
                                outList.remove(model);
                            }
                            break;

                        default:
                            continue;
                    }

                    // Reached for handled type 2 items and for any dropped missing file, but not
                    // for kept type 1 items or unknown types.
                    isExport = true;
                }

                // When nothing was exported, this.json keeps the input string unchanged.
                if (outList != null && isExport) {
                    this.json = gson.toJson(outList, new TypeToken<List<MovieContentModel>>() {
                    }.getType());
                }
            }
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC MovieContentModelData.ExportJson cancel");
            // Cancellation is rethrown as is, so callers can tell it apart from a conversion
            // failure.
            throw e;
        } catch (Exception e) {
            // Any other error, such as a JSON parse or copy failure, is reported as
            // ConvertException without the cause.
            throw new ConvertException();
        }

        return isExport;
    }

    /**
     * Returns the input JSON, or the rewritten list after an export; empty before exportJson runs.
     */
    public String getJson() {
        return json;
    }
}
