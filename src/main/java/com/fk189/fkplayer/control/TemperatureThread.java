/*
 * Background worker for a TemperatureChip that builds the bitmaps used to show a temperature
 * reading. Depending on display-mode bits, it renders the digit and sign glyphs and the unit
 * symbol, then optional label text, then lays the bitmaps out and may apply text effects. When bit
 * 1 is set, it also flags the display and partitions for re-creation and rewrites the record in a
 * transaction. Each stage checks the stopped flag, and text-effect output is deleted unless the
 * run completed.
 */
package com.fk189.fkplayer.control;

import java.io.File;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.FileHelper;

public class TemperatureThread extends TextBitmapThread
{
    private TemperatureChip owner;

    public TemperatureThread(TemperatureChip object) {
        super(object);

        owner = object;
    }

    private void process()
    {
        DatabaseManager openHelper = null;
        // 成功完成时保留特效图片
        boolean completed = false;

        try {
            // 在这里准备数据
            frameHeight = owner.scaleHeight(1);
            frameWidth = owner.scaleWidth(1);

            // 渲染内容
            if (!stopped) {
                // Glyphs are built when either bit 16 or bit 32 is set; for example, mode 34
                // contains bit 32 and so renders them.
                if ((owner.getDisplayMode() & 16) == 16 || (owner.getDisplayMode() & 32) == 32) {
                    // 预处理
                    initContentPaint();

                    // Frame slot 0 holds the character glyphs, slot 1 the unit and slot 2 the
                    // label text; each slot is deleted before it is rendered again.
                    deleteFrame("bitmap", 0);

                    // 编码字符
                    renderSpacedText("0123456789.+-%*");

                    if (stopped) {
                        return;
                    }

                    deleteFrame("bitmap", 1);

                    // 单位
                    if (owner.getTemperatureModel().getUnitType() == 0) //摄氏度
                    {
                        renderUnitText("℃");
                    } else //华氏度
                    {
                        renderUnitText("℉");
                    }
                }

                if (stopped) {
                    return;
                }

                // 文本
                if (((owner.getDisplayMode() & 2) == 2) && owner.getTemperatureModel().getTextSelect()) {
                    // 预处理
                    initTextPaint();

                    deleteFrame("bitmap", 2);

                    String textValue = owner.getTemperatureModel().getTextValue();
                    if (textValue.trim().isEmpty() == false) {
                        renderTextBitmap();
                    }
                }

                if (stopped) {
                    return;
                }

                // 渲染准备
                owner.updateSpaceWidth();

                if (stopped) {
                    return;
                }

                // 渲染
                if (owner.getTemperatureModel().getSingleSelect()) {
                    padBitmaps();
                } else {
                    alignBitmapsTop();
                }

                if (stopped) {
                    return;
                }

                layoutVertical();

                // 处理文字特效
                if ((owner.getDisplayMode() & 8) == 8) {
                    processTextEffects();
                }

                if (stopped) {
                    return;
                }

                // The database is touched only when bit 1 is set; otherwise openHelper stays null
                // and no transaction is opened.
                if ((owner.getDisplayMode() & 1) == 1) {
                    openHelper = DatabaseManager.getInstance();
                    openHelper.open(owner.getContext());

                    // 开始事务
                    openHelper.beginTransaction();

                    DisplayDao displayDao = new DisplayDao(openHelper.getDatabase());
                    displayDao.updateReCreate(new String[]{"1", owner.getTemperatureModel().getDisplayID()});

                    PartitionDao partitionDao = new PartitionDao(openHelper.getDatabase());
                    partitionDao.updateReCreate(new String[]{"1", owner.getTemperatureModel().getDisplayID(), owner.getTemperatureModel().getProgramID(), owner.getTemperatureModel().getProgramID(), "0"});
                    partitionDao.updateReCreate(new String[]{"1", owner.getTemperatureModel().getDisplayID(), owner.getTemperatureModel().getProgramID(), owner.getTemperatureModel().getPartitionID(), "1"});
                    owner.getTemperatureModel().setReCreate(true);

                    if (stopped) {
                        return;
                    }

                    Logger.logInfo("----TemperatureThread.updatePartitionDb - 改变温度生成的具体内容进入数据库:----");
                    owner.insert(openHelper.getDatabase());

                    if (stopped) {
                        return;
                    }
                }

                // The null check covers the case where bit 1 was clear and no transaction exists;
                // completed is still set, so the rendered effects are kept.
                if(openHelper!=null) {
                    openHelper.setTransactionSuccessful();
                }
                completed = true;
            }
        } catch (Exception ex) {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----TemperatureThread:----" + ex.getStackTrace());
        } finally {
            if (openHelper != null) {
                openHelper.endTransaction();
                openHelper.close();
            }

            // After a failed or stopped run, only the text-effect directory is removed; the slot
            // bitmaps stay in place.
            if (!completed && (owner.getDisplayMode() & 8) == 8) {
                FileHelper.deleteRecursively(new File(owner.getBitmapDir("texteffect")));
            }

            stopped = true;
            finished = true;
        }
    }

    @Override
    public void run()
    {
        process();
    }
}
