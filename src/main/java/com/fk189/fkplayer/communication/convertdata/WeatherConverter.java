/*
 * Exports a weather object. Its model is a Gson deep copy of the weather model, and after the
 * inherited effect export each of the seven fonts it shows is copied into the resource map. Any
 * font that cannot be copied has its ID in the model set to "100001". This is done one field at a
 * time, so the other fonts keep their own IDs.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.WeatherControl;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.WeatherModel;
import com.google.gson.Gson;

import java.util.HashMap;

import app.net.Logger;

public class WeatherConverter extends EffectData {
    private WeatherControl weather;

    public WeatherConverter(WeatherControl weather, Context context)
    {
        super(weather, context);
        this.weather = weather;
    }

    @Override
    public FkObjectModel createModel() {
        WeatherModel model = null;
        try {
            Gson gson = new Gson();
            WeatherModel source = weather.getWeather();
            model = gson.fromJson(gson.toJson(source, WeatherModel.class), WeatherModel.class);
        } catch (Exception e) {}
        return model;
    }

    /** 导出文件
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
            // Reads the inherited model field directly, after the base export has run.
            WeatherModel weatherModel = (WeatherModel) this.model;

            if(!copyFont(weather.getAddressFont(), resourceMap))
                weatherModel.setAddressFontID("100001"); //缺少字体时使用默认字体

            if(!copyFont(weather.getWeatherFont(), resourceMap))
                weatherModel.setWeatherFontID("100001");

            if(!copyFont(weather.getDateFont(), resourceMap))
                weatherModel.setDateFontID("100001");

            if(!copyFont(weather.getTemperatureFont(), resourceMap))
                weatherModel.setTemperatureFontID("100001");

            if(!copyFont(weather.getWindDirectionFont(), resourceMap))
                weatherModel.setWindDirectionFontID("100001");

            if(!copyFont(weather.getAirQualityFont(), resourceMap))
                weatherModel.setAirQualityFontID("100001");

            if(!copyFont(weather.getInformationFont(), resourceMap))
                weatherModel.setInformationFontID("100001");

        }  catch (CommuCancelException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC SensorData.ExportJson cancel");
            throw exp;
        } catch(Exception exp) {
            throw new ConvertException();
        }
        return true;
    }
}
