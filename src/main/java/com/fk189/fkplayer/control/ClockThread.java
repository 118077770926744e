/*
 * Generates one clock's frame set on a background thread: run calls generateFrame, which takes the
 * frame size from the clock's scale, draws and composes the date and lunar sections through
 * superclass steps, and lays out their vertical positions. The clock's display mode is a bit mask:
 * bit 2 renders the entered text and the dials, bit 8 runs text effects, and bit 1 saves re-create
 * flags and the clock row in one database transaction. The shared stopped flag is checked between
 * steps so a stop request ends the run early. However the run ends, the finally block closes the
 * database and sets stopped and finished.
 */
package com.fk189.fkplayer.control;

import app.anim.EffectFrameWriter;
import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.FileHelper;

import com.fk189.fkplayer.model.ContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClockThread extends DateThread {

    /**
     * Stays null until renderDials handles its first type 0 or type 1 dial. It is then built with
     * the frame size current at that moment and reused for every later dial in this thread.
     */
    private EffectFrameWriter textRenderer = null;

    /**
     * Holds the same object that is passed to the superclass, kept as a Clock so clock-specific
     * calls are reachable.
     */
    private Clock clock;

    public ClockThread(Clock clock) {
        super(clock);
        this.clock = clock;
    }

    /**
     * Returns false without rendering once stopped is set. Otherwise it forwards the dial model,
     * the clock's second model, the file prefix and the clock's ready flag to
     * writeClockFramesForName and returns that call's result.
     */
    private boolean applyTextEffect(ContentModel model, String fileNamePrefix) {
        if (stopped)
            return false;

        return textRenderer.writeClockFramesForName(clock.context, model, clock.getModel2(),
                fileNamePrefix, clock.isReady());
    }

    private void generateFrame() {
        // Stays null unless the save bit is set. The finally block uses this null check to decide
        // whether a transaction must be ended and the database closed.
        DatabaseManager databaseManager = null;
        // generated text effect frames are kept only after a complete run
        boolean completed = false;

        try {
            // update frame dimension
            frameHeight = clock.scaleHeight(1);
            frameWidth = clock.scaleWidth(1);

            // draw the date section field
            drawDateSection();
            // An early return here still runs the finally block, so finished is set and any
            // partial text-effect output is deleted.
            if (stopped)
                return;

            // draw the lunar section field
            drawLunarSection();
            if (stopped)
                return;

            // combine the model text and draw
            if ((clock.getDisplayMode() & 2) == 2) {

                if ((clock.getDateModel().getTextSelect())) {
                    // Slot 14 is cleared whenever text is selected, so a blank text value leaves
                    // no stale text frame behind.
                    deleteFrame("bitmap", 14);
                    // 如果输入了内容则写入
                    if (!clock.getDateModel().getTextValue().trim().isEmpty()) {
                        drawTextValue();
                    }
                }

                // Slots 15 to 18 are cleared before renderDials regenerates dial output. Type 2
                // dials write to slot 18.
                deleteFrame("bitmap", 15);
                deleteFrame("bitmap", 16);
                deleteFrame("bitmap", 17);
                deleteFrame("bitmap", 18);

                renderDials();

            }
            // combine date and lunar bitmaps
            composeDateBitmaps();
            composeLunarBitmaps();
            if (stopped)
                return;

            // calculate the space for the date field
            measureDateSpace();

            // calculate the space for the lunar field
            measureLunarSpace();

            // layout the date fields and lunar field
            layoutDateFields();
            if (stopped)
                return;


            // Text effects run only when bit 8 is set. If the run then fails to complete, the
            // finally block removes the texteffect folder.
            if ((clock.getDisplayMode() & 8) == 8) {
                processTextEffects();
            }
            if (stopped)
                return;

            // save data
            if ((clock.getDisplayMode() & 1) == 1) {

                // All rows below are written inside one transaction. A stop or an exception before
                // setTransactionSuccessful leaves the transaction unmarked when the finally block
                // ends it.
                databaseManager = DatabaseManager.getInstance();
                databaseManager.open(clock.getContext());
                databaseManager.beginTransaction();

                if (stopped)
                    return;

                DisplayDao displayDao = new DisplayDao(databaseManager.getDatabase());
                // Sets the re-create value "1" on the display row and then on two partition rows.
                // The two partition calls differ in the ID passed in fourth position and in the
                // trailing "0" or "1".
                displayDao.updateReCreate(new String[] { "1", clock.getModel2().getDisplayID() });

                PartitionDao partitionDao = new PartitionDao(databaseManager.getDatabase());
                partitionDao.updateReCreate(new String[] { "1", clock.getModel2().getDisplayID(), clock.getModel2().getProgramID(),
                        clock.getModel2().getProgramID(), "0" });

                partitionDao = new PartitionDao(databaseManager.getDatabase());
                partitionDao.updateReCreate(new String[] { "1", clock.getModel2().getDisplayID(), clock.getModel2().getProgramID(),
                        clock.getModel2().getPartitionID(), "1" });

                // 标志需要重新创建配置文件
                clock.getModel2().setReCreate(true);

                if (stopped)
                    return;

                // The clock's own rows are inserted within the same open transaction as the flag
                // updates.
                clock.insert(databaseManager.getDatabase());
                if (stopped)
                    return;

            }
            Logger.logInfo("----4 Clock.updatePartitionDb----");

            // This point is reached only when no step returned early and nothing threw. It is
            // therefore the only place where the transaction is marked successful and completed
            // becomes true.
            if (databaseManager != null) {
                databaseManager.setTransactionSuccessful();
            }
            completed = true;

        } catch (Exception e) {
            // Exceptions are logged and swallowed, so run returns normally. The finally block
            // still does its cleanup.
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----ClockThread:----" + e.getStackTrace());
        } finally {
            if (databaseManager != null) {
                databaseManager.endTransaction();
                databaseManager.close();
            }

            // Partial text-effect frames are deleted only when the run did not complete and bit 8
            // was set.
            if (!completed && (clock.getDisplayMode() & 8) == 8) {
                FileHelper.deleteRecursively(new File(clock.getBitmapDir("texteffect")));
            }

            // These flags are set on every exit path, so callers polling finished see true even
            // after a failure or a stop.
            stopped = true;
            finished = true;
        }
    }

    /**
     * Same as applyTextEffect, but calls writeClockFrames. Returns false without rendering once
     * stopped is set.
     */
    private boolean drawTextModel(ContentModel dialModeModel, String fileNamePrefix) {
        if (stopped)
            return false;

        return textRenderer.writeClockFrames(clock.context,dialModeModel,clock.getModel2(), fileNamePrefix, clock.isReady());
    }

    /**
     * The whole job runs once per thread start and does not loop.
     */
    @Override
    public void run() {
        generateFrame();
    }

    /**
     * Resets every date and lunar X and Y to 0, then sets Y values in one of four branches chosen
     * by the two single-select flags. A section with its single-select flag set puts all its
     * fields on one line sharing a Y. Otherwise each selected sub-field gets its own line. Lines
     * are stacked lineHeight plus lineSpace apart, and X values stay 0 here.
     */
    private void layoutDateFields() {

        clock.getDateModel().setDateDateX(0);
        clock.getDateModel().setDateWeekX(0);
        clock.getDateModel().setDateTimeX(0);
        clock.getDateModel().setDateDateY(0);
        clock.getDateModel().setDateWeekY(0);
        clock.getDateModel().setDateTimeY(0);
        clock.getDateModel().setNongliYearX(0);
        clock.getDateModel().setNongliYearY(0);
        clock.getDateModel().setNongliDateX(0);
        clock.getDateModel().setNongliDateY(0);
        clock.getDateModel().setNongliJieQiX(0);
        clock.getDateModel().setNongliJieQiY(0);
        clock.getDateModel().setNongliHolidayX(0);
        clock.getDateModel().setNongliHolidayY(0);

        // Centering runs at most once per activation, because the flag is cleared right after.
        if (clock.isActive()) {
            clock.centerText();
            clock.setActive(false);
        }

        // layout the date fields and lunar field
        if ((clock.getDateModel().getDateSingleSelect()) && (clock.getDateModel().getNongliSingleSelect())) {

            int totalLine = 0;
            int totalHeight = 0;

            if (clock.getDateModel().getDateSelect()) {
                totalLine++;
                totalHeight += lineHeight;
            }
            if (clock.getDateModel().getNongliSelect()) {
                totalLine++;
                totalHeight += lineHeight;
            }

            // Gaps come between lines only. Two lines with lineHeight 16 and lineSpace 2 give
            // 16+16+2 = 34. With no selected line, the result is minus lineSpace.
            totalHeight = totalHeight + (totalLine - 1) * clock.getDateModel().getLineSpace();

            // start y value
            int startY = frameHeight / 2;
            // The block starts from mid-height and is shifted by half the difference between the
            // half-height and the block height, using int division that truncates toward zero. For
            // frameHeight 64 and totalHeight 20, startY = 32 + (32-20)/2 = 38. For totalHeight 34,
            // startY = 32 + (32-34)/2 = 31.
            if (frameHeight > totalHeight) {
                startY += (int) Math.floor((frameHeight / 2 - totalHeight) / 2);
            }

            if (clock.getDateModel().getDateSelect()) {
                clock.getDateModel().setDateDateY(startY);
                clock.getDateModel().setDateWeekY(startY);
                clock.getDateModel().setDateTimeY(startY);
                // The date line advances startY so the lunar line lands below it.
                startY = startY + lineHeight + clock.getDateModel().getLineSpace();
            }

            if (clock.getDateModel().getNongliSelect()) {
                clock.getDateModel().setNongliYearY(startY);
                clock.getDateModel().setNongliDateY(startY);
                clock.getDateModel().setNongliJieQiY(startY);
                clock.getDateModel().setNongliHolidayY(startY);
            }

        } else if ((!clock.getDateModel().getDateSingleSelect()) && (clock.getDateModel().getNongliSingleSelect())) {

            // In this branch the date fields take separate lines and the lunar fields share one
            // line.
            int totalLine = 0;
            int totalHeight = 0;

            if (clock.getDateModel().getDateSelect()) {
                if (clock.getDateModel().getDateDateSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getDateWeekSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getDateTimeSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
            }
            if (clock.getDateModel().getNongliSelect()) {
                totalLine++;
                totalHeight += lineHeight;
            }

            totalHeight = totalHeight + (totalLine - 1) * clock.getDateModel().getLineSpace();

            // start y value
            int startY = frameHeight / 2;
            if (frameHeight > totalHeight) {
                startY += (int) Math.floor((frameHeight / 2 - totalHeight) / 2);
            }

            if (clock.getDateModel().getDateSelect()) {
                if (clock.getDateModel().getDateDateSelect()) {
                    clock.getDateModel().setDateDateY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getDateWeekSelect()) {
                    clock.getDateModel().setDateWeekY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getDateTimeSelect()) {
                    clock.getDateModel().setDateTimeY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
            }

            if (clock.getDateModel().getNongliSelect()) {
                clock.getDateModel().setNongliYearY(startY);
                clock.getDateModel().setNongliDateY(startY);
                clock.getDateModel().setNongliJieQiY(startY);
                clock.getDateModel().setNongliHolidayY(startY);
            }

        } else if ((clock.getDateModel().getDateSingleSelect()) && (!clock.getDateModel().getNongliSingleSelect())) {

            // In this branch the date fields share one line and each selected lunar field takes
            // its own line.
            int totalLine = 0;
            int totalHeight = 0;

            if (clock.getDateModel().getDateSelect()) {
                totalLine++;
                totalHeight += lineHeight;
            }
            if (clock.getDateModel().getNongliSelect()) {
                if (clock.getDateModel().getNongliYearSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getNongliDateSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getNongliJieQiSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getNongliHolidaySelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
            }

            totalHeight = totalHeight + (totalLine - 1) * clock.getDateModel().getLineSpace();

            // start y value
            int startY = frameHeight / 2;
            if (frameHeight > totalHeight) {
                startY += (int) Math.floor((frameHeight / 2 - totalHeight) / 2);
            }

            if (clock.getDateModel().getDateSelect()) {
                clock.getDateModel().setDateDateY(startY);
                clock.getDateModel().setDateWeekY(startY);
                clock.getDateModel().setDateTimeY(startY);
                startY = startY + lineHeight + clock.getDateModel().getLineSpace();
            }

            if (clock.getDateModel().getNongliSelect()) {
                if (clock.getDateModel().getNongliYearSelect()) {
                    clock.getDateModel().setNongliYearY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getNongliDateSelect()) {
                    clock.getDateModel().setNongliDateY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getNongliJieQiSelect()) {
                    clock.getDateModel().setNongliJieQiY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getNongliHolidaySelect()) {
                    // The holiday line is last, so startY is not advanced after it.
                    clock.getDateModel().setNongliHolidayY(startY);
                }
            }

        } else {

            // In this branch both sections give every selected sub-field its own line, in the
            // order date, week, time, year, lunar date, jieqi, holiday.
            int totalLine = 0;
            int totalHeight = 0;

            if (clock.getDateModel().getDateSelect()) {
                if (clock.getDateModel().getDateDateSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getDateWeekSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getDateTimeSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
            }
            if (clock.getDateModel().getNongliSelect()) {
                if (clock.getDateModel().getNongliYearSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getNongliDateSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getNongliJieQiSelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
                if (clock.getDateModel().getNongliHolidaySelect()) {
                    totalLine++;
                    totalHeight += lineHeight;
                }
            }

            totalHeight = totalHeight + (totalLine - 1) * clock.getDateModel().getLineSpace();

            // start y value
            int startY = frameHeight / 2;
            if (frameHeight > totalHeight) {
                startY += (int) Math.floor((frameHeight / 2 - totalHeight) / 2);
            }

            if (clock.getDateModel().getDateSelect()) {
                if (clock.getDateModel().getDateDateSelect()) {
                    clock.getDateModel().setDateDateY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getDateWeekSelect()) {
                    clock.getDateModel().setDateWeekY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getDateTimeSelect()) {
                    clock.getDateModel().setDateTimeY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
            }

            if (clock.getDateModel().getNongliSelect()) {
                if (clock.getDateModel().getNongliYearSelect()) {
                    clock.getDateModel().setNongliYearY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getNongliDateSelect()) {
                    clock.getDateModel().setNongliDateY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getNongliJieQiSelect()) {
                    clock.getDateModel().setNongliJieQiY(startY);
                    startY = startY + lineHeight + clock.getDateModel().getLineSpace();
                }
                if (clock.getDateModel().getNongliHolidaySelect()) {
                    clock.getDateModel().setNongliHolidayY(startY);
                }
            }
        }
    }


    /**
     * Reads the dial list from the JSON held in the clock's second model and renders each dial by
     * type. Type 0 goes through writeClockFramesForName, type 1 through writeClockFrames, and type
     * 2 through processModel into slot 18. Other types are skipped. The stop flag is checked
     * before each dial.
     */
    public void renderDials() {
        List<ContentModel> dialList = null;
        Gson gson = new Gson();


        // Gson returns null for a null or empty string. The check below covers that case as well
        // as an empty array.
        dialList = gson.fromJson(clock.getModel2().getDialName(), new TypeToken<List<ContentModel>>() {}.getType());


        if ((dialList == null) || (dialList.size() == 0)) {

            // Without any dial, a single type 0 dial using the bundled SLS1.png image is used.
            dialList = new ArrayList<ContentModel>();

            ContentModel dialModeModel = new ContentModel();
            dialModeModel.setType(0);
            dialModeModel.setName("SLS1.png");
            dialModeModel.setPath("uires/clock" + File.separator + "SLS1.png");
            dialModeModel.setCover("uires/clock" + File.separator + "SLS1.png");
            dialModeModel.setSelected(true);
            dialList.add(dialModeModel);

            // The default list is written back as JSON, so later reads of the dial name see it.
            clock.getModel2().setDialName(gson.toJson(dialList, new TypeToken<List<ContentModel>>() {}.getType()));


        }

        if (dialList.size() > 0) {

            for (ContentModel dialModeModel : dialList) {
                if (stopped)
                    return;

                switch (dialModeModel.getType()) {
                    case 0: {

                        // 生成图文件名前缀
                        String fileNamePrefix = clock.getModel2().getObjectID() + "_";

                        // Frame width and height were set at the start of generateFrame. That must
                        // happen before this point, because the writer keeps the size it was built
                        // with.
                        if (textRenderer == null) {
                            textRenderer = new EffectFrameWriter(frameWidth, frameHeight, clock.getModel().getGrayLevel(), clock.getBitmapDir(""));
                            textRenderer.setCancelled(stopped);
                        }

                        // 绘制图像指针以及内容
                        applyTextEffect(dialModeModel, fileNamePrefix);

                        // 在不需要使用时释放位图资源
                        clock.releaseBitmaps();
                        // Only the first rendered type 0 or type 1 dial receives the clock's
                        // original ready value. Every later one gets false.
                        clock.setReady(false);
                        break;
                    }
                    case 1: {

                        // 生成图文件名前缀
                        String fileNamePrefix = clock.getModel2().getObjectID() + "_";

                        if (textRenderer == null) {
                            textRenderer = new EffectFrameWriter(frameWidth, frameHeight, clock.getModel().getGrayLevel(), clock.getBitmapDir(""));
                            textRenderer.setCancelled(stopped);
                        }

                        // 绘制图像指针以及内容
                        drawTextModel(dialModeModel, fileNamePrefix);

                        // 在不需要使用时释放位图资源
                        clock.releaseBitmaps();
                        clock.setReady(false);
                        break;
                    }
                    case 2: {

                        // 生成图文件名前缀
                        String fileNamePrefix = clock.getModel2().getObjectID() + "_";

                        // Type 2 dials go through processModel with the bitmap folder, the file
                        // prefix and slot 18, and do not use the text renderer.
                        processModel(dialModeModel, clock.getBitmapDir(""), fileNamePrefix,18);
                        break;
                    }
                }
            }
        }
    }
}
