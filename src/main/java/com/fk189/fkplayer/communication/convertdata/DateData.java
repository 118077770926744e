/*
 * Exports a date control. The base export builds the model copy and the text effects. The date
 * font and the text font are then registered for transfer, and any font that can't be copied is
 * replaced in the model by ID 100001, one of the IDs that isSystemFont accepts. ClockData builds
 * on this class.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.DateObject;
import com.fk189.fkplayer.model.DateModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.google.gson.Gson;
import app.net.Logger;

import java.util.HashMap;

public class DateData extends ObjectData {

    DateObject dateControl;

    public DateData(DateObject dateControl, Context context) {
        super(dateControl, context);

        this.dateControl = dateControl;
    }

    @Override
    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            super.exportJson(rootPath, tempPath, fileList, notConvert, map, cardInfo);

            DateModel dateModel = (DateModel) getModel();

            // 导出字体
            if (!copyFont(dateControl.getDateFont(), fileList)) {
                dateModel.setDateFontID("100001");
            }
            if (!copyFont(dateControl.getTextFont(), fileList)) {
                dateModel.setTextFontID("100001");
            }
            return true;
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC DateData.ExportJson cancel");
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
            // Builds a fresh DateModel through Gson, detached from the control.
            String jsonString = gson.toJson(dateControl.getDateModel(), DateModel.class);
            result = gson.fromJson(jsonString, DateModel.class);
        }
        catch (Exception e) {}

        return result;
    }
}
