/*
 * A sensor element that shows humidity as formatted text. On each unclipped draw it recomputes the
 * reading from the model's error settings, stores the formatted string as the model's draw
 * content, and leaves the painting to SensorRenderer. Bitmap building runs on a HumidityThread
 * created by start. isFinished and isStopped delegate to that thread and report true before one
 * exists. Each database method runs the parent's operation first and touches the humidity table
 * only if that succeeded.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.fk189.fkplayer.model.HumidityModel;

import app.database.HumidityDao;

import java.text.DecimalFormat;

public class HumidityObject extends SensorRenderer {
    private HumidityModel humidityModel;
    private HumidityThread sensorThread = null;

    public HumidityObject(Context context, HumidityModel model) {
        super(context, model);
        humidityModel = model;
    }

    private void updateDrawContent() {
        float humidity;

        // 计算当前湿度
        if (humidityModel.getErrorType() == 0) {
            // The base of 25.0 is shifted by the error value in tenths. Type 0 adds and any other
            // type subtracts, so an error value of 35 gives 28.5 or 21.5.
            humidity = 25.0f + humidityModel.getErrorValue() / 10.0f;
        } else {
            humidity = 25.0f - humidityModel.getErrorValue() / 10.0f;
        }

        String intDigitStr = "";
        // One '0' is added per integer digit. A length of zero falls back to "00", so at least two
        // integer digits are printed.
        for (int i = 0; i < humidityModel.getIntegerLength(); i++)
            intDigitStr += "0";
        if (intDigitStr.equals(""))
            intDigitStr = "00";

        String decimalDigitStr = "";
        for (int i = 0; i < humidityModel.getDecimalLength(); i++)
            decimalDigitStr += "0";
        String formatStr;
        // With integer length 2 and decimal length 1 the pattern is "00.0", so 28.5 prints "28.5"
        // and 5.0 prints "05.0". With no decimals, "00" prints 28.5 as "28" because DecimalFormat
        // rounds half-even.
        if (!decimalDigitStr.equals("")) {
            formatStr = intDigitStr +"." + decimalDigitStr;
        } else {
            formatStr = intDigitStr;
        }
        DecimalFormat decimalFormat = new DecimalFormat(formatStr);
        String s = decimalFormat.format(humidity);

        humidityModel.setDrawContent(s);
    }

    @Override
    public boolean insert(SQLiteDatabase db) {
        // The humidity row is written only after the parent write succeeded. The result is true
        // only when the DAO reports at least one affected row.
        if (!super.insert(db))
            return false;
        return new HumidityDao(db).updateRecord(humidityModel) > 0;
    }

    @Override
    public boolean update(SQLiteDatabase db) {
        if (!super.update(db))
            return false;
        return new HumidityDao(db).insertRecord(humidityModel) > 0;
    }

    @Override
    public void clearFiles() {
        super.clearFiles();
    }

    @Override
    public boolean delete(SQLiteDatabase db) {
        if (!super.delete(db))
            return false;
        return new HumidityDao(db).deleteRecord(humidityModel) > 0;
    }

    public HumidityModel getModel6() {
        return this.humidityModel;
    }

    @Override
    public boolean isFinished() {
        // With no thread started there is no pending work, so the element counts as finished.
        if (sensorThread != null)
            return sensorThread.isFinished();
        return true;
    }

    @Override
    public boolean isStopped() {
        if (sensorThread != null)
            return sensorThread.isStopped();
        return true;
    }

    @Override
    public void updateLayout(SQLiteDatabase db, Point offset, int fontWidth, int fontHeight) {
        super.updateLayout(db, offset, fontWidth, fontHeight);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, boolean clip) {
        // Clipped draws return before the content is recomputed, so nothing changes on those
        // passes.
        if (clip)
            return;

        updateDrawContent();
        super.draw(canvas, paint, x, y, clip);
    }

    @Override
    public void start() {
        sensorThread = new HumidityThread(this);
        // The flag is cleared before start, so the thread's first stop checks do not abort it.
        sensorThread.setStopped(false);
        sensorThread.start();
    }

    @Override
    public void stop(boolean waitfor) {
        if (sensorThread != null) {
            try {
                // Setting the flag only requests a stop; the thread exits at its next check. With
                // waitfor, join blocks until it ends. Exceptions such as an interrupt are
                // swallowed.
                sensorThread.setStopped(true);
                if (waitfor)
                    sensorThread.join();
            } catch (Exception e) {
            }
        }
    }
}
