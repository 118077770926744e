/*
 * Weather display item built on TextObject: it keeps the WeatherModel, seven font slots each
 * paired with a Typeface, and a WeatherThread. updateLayout reloads every font from the database
 * by the ids stored in the model. start and stop create and halt the thread, and isFinished and
 * isStopped report its state. draw paints one saved image selected by the inherited scale,
 * optionally masked by a text-effect texture, and insert, update and delete run the base class
 * step before touching the weather row.
 */
package com.fk189.fkplayer.control;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import app.database.AirQualityDao;
import app.database.DatabaseManager;
import app.database.FontDao;
import app.database.WeatherDao;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.LunarCalendar;
import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.AirModel;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.WeatherModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherControl extends TextObject {
    /**
     * The same model passed to the superclass, kept with its WeatherModel type for font ids, size,
     * position and effect content.
     */
    private WeatherModel weather = null;
    protected FontModel fontDefault = null;

    // 地址、天气字体
    private FontModel addressFont = null;
    private FontModel weatherFont = null;
    private FontModel dateFont = null;
    private FontModel temperatureFont = null;
    private FontModel windDirectionFont = null;
    private FontModel informationFont = null;
    private FontModel airQualityFont = null;

    private boolean refreshPending = false;

    /**
     * Every typeface starts as Typeface.DEFAULT until updateLayout or a setter replaces it.
     */
    private Typeface addressTypeface = Typeface.DEFAULT;
    private Typeface weatherTypeface = Typeface.DEFAULT;
    private Typeface dateTypeface = Typeface.DEFAULT;
    private Typeface temperatureTypeface = Typeface.DEFAULT;
    private Typeface windDirectionTypeface = Typeface.DEFAULT;
    private Typeface informationTypeface = Typeface.DEFAULT;
    private Typeface airQualityTypeface = Typeface.DEFAULT;
    /**
     * Null until start() runs; while it is null, isFinished and isStopped both report true.
     */
    private WeatherThread weatherThread = null;

	public WeatherControl(Context context, WeatherModel weather) {
		super(context, weather);
		this.weather = weather;
    }

    public void setWeatherTypeface(Typeface weatherTypeface) {
        this.weatherTypeface = weatherTypeface;
    }

    public void setWindDirectionFont(FontModel model) {
        windDirectionFont = model;
    }

    public void setWindDirectionTypeface(Typeface windDirectionTypeface) {
        this.windDirectionTypeface = windDirectionTypeface;
    }

    /**
     * Returns false when the base insert fails, so no weather row is written. Otherwise the result
     * is whether WeatherDao returns a count above zero.
     */
    @Override
	public boolean insert(SQLiteDatabase db) {
		boolean result = super.insert(db);
		if (result == false) {
			return false;
		}
		WeatherDao dao = new WeatherDao(db);
		return dao.update(weather) > 0;
	}

    /**
     * Draws nothing when forceRefresh is set. Otherwise one saved image is drawn at the item's
     * origin, chosen by scale - 1, so scale 1 uses image 0 and scale 3 uses image 2.
     */
    protected void drawContent(Canvas canvas, Paint paint, int centerOffsetX, int centerOffsetY, boolean forceRefresh) {
        if (forceRefresh) {
            return;
        }

        int markerX = 0;
        int markerY = 0;
        int markerImage = scale - 1;

        drawBitmapAt(canvas, paint, centerOffsetX, centerOffsetY, markerX, markerY, markerImage);
    }

    public FontModel getAddressFont() {
        return addressFont;
    }

    public Typeface getAddressTypeface() {
        return addressTypeface;
    }

    /**
     * Opens the shared DatabaseManager only for this lookup and closes it in finally. Returns null
     * when the lookup throws, and otherwise whatever findByAqi returns.
     */
    public AirModel loadAirModel(int aqi) {
        DatabaseManager manager = null;
        AirModel model = null;
        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);
            AirQualityDao dao = new AirQualityDao(manager.getDatabase());
            model = dao.findByAqi(aqi);
        } catch (Exception e) {
            Logger.logDebug(e.getStackTrace().toString());
        } finally {
            if (manager != null)
                manager.close();
        }
        return model;
    }

    public FontModel getAirQualityFont() {
        return airQualityFont;
    }

    /**
     * Follows the same chain as insert: the base update runs first, then the weather row is
     * written through WeatherDao.
     */
    @Override
    public boolean update(SQLiteDatabase db) {
        boolean result = super.update(db);
        if (result == false) {
            return false;
        }
        WeatherDao dao = new WeatherDao(db);
        return dao.insert(weather) > 0;
    }

    public Typeface getAirQualityTypeface() {
        return airQualityTypeface;
    }

    public FontModel getTemperatureFont() {
        return temperatureFont;
    }

    /**
     * Removes the whole data directory with its files and subfolders, not only cached bitmaps.
     */
    @Override
    public void clearFiles() {
        String dir = getDataDir();
        File file = new File(dir);
        FileHelper.deleteRecursively(file);
    }

    public Typeface getTemperatureTypeface() {
        return temperatureTypeface;
    }

    /**
     * Runs the base delete first, and removes the weather row only when that succeeds.
     */
    @Override
    public boolean delete(SQLiteDatabase db) {
        boolean result = super.delete(db);
        if (result == false) {
            return false;
        }

        WeatherDao dao = new WeatherDao(db);
        return dao.delete(weather) > 0;
    }

    public FontModel getDateFont() {
        return dateFont;
    }

    public Typeface getDateTypeface() {
        return dateTypeface;
    }

    public FontModel getInformationFont() {
        return informationFont;
    }

    public Typeface getInformationTypeface() {
        return informationTypeface;
    }

    /**
     * dateText must be eight digits in yyyyMMdd form; the parsed day is wrapped in a Calendar for
     * the LunarCalendar constructor.
     */
    public LunarCalendar parseCalendar(String dateText) {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            date = format.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new LunarCalendar(calendar);
    }

    /**
     * An empty category gives <dataDir>/bitmaptmp, and any other category gives
     * <dataDir>/<category>/bitmaptmp.
     */
    public String getBitmapTempPath(String category) {
        if (category.equals("")) {
            return getDataDir() + File.separator + "bitmaptmp";
        }
        String dir = getDataDir() + File.separator + category
                + File.separator + "bitmaptmp";
        return dir;
    }

    /**
     * Delegates to the current thread; with no thread started, the item counts as finished.
     */
    @Override
    public boolean isFinished() {
        if (weatherThread != null) {
            return weatherThread.isFinished();
        }
        return true;
    }

    public FontModel getWeatherFont() {
        return weatherFont;
    }

    public WeatherModel getWeather() {
        return weather;
    }

    public Typeface getWeatherTypeface() {
        return weatherTypeface;
    }

    public FontModel getWindDirectionFont() {
        return windDirectionFont;
    }

    public Typeface getWindDirectionTypeface() {
        return windDirectionTypeface;
    }

    public void setAddressFont(FontModel model) {
        addressFont = model;
    }

    public void setAddressTypeface(Typeface addressTypeface) {
        this.addressTypeface = addressTypeface;
    }

    public void setAirQualityFont(FontModel model) {
        airQualityFont = model;
    }

    /**
     * Reports stopped when start() has never run.
     */
    @Override
    public boolean isStopped() {
        if (weatherThread != null) {
            return weatherThread.isStopped();
        }
        return true;
    }

    public void setAirQualityTypeface(Typeface airQualityTypeface) {
        this.airQualityTypeface = airQualityTypeface;
    }

    public void setTemperatureFont(FontModel temperatureFont) {
        this.temperatureFont = temperatureFont;
    }

    public void setTemperatureTypeface(Typeface temperatureTypeface) {
        this.temperatureTypeface = temperatureTypeface;
    }

    public void setDateFont(FontModel model) {
        dateFont = model;
    }

    /**
     * Calls the base layout first. For each of the seven fonts, it then looks up the FontModel by
     * the id stored in the weather model and turns it into a Typeface through the application
     * object, which requires context to be an Activity. Finally it passes the model's image number
     * to setRotation and clears needsResize.
     */
    @Override
    public void updateLayout(SQLiteDatabase db, Point size, int scaleX, int scaleY) {
        super.updateLayout(db, size, scaleX, scaleY);

        FkPlayerApp globalApp = (FkPlayerApp) ((Activity) context)
                .getApplication();

        FontDao dao = new FontDao(db);
        // 更新地址字体
        addressFont = dao.findById(weather.getAddressFontID());
        setAddressTypeface(globalApp.getTypeface(context, addressFont));

        // 更新天气字体
        weatherFont = dao.findById(weather.getWeatherFontID());
        setWeatherTypeface(globalApp.getTypeface(context, weatherFont));

        // 更新日期字体
        dateFont = dao.findById(weather.getDateFontID());
        setDateTypeface(globalApp.getTypeface(context, dateFont));

        // 更新温度字体
        temperatureFont = dao.findById(weather.getTemperatureFontID());
        setTemperatureTypeface(globalApp.getTypeface(context, temperatureFont));

        // 更新风向字体
        windDirectionFont = dao.findById(weather.getWindDirectionFontID());
        setWindDirectionTypeface(globalApp.getTypeface(context, windDirectionFont));

        // 更新资讯字体
        informationFont = dao.findById(weather.getInformationFontID());
        setInformationTypeface(globalApp.getTypeface(context, informationFont));

        // 更新空气质量字体
        airQualityFont = dao.findById(weather.getAirQualityFontID());
        setAirQualityTypeface(globalApp.getTypeface(context, airQualityFont));

        setRotation(weather.getImageNum());

        if (needsResize) {
            needsResize = false;
        }
    }

    public void setDateTypeface(Typeface dateTypeface) {
        this.dateTypeface = dateTypeface;
    }

    /**
     * With text-effect content, the texture frame (prefix C, index 0) masks an offscreen render of
     * the content, and the result is drawn at the item's position plus the centre offsets. A
     * missing texture or failed mask draws nothing. Without text-effect content, the content is
     * drawn straight onto the canvas.
     */
    @Override
    public void draw(Canvas canvas, Paint paint,
            int centerOffsetX, int centerOffsetY, boolean forceRefresh) {
        if (forceRefresh) {
            return;
        }

        if (!weather.getTextEffectContent().isEmpty()) {
            Bitmap bitmap1 = BitmapUtils.loadBitmapFile(this
                    .getBitmapDir("texteffect"), this.getFilePrefix("C", 0), 0, 1);
            if (bitmap1 != null) {
                Bitmap bitmap2 = renderBitmap(paint, forceRefresh);
                if (bitmap2 != null) {
                    Bitmap bitmap3 = BitmapUtils2.applyMask(bitmap1, bitmap2);
                    if (bitmap3 != null) {
                        canvas.drawBitmap(bitmap3, weather.getX() + centerOffsetX,
                                weather.getY() + centerOffsetY, paint);
                    }
                }
            }
        } else {
            drawContent(canvas, paint, centerOffsetX, centerOffsetY, forceRefresh);
        }
    }

    /**
     * Renders into a bitmap the size of the item. The offsets of -x and -y cancel the position
     * that drawBitmapAt adds, so with x = 10 the image lands at 10 + 0 - 10 = 0.
     */
    private Bitmap renderBitmap(Paint paint, boolean forceRefresh) {
        Bitmap bitmap = Bitmap.createBitmap(weather.getWidth(),
                weather.getHeight(), AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        drawContent(canvas, paint, 0 - weather.getX(),
                0 - weather.getY(), forceRefresh);
        return bitmap;
    }

    /**
     * Loads image markerImage from the plain bitmap folder (empty category, frame number -1) and
     * draws it at the item position plus the marker and centre offsets; a missing file draws
     * nothing.
     */
    private void drawBitmapAt(Canvas canvas, Paint paint, int centerOffsetX, int centerOffsetY, int markerX, int markerY, int markerImage) {
        String dir = getBitmapDir("");
        String prefix = getFilePrefix("", -1);
        Bitmap bitmap = BitmapUtils.loadBitmapFile(dir, prefix, markerImage, 1);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, weather.getX() + markerX + centerOffsetX,
                    weather.getY() + markerY + centerOffsetY, paint);
        }
    }

    public void setInformationFont(FontModel informationFont) {
        this.informationFont = informationFont;
    }

    /**
     * Each call makes a new WeatherThread and clears its stop flag before starting it.
     */
    @Override
    public void start() {
        weatherThread = new WeatherThread(this);
        weatherThread.setStopped(false);
        weatherThread.start();
    }

    public void setInformationTypeface(Typeface informationTypeface) {
        this.informationTypeface = informationTypeface;
    }

    /**
     * Sets the stop flag and waits for the thread only when waitForCompletion is true, ignoring
     * any exception from join. The thread reference is kept, so isStopped and isFinished keep
     * reporting on it.
     */
    @Override
    public void stop(boolean waitForCompletion) {
        if (weatherThread != null) {
            try {
                weatherThread.setStopped(true);
                if (waitForCompletion) {
                    weatherThread.join();
                }
            } catch (Exception e) {
            }
        }
    }

    public void setWeatherFont(FontModel weatherFont) {
        this.weatherFont = weatherFont;
    }

}
