/*
 * Renders a temperature chip whose text is rebuilt before each draw. A fixed base reading of 25
 * degrees Celsius or 77 degrees Fahrenheit is shifted by the model's error offset, formatted with
 * the configured digit counts, and then drawn by SensorRenderer. Persistence runs the parent's
 * insert, update or delete first, then a TemperatureDao call on the same database, and succeeds
 * only when both steps succeed. start() creates a TemperatureThread and stop() flags it and can
 * join it; isFinished and isStopped report true until a thread exists.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.database.TemperatureDao;
import com.fk189.fkplayer.model.TemperatureModel;

import java.text.DecimalFormat;

public class TemperatureChip extends SensorRenderer {
    private TemperatureModel temperatureModel;
    private TemperatureThread thread = null;

    public TemperatureChip(Context context, TemperatureModel temperatureModel) {
        super(context, temperatureModel);

        this.temperatureModel = temperatureModel;
    }

    /**
     * Writes the formatted reading into the model's draw content. errorValue counts tenths of a
     * degree: with errorValue 15 and errorType 0, Celsius gives 25 + 1.5 = 26.5 and Fahrenheit
     * gives 77 + 15 * 2 / 10 = 80.0. Any errorType other than 0 subtracts the offset instead.
     */
    private void updateDisplayText() {
        float temp = 0;
        if (temperatureModel.getUnitType() == 0) // 摄氏度
        {
            if (temperatureModel.getErrorType() == 0) // 正数
                temp = 25.0f + (float)temperatureModel.getErrorValue() / 10;
            else
                temp = 25.0f - (float)temperatureModel.getErrorValue() / 10;
        }
        else  // 华氏度
        {
            if (temperatureModel.getErrorType() == 0) // 正数
                temp = 77.0f + (float)temperatureModel.getErrorValue() * 2 / 10;
            else
                temp = 77.0f - (float)temperatureModel.getErrorValue() * 2 / 10;
        }

        // Builds the DecimalFormat pattern from one zero per integer digit and one per decimal
        // digit. integerLength 2 and decimalLength 1 give "00.0", which formats 26.5 as "26.5" and
        // 8 as "08.0".
        String intValue = "";
        for (int i = 0; i < temperatureModel.getIntegerLength(); i++)
            intValue += "0";
        if (intValue == "") intValue = "00";

        String floatValue = "";
        for (int i = 0; i < temperatureModel.getDecimalLength(); i++)
            floatValue += "0";

        String formatStr = "";
        // Without decimal digits the pattern has no point, so the reading is rounded to a whole
        // number.
        if (floatValue != "")
            formatStr = intValue + "." + floatValue;
        else
            formatStr = intValue;

        DecimalFormat df = new DecimalFormat(formatStr);
        String str = df.format(temp);

        temperatureModel.setDrawContent(str);
    }

    @Override
    public boolean insert(SQLiteDatabase db) {
        if (!super.insert(db))
            return false;

        TemperatureDao timerDataDao = new TemperatureDao(db);
        long lResult = timerDataDao.update(temperatureModel);
        return (lResult > 0);
    }

    @Override
    public boolean update(SQLiteDatabase db) {
        if (!super.update(db))
            return false;

        TemperatureDao timerDataDao = new TemperatureDao(db);
        long lResult = timerDataDao.insert(temperatureModel);
        return (lResult > 0);
    }

    @Override
    public void clearFiles() {
        super.clearFiles();
    }

    @Override
    public boolean delete(SQLiteDatabase db) {
        if (!super.delete(db))
            return false;

        TemperatureDao wordDao = new TemperatureDao(db);
        long lResult = wordDao.delete(temperatureModel);
        return (lResult > 0);
    }

    public TemperatureModel getTemperatureModel() { return  temperatureModel; }

    @Override
    public boolean isFinished() {
        if (thread != null)
            return thread.isFinished();
        else
            return true;
    }

    @Override
    public boolean isStopped() {
        if (thread != null)
            return thread.isStopped();
        else
            return true;
    }

    @Override
    public void updateLayout(SQLiteDatabase db, Point sizeScreen, int scrollLeft, int scrollTop) {
        super.updateLayout(db, sizeScreen, scrollLeft, scrollTop);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int originLeft, int originTop, boolean bSelected) {
        // A selected chip is not drawn at all, and its text is not refreshed.
        if (bSelected) return;

        updateDisplayText();
        super.draw(canvas, paint, originLeft, originTop, bSelected);
    }

    @Override
    public void start() {
        // Each call creates a new thread, and the field then tracks only that one for isFinished,
        // isStopped and stop.
        thread = new TemperatureThread(this);
        thread.setStopped(false);
        thread.start();
    }

    @Override
    public void stop(boolean wait) {
        // Only signals the thread through its stopped flag. With wait true the caller blocks in
        // join until the thread ends, and any exception from join is ignored.
        if (thread != null) {
            try {
                thread.setStopped(true);
                if (wait)
                    thread.join();
            } catch (Exception e) {
            }
        }
    }
}
