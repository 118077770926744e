/*
 * Exports a sensor object, used for object types 11 and 12. It deep-copies the sensor model, and
 * after the shared object export it copies the three fonts the sensor uses into the resource map.
 * Each font ID that could not be copied is switched to the fixed ID "100001". Cancel exceptions
 * are rethrown, and any other failure becomes a ConvertException.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.SensorRenderer;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.SensorModel;
import com.google.gson.Gson;

import java.util.HashMap;

import app.net.Logger;

public class SensorConverter extends ObjectData {
    private SensorRenderer sensor;

    public SensorConverter(SensorRenderer sensor, Context context)
    {
        super(sensor, context);
        this.sensor = sensor;
    }
    @Override
    public FkObjectModel createModel() {
        SensorModel model = null;
        try {
            Gson gson = new Gson();
            SensorModel source = sensor.getSensor();
            model = gson.fromJson(gson.toJson(source, SensorModel.class), SensorModel.class);
        } catch (Exception e) {}
        return model;
    }

    /**
     * 导出文件
     *
     * @param executePath     发送到每个分区目录
     * @return 成功返回true
     */
    @Override
    public boolean exportJson(final String sourcePath, final String executePath, HashMap resourceMap, boolean isResourceAllExport,
                              HashMap videoImageMap, CardInfo cardInfo)
            throws CommuCancelException, ConvertException {
        try {
            super.exportJson(sourcePath, executePath, resourceMap, isResourceAllExport, videoImageMap, cardInfo);

            // Font fallbacks are written to the model returned by getModel. Each of the text,
            // content and unit fonts is handled independently, so one missing font does not change
            // the other two IDs.
            SensorModel sensorModel = (SensorModel) getModel();

            if (!copyFont(sensor.getTextFont(), resourceMap))
                sensorModel.setTextFontID("100001");


            if (!copyFont(sensor.getContentFont(), resourceMap))
                sensorModel.setContentFontID("100001");


            if (!copyFont(sensor.getUnitFont(), resourceMap))
                sensorModel.setUnitFontID("100001");

        }  catch (CommuCancelException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC SensorData.ExportJson cancel");
            throw exp;
        } catch(Exception exp) {
            throw new ConvertException();
        }
        return true;
    }
}
