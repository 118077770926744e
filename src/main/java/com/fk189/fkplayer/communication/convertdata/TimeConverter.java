/*
 * Exports a countdown text object. Its model is a Gson deep copy of the time model, and after the
 * inherited object export its single font is copied into the resource map. When that copy fails,
 * the model's font ID falls back to "100001".
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.CountdownTextObject;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.TimeModel;
import com.google.gson.Gson;

import java.util.HashMap;

import app.net.Logger;

public class TimeConverter extends ObjectData {
    private CountdownTextObject time;

    public TimeConverter(CountdownTextObject time, Context context) {
        super(time, context);
        this.time = time;
    }

    @Override
    public FkObjectModel createModel() {
        TimeModel model = null;
        try {
            Gson gson = new Gson();
            TimeModel source = time.getTimeModel();
            model = gson.fromJson(gson.toJson(source, TimeModel.class), TimeModel.class);
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * 导出文件
     *
     * @param executePath 发送到每个分区目录
     * @return 成功返回true
     */
    @Override
    public boolean exportJson(final String sourcePath, final String executePath, HashMap resourceMap, boolean isResourceAllExport,
                              HashMap videoImageMap, CardInfo cardInfo)
            throws CommuCancelException, ConvertException {
        try {
            super.exportJson(sourcePath, executePath, resourceMap, isResourceAllExport, videoImageMap, cardInfo);
            TimeModel timeModel = (TimeModel) getModel();
            // On failure only the model's font ID changes; the export itself still returns true.
            if (!copyFont(time.getFont(), resourceMap)) {
                timeModel.setFontID("100001");
            }

        } catch (CommuCancelException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC SensorData.ExportJson cancel");
            throw exp;
        } catch (Exception exp) {
            throw new ConvertException();
        }
        return true;
    }

}
