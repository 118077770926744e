/*
 * Exports a clock control on top of the date export. The inherited chain builds the model copy,
 * the text effects and the date and text fonts. This class then exports the dial and each clock
 * hand as content lists under the object's folder. Each part's name field is overwritten with its
 * exported JSON only when that part's export succeeds. A cancel is logged and rethrown; every
 * other exception is replaced by a ConvertException.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Clock;
import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.google.gson.Gson;
import app.net.Logger;
import app.util.StringUtils;

import java.io.File;
import java.util.HashMap;

public class ClockData extends DateData {

    Clock clock;

    public ClockData(Clock clock, Context context) {
        super(clock, context);
        this.clock = clock;
    }

    @Override
    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            // Runs DateData's export, which runs ObjectData's export, which in turn calls this
            // class's createModel, so getModel below returns the ClockModel copy.
            super.exportJson(rootPath, tempPath, fileList, notConvert, map, cardInfo);

            ClockModel clockModel = (ClockModel) getModel();
            String objectContentPath = tempPath + File.separator + fkObject.getModel().getObjectID();

            // 表盘
            ContentModelData contentModelData = new ContentModelData();
            // The dial is exported unconditionally, even when its name is empty, unlike the three
            // hands below.
            if (contentModelData.exportModelList(
                    clockModel.getDialName(), "",
                    clockModel.getObjectID(), objectContentPath,
                    fileList, notConvert, map, cardInfo)) {
                clockModel.setDialName(contentModelData.getJson());
            }
            // 时针
            if (!StringUtils.isNullOrEmpty(clockModel.getHourPointerName())) {
                ContentModelData hourPointerData = new ContentModelData();
                if (hourPointerData.exportModelList(
                        clockModel.getHourPointerName(), "",
                        clockModel.getObjectID(), objectContentPath,
                        fileList, notConvert, map, cardInfo)) {
                    clockModel.setHourPointerName(hourPointerData.getJson());
                }
            }
            // 分针
            if (!StringUtils.isNullOrEmpty(clockModel.getMinutePointerName())) {
                ContentModelData minutePointerData = new ContentModelData();
                if (minutePointerData.exportModelList(
                        clockModel.getMinutePointerName(), "",
                        clockModel.getObjectID(), objectContentPath,
                        fileList, notConvert, map, cardInfo)) {
                    clockModel.setMinutePointerName(minutePointerData.getJson());
                }
            }
            // 秒针
            if (!StringUtils.isNullOrEmpty(clockModel.getSecondPointerName())) {
                ContentModelData secondPointerData = new ContentModelData();
                if (secondPointerData.exportModelList(
                        clockModel.getSecondPointerName(), "",
                        clockModel.getObjectID(), objectContentPath,
                        fileList, notConvert, map, cardInfo)) {
                    clockModel.setSecondPointerName(secondPointerData.getJson());
                }
            }
            return true;
        }
        catch (CommuCancelException e) {
            // This handler sits before the generic Exception handler so that a user cancel is not
            // turned into a conversion error.
            Logger.logInfo("CCCCCCCCCCCCCC ClockData.ExportJson cancel");
            throw e;
        }
        catch (Exception e) {
            throw new ConvertException();
        }
    }

    @Override
    public FkObjectModel createModel() {
        FkObjectModel result = null;
        try {
            Gson gson = new Gson();
            // Round-trips the control's model through Gson to get an independent ClockModel; an
            // exception yields null.
            String jsonString = gson.toJson(clock.getModel2(), ClockModel.class);
            result = gson.fromJson(jsonString, ClockModel.class);
        }
        catch (Exception e) {}

        return result;
    }
}
