/*
 * Renders a date and clock object by turning the formatted Gregorian date, weekday and time, an
 * optional text label, and the lunar year, lunar date, solar term and holiday countdown into
 * pixels cut from glyph strips stored on disk. draw either paints these fields straight onto the
 * caller's canvas or, when text-effect content exists, paints them into an off-screen bitmap that
 * an effect image then masks. Each field finds a character's glyph index from its position in a
 * lookup string and slices that glyph out of a strip, using offsets read from a per-type content
 * file. It then either draws glyph by glyph at a running x, or joins the glyphs into one strip
 * that is centered in the object's width. updateLayout must run before drawing, because it loads
 * the fonts and the format patterns the formatters read; start and stop drive a DateThread worker,
 * and holiday records are read and written through HolidayDao over the shared DatabaseManager.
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

import app.database.DateDao;
import app.database.DatabaseManager;
import app.database.FontDao;
import app.database.HolidayDao;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.LocaleManager;
import app.util.LunarCalendar;
import app.util.StringUtils;
import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.DateModel;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.HolidayModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateObject extends FkObject {

    /**
     * Same object as the model handed to the base class, kept under its concrete type so the
     * date-specific getters can be called without casts.
     */
    private DateModel dateModel = null;
    protected FontModel textFont = null;
    private FontModel dateFont = null;
    private FontModel reserveFont = null;

    protected Typeface baseTypeface = Typeface.DEFAULT;
    private Typeface dateTypeface = Typeface.DEFAULT;

    /**
     * SimpleDateFormat patterns loaded from string resources by updateLayout or initFormatNames;
     * until then they are empty, so the formatters produce empty text.
     */
    private String dateFormat = "";
    private String timeFormat = "";
    private String weekFormat = "";
    /**
     * Lookup string for the holiday glyph set: the position of a character in it is its glyph
     * index. It is built lazily by buildHolidayChars on the first holiday draw.
     */
    private String holidayChars = "";
    /**
     * HolidayModel list cached after the first matchHolidays call; an empty list is reloaded on
     * every holiday draw.
     */
    private List holidays = null;
    private int holidayDays = 0;
    /**
     * Colon blink state: drawTime flips flickerOn whenever flickerCounter has run down to zero,
     * and the colons are drawn only while it is true if double flicker is enabled.
     */
    private boolean flickerOn = true;
    private int flickerCounter = 4;
    /**
     * Background thread created by start; while it is null, isFinished and isStopped both report
     * true.
     */
    private DateThread worker = null;

    public DateObject(Context context, DateModel dateModel) {
        super(context, dateModel);
        this.dateModel = dateModel;
    }

    /**
     * Returns the current date adjusted by the configured time equation,
     * which adds or subtracts hours and minutes from the system time.
     *
     * @return adjusted current date
     */
    private Date currentDate() {
        // Shifts the system time by the model's equation offset: subtracted when equation select
        // is true, otherwise added. The lenient Calendar normalizes out-of-range values, so minute
        // 50 plus an offset of 20 is set as 70 and becomes 10 past the next hour.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        if (dateModel.getEquationSelect()) {
            cal.set(java.util.Calendar.HOUR, cal.get(java.util.Calendar.HOUR) - dateModel.getEquationHour());
            cal.set(java.util.Calendar.MINUTE, cal.get(java.util.Calendar.MINUTE) - dateModel.getEquationMinute());
        } else {
            cal.set(java.util.Calendar.HOUR, cal.get(java.util.Calendar.HOUR) + dateModel.getEquationHour());
            cal.set(java.util.Calendar.MINUTE, cal.get(java.util.Calendar.MINUTE) + dateModel.getEquationMinute());
        }
        // Returns only the adjusted instant; currentCalendar below applies the same shift but
        // keeps the Calendar, which LunarCalendar needs.
        return cal.getTime();
    }

    /** Returns current calendar adjusted by time equation. */
    private java.util.Calendar currentCalendar() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        if (dateModel.getEquationSelect()) {
            cal.set(java.util.Calendar.HOUR, cal.get(java.util.Calendar.HOUR) - dateModel.getEquationHour());
            cal.set(java.util.Calendar.MINUTE, cal.get(java.util.Calendar.MINUTE) - dateModel.getEquationMinute());
        } else {
            cal.set(java.util.Calendar.HOUR, cal.get(java.util.Calendar.HOUR) + dateModel.getEquationHour());
            cal.set(java.util.Calendar.MINUTE, cal.get(java.util.Calendar.MINUTE) + dateModel.getEquationMinute());
        }
        return cal;
    }

    /** Concatenates two bitmaps horizontally into one. */
    private Bitmap mergeBitmaps(Bitmap left, Bitmap right) {
        // A null left side starts the strip, so callers can fold glyphs into an accumulator that
        // begins as null. The result takes its height from the left bitmap, and right must be
        // non-null.
        if (left == null) return right;
        Bitmap combined = Bitmap.createBitmap(left.getWidth() + right.getWidth(), left.getHeight(), AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.drawBitmap(right, left.getWidth(), 0, null);
        return combined;
    }

    /** Appends transparent space of the configured width to the right of the bitmap. */
    private Bitmap appendSpace(Bitmap base) {
        // Widens base by the configured space width and leaves the new columns transparent. base
        // must be non-null, because its size is read before anything is drawn.
        Bitmap spaceBmp = Bitmap.createBitmap(base.getWidth() + dateModel.getDateSpaceWidth(), base.getHeight(), AppConst.BITMAP_CONFIG);
        Canvas c = new Canvas(spaceBmp);
        c.drawBitmap(base, 0, 0, null);
        return spaceBmp;
    }

    /**
     * Draws the lunar calendar date portion (month and day names)
     * using the corresponding glyph bitmaps.
     */
    private int drawLunarDate(Canvas canvas, Paint paint, int x, int y, LunarCalendar lunar, int startX) {
        String chars;
        // The two lookup strings differ only in the traditional and simplified forms of one
        // character, so each glyph keeps the same index in both scripts.
        if (!dateModel.getNongliIsSimpleChinese())
            chars = "一二三四五六七八九十正冬臘月初廿";
        else
            chars = "一二三四五六七八九十正冬腊月初廿";

        int posX = dateModel.getNongliDateX();
        int posY = dateModel.getNongliDateY();
        // In single mode a nonzero startX is the end of the previous lunar field, so this field
        // continues right after it; zero means no earlier field was drawn, and the configured
        // lunar date X is used.
        if (dateModel.getNongliSingleSelect() && startX != 0)
            posX = startX;

        Bitmap combined = null;
        String nongli = lunar.lunarDateText(dateModel.getNongliIsSimpleChinese());
        for (int i = 0; i < nongli.length(); i++) {
            String text = nongli.substring(i, i + 1);
            // A space moves the pen by the space width in single mode, or pads the joined strip in
            // combined mode.
            if (text.equals(" ")) {
                if (dateModel.getNongliSingleSelect())
                    posX += dateModel.getDateSpaceWidth();
                else
                    combined = appendSpace(combined);
            } else {
                int index = chars.indexOf(text);
                // Characters missing from the lookup string, or whose glyph cannot be sliced, are
                // dropped silently rather than leaving a gap.
                if (index < 0) continue;
                Bitmap bmp = glyphBitmap(index, (byte) 7);
                if (bmp == null) continue;
                if (dateModel.getNongliSingleSelect()) {
                    canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                            (float) (dateModel.getY() + posY + y), paint);
                    posX += bmp.getWidth();
                } else {
                    combined = mergeBitmaps(combined, bmp);
                }
            }
        }
        // In combined mode the whole strip is drawn once, horizontally centered in the object
        // width; posX stays at the configured start, so that start value is what gets returned.
        if (!dateModel.getNongliSingleSelect())
            drawCenteredBitmap(canvas, paint, posX + x, posY + y, combined);
        return posX;
    }

    private int drawHolidayName(Canvas canvas, Paint paint, int x, int y, Calendar todayCal, LunarCalendar lunar, int startX) {
        // Builds the glyph lookup string and the holiday list lazily on the first holiday draw;
        // when no holiday matches, nothing is drawn and the caller's startX comes back unchanged.
        if (StringUtils.isNullOrEmpty(holidayChars))
            holidayChars = buildHolidayChars();
        if (holidays == null || holidays.size() == 0)
            holidays = matchHolidays();
        if (holidays == null || holidays.size() == 0) return startX;
        int posX = dateModel.getNongliHolidayX();
        int posY = dateModel.getNongliHolidayY();
        if (dateModel.getNongliSingleSelect() && startX != 0)
            posX = startX;
        // nearestHoliday also records a day count, but daysToHoliday is called right after and its
        // result overwrites holidayDays.
        holidayDays = 0;
        HolidayModel holiday = nearestHoliday(todayCal, lunar);
        holidayDays = daysToHoliday(holiday, todayCal, lunar);
        // The label has the form built by holidayLabel. Its fixed characters come first in
        // holidayChars, so they map to indices 0 to 3 of the holiday glyph set.
        String text = holidayLabel(holiday.getName().trim(), holidayDays, true);
        Bitmap combined = null;
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            if (ch.equals(" ")) {
                if (dateModel.getNongliSingleSelect())
                    posX += dateModel.getDateSpaceWidth();
                else
                    combined = appendSpace(combined);
            } else {
                int index = holidayChars.indexOf(ch);
                if (index >= 0) {
                    Bitmap bmp = glyphBitmap(index, (byte) 10);
                    if (bmp == null) continue;
                    if (dateModel.getNongliSingleSelect()) {
                        canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                                (float) (dateModel.getY() + posY + y), paint);
                        posX += bmp.getWidth();
                    } else {
                        combined = mergeBitmaps(combined, bmp);
                    }
                } else {
                    // The day count in the label is not in holidayChars, so its digits are drawn
                    // from a separate digit glyph set indexed 0 to 9.
                    int digitIdx = "0123456789".indexOf(ch);
                    if (digitIdx < 0) continue;
                    Bitmap digit = glyphBitmap(digitIdx, (byte) 11);
                    if (digit == null) continue;
                    if (dateModel.getNongliSingleSelect()) {
                        canvas.drawBitmap(digit, (float) (dateModel.getX() + posX + x),
                                (float) (dateModel.getY() + posY + y), paint);
                        posX += digit.getWidth();
                    } else {
                        combined = mergeBitmaps(combined, digit);
                    }
                }
            }
        }
        if (!dateModel.getNongliSingleSelect())
            drawCenteredBitmap(canvas, paint, posX + x, posY + y, combined);
        return posX;
    }

    /**
     * Draws the time string. In combined mode the string is split at its first two colons into up
     * to five pieces (text, colon, text, colon, text); for example, "12:34:56" gives seg0 "12",
     * colon1, seg2 "34", colon2 and seg4 "56". This lets the colons blink on their own.
     */
    private int drawTime(Canvas canvas, Paint paint, int x, int y, String timeStr, int startX) {
        int posX = dateModel.getDateTimeX();
        int posY = dateModel.getDateTimeY();
        if (dateModel.getDateSingleSelect() && startX != 0)
            posX = startX;
        // The counter starts at 4 and drops by one per call, so the first flip happens on the
        // fifth call and each later flip every four calls. It only advances while time display is
        // enabled, because only then is this method reached.
        if (flickerCounter <= 0) {
            flickerCounter = 4;
            flickerOn = !flickerOn;
        }
        flickerCounter--;
        Bitmap seg0 = null;
        Bitmap colon1 = null;
        Bitmap seg2 = null;
        Bitmap colon2 = null;
        Bitmap seg4 = null;
        // colonIdx becomes 1 after the first colon and seenColon after the second. Glyphs before
        // the first colon go to seg0, glyphs between the colons to seg2, and glyphs after the
        // second colon (a third colon included) to seg4.
        int colonIdx = 0;
        int seenColon = 0;
        for (int i = 0; i < timeStr.length(); i++) {
            String ch = timeStr.substring(i, i + 1);
            if (ch.equals(" ")) {
                if (dateModel.getDateSingleSelect())
                    posX += dateModel.getDateSpaceWidth();
                else if (colonIdx == 0)
                    seg0 = appendSpace(seg0);
                else if (colonIdx != 0 && seenColon == 0)
                    seg2 = appendSpace(seg2);
                else
                    seg4 = appendSpace(seg4);
                continue;
            }
            // Shared lookup string for the date, week and time fields: CJK unit words, weekday
            // names and morning/afternoon markers, all in glyph set 0.
            int idx = "年月日时分秒星期一二三四五六日上下午".indexOf(ch);
            if (idx >= 0) {
                Bitmap bmp = glyphBitmap(idx, (byte) 0);
                if (bmp == null) continue;
                if (dateModel.getDateSingleSelect()) {
                    canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                            (float) (dateModel.getY() + posY + y), paint);
                    posX += bmp.getWidth();
                } else if (colonIdx == 0) {
                    seg0 = mergeBitmaps(seg0, bmp);
                } else if (colonIdx != 0 && seenColon == 0) {
                    seg2 = mergeBitmaps(seg2, bmp);
                } else {
                    seg4 = mergeBitmaps(seg4, bmp);
                }
            } else {
                // Digits and separators map to indices 0 to 14 in the time digit glyph set; this
                // same string is used with the date digit set in drawDate.
                int digitIdx = "0123456789/-:.,".indexOf(ch);
                if (digitIdx >= 0) {
                    Bitmap digit = glyphBitmap(digitIdx, (byte) 2);
                    if (digit == null) continue;
                    if (dateModel.getDateSingleSelect()) {
                        // In single mode only a colon blinks; when double flicker is off, or
                        // flickerOn is true, it is drawn like any other glyph. The pen advances by
                        // its width either way, so the layout does not shift while it blinks.
                        if (ch.equals(":")) {
                            if (dateModel.getDateDoubleFlickerFlag()) {
                                if (flickerOn)
                                    canvas.drawBitmap(digit, (float) (dateModel.getX() + posX + x),
                                            (float) (dateModel.getY() + posY + y), paint);
                            } else {
                                canvas.drawBitmap(digit, (float) (dateModel.getX() + posX + x),
                                        (float) (dateModel.getY() + posY + y), paint);
                            }
                        } else {
                            canvas.drawBitmap(digit, (float) (dateModel.getX() + posX + x),
                                    (float) (dateModel.getY() + posY + y), paint);
                        }
                        posX += digit.getWidth();
                    } else {
                        if (ch.equals(":")) {
                            // The first two colons are held apart for drawCenteredGroup and are
                            // not merged into a piece; continue skips the segment routing below.
                            if (colonIdx == 0) {
                                colon1 = digit;
                                colonIdx = 1;
                                continue;
                            }
                            if (seenColon == 0) {
                                colon2 = digit;
                                seenColon = 1;
                                continue;
                            }
                        }
                        if (colonIdx == 0) {
                            seg0 = mergeBitmaps(seg0, digit);
                        } else if (colonIdx != 0 && seenColon == 0) {
                            seg2 = mergeBitmaps(seg2, digit);
                        } else {
                            seg4 = mergeBitmaps(seg4, digit);
                        }
                    }
                } else {
                    // Latin am/pm letters in either case come from their own glyph set; any other
                    // character is ignored.
                    int apIdx = "apmAPM".indexOf(ch);
                    if (apIdx >= 0) {
                        Bitmap bmp = glyphBitmap(apIdx, (byte) 4);
                        if (bmp == null) continue;
                        if (dateModel.getDateSingleSelect()) {
                            canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                                    (float) (dateModel.getY() + posY + y), paint);
                            posX += bmp.getWidth();
                        } else if (colonIdx == 0) {
                            seg0 = mergeBitmaps(seg0, bmp);
                        } else if (colonIdx != 0 && seenColon == 0) {
                            seg2 = mergeBitmaps(seg2, bmp);
                        } else {
                            seg4 = mergeBitmaps(seg4, bmp);
                        }
                    }
                }
                continue;
            }
        }
        if (!dateModel.getDateSingleSelect())
            drawCenteredGroup(canvas, paint, x, posY + y, seg0, colon1, seg2, colon2, seg4);
        return posX;
    }

    private int drawSolarTerm(Canvas canvas, Paint paint, int x, int y, LunarCalendar lunar, int startX) {
        String chars;
        // Lookup strings of the characters that can appear in a solar term name or in its
        // countdown wording. They differ only in traditional and simplified forms, so positions
        // match across scripts.
        if (!dateModel.getNongliIsSimpleChinese())
            chars = "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日";
        else
            chars = "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日";
        int posX = dateModel.getNongliJieQiX();
        int posY = dateModel.getNongliJieQiY();
        if (dateModel.getNongliSingleSelect() && startX != 0)
            posX = startX;
        Bitmap combined = null;
        String term = lunar.solarTermName(dateModel.getNongliIsSimpleChinese());
        for (int i = 0; i < term.length(); i++) {
            String text = term.substring(i, i + 1);
            if (text.equals(" ")) {
                if (dateModel.getNongliSingleSelect())
                    posX += dateModel.getDateSpaceWidth();
                else
                    combined = appendSpace(combined);
            } else {
                int index = chars.indexOf(text);
                if (index >= 0) {
                    Bitmap bmp = glyphBitmap(index, (byte) 8);
                    if (bmp == null) continue;
                    if (dateModel.getNongliSingleSelect()) {
                        canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                                (float) (dateModel.getY() + posY + y), paint);
                        posX += bmp.getWidth();
                    } else {
                        combined = mergeBitmaps(combined, bmp);
                    }
                } else {
                    // Characters not in the term lookup, such as a day count, fall back to the
                    // digit and separator glyph set.
                    int digitIdx = "0123456789/-:.,".indexOf(text);
                    if (digitIdx < 0) continue;
                    Bitmap bmp = glyphBitmap(digitIdx, (byte) 9);
                    if (bmp == null) continue;
                    if (dateModel.getNongliSingleSelect()) {
                        canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                                (float) (dateModel.getY() + posY + y), paint);
                        posX += bmp.getWidth();
                    } else {
                        combined = mergeBitmaps(combined, bmp);
                    }
                }
            }
        }
        if (!dateModel.getNongliSingleSelect())
            drawCenteredBitmap(canvas, paint, posX + x, posY + y, combined);
        return posX;
    }

    private void drawCenteredBitmap(Canvas canvas, Paint paint, int x, int y, Bitmap bmp) {
        if (bmp == null) return;
        int posX = x;
        // Integer division happens before Math.ceil, so an odd remainder rounds down: a width of
        // 65 and a bitmap of 40 shift the drawing by 12. A bitmap at least as wide as the object
        // is drawn at x with no shift.
        if (dateModel.getWidth() > bmp.getWidth())
            posX += (int) Math.ceil((dateModel.getWidth() - bmp.getWidth()) / 2);
        canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX), (float) (dateModel.getY() + y), paint);
    }

    private void drawCenteredGroup(Canvas canvas, Paint paint, int x, int y, Bitmap seg0, Bitmap colon1, Bitmap seg2, Bitmap colon2, Bitmap seg4) {
        // The total width of all present pieces is centered first, so the group keeps its layout;
        // the colons count toward the width even while they are hidden.
        int totalW = 0;
        if (seg0 != null) totalW += seg0.getWidth();
        if (colon1 != null) totalW += colon1.getWidth();
        if (seg2 != null) totalW += seg2.getWidth();
        if (colon2 != null) totalW += colon2.getWidth();
        if (seg4 != null) totalW += seg4.getWidth();
        if (dateModel.getWidth() > totalW) {
            x += (int) Math.ceil((dateModel.getWidth() - totalW) / 2);
        }
        if (seg0 != null) {
            canvas.drawBitmap(seg0, (float) (dateModel.getX() + x), (float) (dateModel.getY() + y), paint);
            x += seg0.getWidth();
        }
        if (colon1 != null) {
            // A hidden colon still advances x, so the digits stay in place when it blinks.
            if (dateModel.getDateDoubleFlickerFlag()) {
                if (flickerOn)
                    canvas.drawBitmap(colon1, (float) (dateModel.getX() + x), (float) (dateModel.getY() + y), paint);
            } else {
                canvas.drawBitmap(colon1, (float) (dateModel.getX() + x), (float) (dateModel.getY() + y), paint);
            }
            x += colon1.getWidth();
        }
        if (seg2 != null) {
            canvas.drawBitmap(seg2, (float) (dateModel.getX() + x), (float) (dateModel.getY() + y), paint);
            x += seg2.getWidth();
        }
        if (colon2 != null) {
            if (dateModel.getDateDoubleFlickerFlag()) {
                if (flickerOn)
                    canvas.drawBitmap(colon2, (float) (dateModel.getX() + x), (float) (dateModel.getY() + y), paint);
            } else {
                canvas.drawBitmap(colon2, (float) (dateModel.getX() + x), (float) (dateModel.getY() + y), paint);
            }
            x += colon2.getWidth();
        }
        if (seg4 != null) {
            canvas.drawBitmap(seg4, (float) (dateModel.getX() + x), (float) (dateModel.getY() + y), paint);
        }
    }

    private int drawTextLabel(Canvas canvas, int x, int y, Paint paint) {
        // A zero return tells drawDateFields that no label occupies the line, so the first date
        // field keeps its configured X.
        if (!dateModel.getTextSelect() || dateModel.getTextValue().trim().isEmpty())
            return 0;
        int posX = dateModel.getTextX();
        int posY = dateModel.getTextY();
        int width = dateModel.getDateSpaceWidth();
        // The label is a prerendered image loaded from the object's bitmap folder, not glyphs.
        // When the file is missing, the space width is still returned.
        Bitmap bmp = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 14, 1);
        if (bmp != null) {
            if (dateModel.getDateSingleSelect()) {
                canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                        (float) (dateModel.getY() + posY + y), paint);
                // In single mode the label's bitmap width becomes the pen start for the date
                // fields; in centered mode the space width is returned instead.
                width = bmp.getWidth();
            } else {
                drawCenteredBitmap(canvas, paint, posX + x, posY + y, bmp);
            }
        }
        return width;
    }

    private int drawLunarYear(Canvas canvas, Paint paint, int x, int y, LunarCalendar lunar, int startX) {
        String chars, year;
        if (!dateModel.getNongliIsSimpleChinese())
            chars = "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龍蛇馬羊猴雞狗豬";
        else
            chars = "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龙蛇马羊猴鸡狗猪";
        int posX = dateModel.getNongliYearX();
        int posY = dateModel.getNongliYearY();
        if (dateModel.getNongliSingleSelect() && startX != 0)
            posX = startX;
        Bitmap combined = null;
        year = lunar.yearName(dateModel.getNongliIsSimpleChinese());
        for (int i = 0; i < year.length(); i++) {
            String text = year.substring(i, i + 1);
            if (text.equals(" ")) {
                if (dateModel.getNongliSingleSelect())
                    posX += dateModel.getDateSpaceWidth();
                else
                    combined = appendSpace(combined);
            } else {
                int index = chars.indexOf(text);
                if (index < 0) continue;
                Bitmap bmp = glyphBitmap(index, (byte) 6);
                if (bmp == null) continue;
                if (dateModel.getNongliSingleSelect()) {
                    canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                            (float) (dateModel.getY() + posY + y), paint);
                    posX += bmp.getWidth();
                } else {
                    combined = mergeBitmaps(combined, bmp);
                }
            }
        }
        if (!dateModel.getNongliSingleSelect())
            drawCenteredBitmap(canvas, paint, posX + x, posY + y, combined);
        return posX;
    }

    private int drawWeek(Canvas canvas, Paint paint, int x, int y, String weekStr, int startX) {
        int posX = dateModel.getDateWeekX();
        int posY = dateModel.getDateWeekY();
        if (dateModel.getDateSingleSelect() && startX != 0)
            posX = startX;
        Bitmap combined = null;
        for (int i = 0; i < weekStr.length(); i++) {
            String text = weekStr.substring(i, i + 1);
            int index = "年月日时分秒星期一二三四五六日上下午".indexOf(text);
            if (index >= 0) {
                Bitmap bmp = glyphBitmap(index, (byte) 0);
                if (bmp == null) continue;
                if (dateModel.getDateSingleSelect()) {
                    canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                            (float) (dateModel.getY() + posY + y), paint);
                    posX += bmp.getWidth();
                } else {
                    combined = mergeBitmaps(combined, bmp);
                }
            } else {
                // Weekday text that is not CJK maps to the Latin letter glyph set; the trailing
                // dot allows abbreviated names.
                int digitIdx = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.".indexOf(text);
                if (digitIdx < 0) continue;
                Bitmap bmp = glyphBitmap(digitIdx, (byte) 5);
                if (bmp == null) continue;
                if (dateModel.getDateSingleSelect()) {
                    canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                            (float) (dateModel.getY() + posY + y), paint);
                    posX += bmp.getWidth();
                } else {
                    combined = mergeBitmaps(combined, bmp);
                }
            }
        }
        if (!dateModel.getDateSingleSelect())
            drawCenteredBitmap(canvas, paint, posX + x, posY + y, combined);
        return posX;
    }

    private int drawDate(Canvas canvas, Paint paint, int x, int y, String dateStr, int startX) {
        int posX = dateModel.getDateDateX();
        int posY = dateModel.getDateDateY();
        if (dateModel.getDateSingleSelect() && startX != 0)
            posX = startX;
        Bitmap combined = null;
        for (int i = 0; i < dateStr.length(); i++) {
            String ch = dateStr.substring(i, i + 1);
            if (ch.equals(" ")) {
                if (dateModel.getDateSingleSelect())
                    posX += dateModel.getDateSpaceWidth();
                else
                    combined = appendSpace(combined);
                continue;
            }
            String text = ch;
            int idx = "年月日时分秒星期一二三四五六日上下午".indexOf(text);
            if (idx >= 0) {
                Bitmap bmp = glyphBitmap(idx, (byte) 0);
                if (bmp == null) continue;
                if (dateModel.getDateSingleSelect()) {
                    canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                            (float) (dateModel.getY() + posY + y), paint);
                    posX += bmp.getWidth();
                } else {
                    combined = mergeBitmaps(combined, bmp);
                }
            } else {
                // Date digits and separators use their own glyph set, apart from the time digits
                // in drawTime, so the two fields can be styled differently.
                int digitIdx = "0123456789/-:.,".indexOf(text);
                if (digitIdx >= 0) {
                    Bitmap bmp = glyphBitmap(digitIdx, (byte) 1);
                    if (bmp == null) continue;
                    if (dateModel.getDateSingleSelect()) {
                        canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                                (float) (dateModel.getY() + posY + y), paint);
                        posX += bmp.getWidth();
                    } else {
                        combined = mergeBitmaps(combined, bmp);
                    }
                } else {
                    // Latin letters, used for English month names, come from glyph set 3; other
                    // characters are skipped.
                    int letterIdx = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(text);
                    if (letterIdx < 0) continue;
                    Bitmap bmp = glyphBitmap(letterIdx, (byte) 3);
                    if (bmp == null) continue;
                    if (dateModel.getDateSingleSelect()) {
                        canvas.drawBitmap(bmp, (float) (dateModel.getX() + posX + x),
                                (float) (dateModel.getY() + posY + y), paint);
                        posX += bmp.getWidth();
                    } else {
                        combined = mergeBitmaps(combined, bmp);
                    }
                }
            }
        }
        if (!dateModel.getDateSingleSelect())
            drawCenteredBitmap(canvas, paint, x, posY + y, combined);
        return posX;
    }

    private Bitmap glyphBitmap(int index, byte type) {
        // The content file holds comma-separated cumulative right edges of the glyphs in the
        // strip. With "10,22,35", index 0 spans columns 0 to 10 and index 1 spans 10 to 22, a
        // slice 12 pixels wide.
        String content = readContentFile(type);
        // No content file means no glyph, and every caller treats a null as a character to skip.
        if (content.isEmpty()) return null;
        String[] parts = content.split(",");
        int startX = 0;
        int endX;
        if (index == 0) {
            // Non-numeric entries throw NumberFormatException, and an index past the last entry
            // throws ArrayIndexOutOfBoundsException; callers only pass indices taken from their
            // lookup strings.
            endX = Integer.parseInt(parts[index]);
        } else {
            startX = Integer.parseInt(parts[index - 1]);
            endX = Integer.parseInt(parts[index]);
        }
        // The file and the strip are read again on every glyph, so one field costs one file read
        // and one bitmap load per character.
        Bitmap bmp = loadBitmap("bitmap", type);
        if (bmp == null) return null;
        // The slice keeps the full strip height, so all glyphs of one type line up vertically.
        return Bitmap.createBitmap(bmp, startX, 0, endX - startX, bmp.getHeight());
    }

    private String holidayLabel(String name, int daysAfter, boolean isSolar) {
        // A count of zero gives "today" wording in front of the name; otherwise the label reads
        // distance, name, number and day word, for example "距X12天" for a holiday named X that is
        // 12 days away.
        if (daysAfter == 0) {
            return "" + "今日" + name;
        }
        return "" + "距" + name + daysAfter + "天";
    }

    private Bitmap renderTextEffect(Paint paint, boolean drawBitmap) {
        // Renders the fields into a bitmap the size of the object. Passing -getX and -getY cancels
        // the getX and getY every draw call adds, so with getX 100 and a field posX of 5 the glyph
        // lands at column 5.
        Bitmap result = Bitmap.createBitmap(dateModel.getWidth(), dateModel.getHeight(), AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(result);
        int textW = drawTextLabel(canvas, 0 - dateModel.getX(), 0 - dateModel.getY(), paint);
        drawDateFields(canvas, paint, 0 - dateModel.getX(), 0 - dateModel.getY(), drawBitmap, textW);
        drawLunarFields(canvas, paint, 0 - dateModel.getX(), 0 - dateModel.getY(), drawBitmap);
        return result;
    }

    private int daysToHoliday(HolidayModel holiday, Calendar todayCal, LunarCalendar lunar) {
        // Type 0 holidays are measured from today's calendar; all other types use the lunar
        // helper's own count from its stored date.
        if (holiday.getType() == 0)
            return lunar.daysToDate(todayCal, holiday.getMonth(), holiday.getDay());
        return lunar.daysUntil(holiday.getMonth(), holiday.getDay());
    }

    private String formatTime(String fmt) {
        Date date = currentDate();
        // Format indexes: 0 removes CJK hour, minute and second tokens; 1 removes 24-hour "HH:"
        // style tokens; 2 and 3, and 4 and 5, remove 12-hour "hh:" tokens under US and CHINA
        // locales respectively. Any other index yields an empty string.
        byte timeFormat = dateModel.getDateTimeFormatIndex();
        String result = "";
        if (timeFormat != 0) {
            if (timeFormat != 1) {
                if (timeFormat != 2 && timeFormat != 3) {
                    if (timeFormat == 4 || timeFormat == 5) {
                        String tmp = fmt;
                        if (!dateModel.getDateHourFlag()) {
                            // Each disabled unit is removed from the pattern together with its
                            // separator. For example, "HH:mm:ss" with seconds off becomes "HH:mm",
                            // and with minutes off becomes "HH:ss".
                            tmp = tmp.replace("hh:", "");
                        }
                        if (!dateModel.getDateMinuteFlag()) {
                            tmp = tmp.replace("mm:", "");
                        }
                        if (!dateModel.getDateSecondFlag()) {
                            tmp = tmp.replace(":ss", "");
                        }
                        result = new SimpleDateFormat(tmp, Locale.CHINA).format(date);
                    }
                } else {
                    String tmp = fmt;
                    if (!dateModel.getDateHourFlag()) {
                        tmp = tmp.replace("hh:", "");
                    }
                    if (!dateModel.getDateMinuteFlag()) {
                        tmp = tmp.replace("mm:", "");
                    }
                    if (!dateModel.getDateSecondFlag()) {
                        tmp = tmp.replace(":ss", "");
                    }
                    result = new SimpleDateFormat(tmp, Locale.US).format(date);
                }
            } else {
                String tmp = fmt;
                if (!dateModel.getDateHourFlag()) {
                    tmp = tmp.replace("HH:", "");
                }
                if (!dateModel.getDateMinuteFlag()) {
                    tmp = tmp.replace("mm:", "");
                }
                if (!dateModel.getDateSecondFlag()) {
                    tmp = tmp.replace(":ss", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
            }
        } else {
            String tmp = fmt;
            if (!dateModel.getDateHourFlag()) {
                tmp = tmp.replace("HH时", "");
            }
            if (!dateModel.getDateMinuteFlag()) {
                tmp = tmp.replace("mm分", "");
            }
            if (!dateModel.getDateSecondFlag()) {
                tmp = tmp.replace("ss秒", "");
            }
            result = new SimpleDateFormat(tmp, Locale.CHINA).format(date);
        }
        return result;
    }

    private String formatWeek(String fmt) {
        Date date = currentDate();
        byte weekFormat = dateModel.getDateWeekFormatIndex();
        // Index 0 formats under the CHINA locale, 1 under US, and 2 uses StringUtils' weekday
        // name; any other index gives an empty string, so drawWeek draws nothing.
        if (weekFormat != 0) {
            if (weekFormat != 1) {
                if (weekFormat != 2) {
                    return "";
                }
                return StringUtils.getWeekdayName(date);
            }
            return new SimpleDateFormat(fmt, Locale.US).format(date);
        }
        return new SimpleDateFormat(fmt, Locale.CHINA).format(date);
    }

    private String formatDate(String fmt) {
        Date date = currentDate();
        byte dateFormat = dateModel.getDateDateFormatIndex();
        String result = "";
        // Each case knows the separator layout of its pattern and removes disabled parts together
        // with their separators. For example, with a pattern of "yyyy-MM-dd", case 1 with the year
        // off leaves "MM-dd". Indexes outside 0 to 9 return an empty string.
        switch (dateFormat) {
            case 0: {
                String tmp = fmt;
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace("yyyy年", "");
                }
                if (!dateModel.getDateMonthFlag()) {
                    tmp = tmp.replace("MM月", "");
                }
                if (!dateModel.getDateDayFlag()) {
                    tmp = tmp.replace("dd日", "");
                }
                result = new SimpleDateFormat(tmp, Locale.CHINA).format(date);
                break;
            }
            case 1: {
                String tmp = fmt;
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace("yyyy-", "");
                }
                if (!dateModel.getDateMonthFlag()) {
                    tmp = tmp.replace("MM-", "");
                }
                if (!dateModel.getDateDayFlag()) {
                    tmp = tmp.replace("-dd", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
                break;
            }
            case 2: {
                String tmp = fmt;
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace("yyyy/", "");
                }
                if (!dateModel.getDateMonthFlag()) {
                    tmp = tmp.replace("MM/", "");
                }
                if (!dateModel.getDateDayFlag()) {
                    tmp = tmp.replace("/dd", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
                break;
            }
            case 3: {
                String tmp = fmt;
                if (!dateModel.getDateMonthFlag()) {
                    tmp = tmp.replace("MM/", "");
                }
                if (!dateModel.getDateDayFlag()) {
                    tmp = tmp.replace("dd/", "");
                }
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace("/yyyy", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
                break;
            }
            case 4: {
                String tmp = fmt;
                if (!dateModel.getDateDayFlag()) {
                    tmp = tmp.replace("dd/", "");
                }
                if (!dateModel.getDateMonthFlag()) {
                    tmp = tmp.replace("MM/", "");
                }
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace("/yyyy", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
                break;
            }
            case 5: {
                String tmp = fmt;
                if (!dateModel.getDateDayFlag()) {
                    tmp = tmp.replace("dd ", "");
                }
                if (!dateModel.getDateMonthFlag()) {
                    // The month token is removed with different surrounding punctuation depending
                    // on whether the day is still shown, so the remaining parts keep a single
                    // separator.
                    if (dateModel.getDateDayFlag()) {
                        tmp = tmp.replace(" MMM.", "");
                    } else {
                        tmp = tmp.replace("MMM.,", "");
                    }
                }
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace(",yyyy", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
                break;
            }
            case 6: {
                String tmp = fmt;
                if (!dateModel.getDateMonthFlag()) {
                    tmp = tmp.replace("MMM. ", "");
                }
                if (!dateModel.getDateDayFlag()) {
                    // The trailing comma after the day is removed only when the month is hidden
                    // too; otherwise it stays as the separator before the year.
                    if (dateModel.getDateMonthFlag()) {
                        tmp = tmp.replace("dd", "");
                    } else {
                        tmp = tmp.replace("dd,", "");
                    }
                }
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace(",yyyy", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
                break;
            }
            case 7: {
                String tmp = fmt;
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace("yyyy.", "");
                }
                if (!dateModel.getDateMonthFlag()) {
                    tmp = tmp.replace("MM.", "");
                }
                if (!dateModel.getDateDayFlag()) {
                    tmp = tmp.replace(".dd", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
                break;
            }
            case 8:
            case 9: {
                String tmp = fmt;
                if (!dateModel.getDateMonthFlag()) {
                    tmp = tmp.replace("MM.", "");
                }
                if (!dateModel.getDateDayFlag()) {
                    tmp = tmp.replace("dd.", "");
                }
                if (!dateModel.getDateYearFlag()) {
                    tmp = tmp.replace(".yyyy", "");
                }
                result = new SimpleDateFormat(tmp, Locale.US).format(date);
                break;
            }
        }
        return result;
    }

    /**
     * Set by updateLayout and initFormatNames; the next draw reads it through formatTime.
     */
    public void setTimeFormat(String format) {
        this.timeFormat = format;
    }

    public void setDateTypeface(Typeface typeface) {
        this.dateTypeface = typeface;
    }

    public void setWeekFormat(String format) {
        this.weekFormat = format;
    }

    public void setHolidays(List holidays) {
        this.holidays = holidays;
    }

    public void setHolidayChars(String chars) {
        this.holidayChars = chars;
    }

    public void setBaseTypeface(Typeface typeface) {
        this.baseTypeface = typeface;
    }

    public boolean isTimeLong() {
        // True for time format indexes 2 and 3, and only when time display is on.
        return dateModel.getDateTimeSelect() && (dateModel.getDateTimeFormatIndex() == 2 || dateModel.getDateTimeFormatIndex() == 3);
    }

    /**
     * Writes the given holiday through HolidayDao.update; any exception is swallowed, and the
     * database manager is closed in every case.
     */
    public void removeHoliday(HolidayModel holidayModel) {
        DatabaseManager dm = null;
        try {
            // Opens the shared DatabaseManager for this call only; the finally block closes it
            // whether or not the DAO call throws.
            dm = DatabaseManager.getInstance();
            dm.open(context);
            HolidayDao dao = new HolidayDao(dm.getDatabase());
            dao.update(holidayModel);
        } catch (Exception ex) {

        } finally {
            if (dm != null) {
                dm.close();
            }
        }
    }

    public boolean isWeekEnglish() {
        // True for week format indexes 1 and 2, and only when week display is on.
        if (!dateModel.getDateWeekSelect()) return false;
        return dateModel.getDateWeekFormatIndex() == 1 || dateModel.getDateWeekFormatIndex() == 2;
    }

    @Override
    public boolean insert(SQLiteDatabase db) {
        // The base record is written first; when the object type is 7 no date row is written, and
        // the result is true.
        if (!super.insert(db)) return false;
        if (dateModel.getObjectType() == 7) return true;
        DateDao dao = new DateDao(db);
        // Saves the date settings through DateDao.update and reports success when the returned
        // count is positive.
        return dao.update(dateModel) > 0L;
    }

    /**
     * Inserts a new holiday record; failures are swallowed and the manager is always closed.
     */
    public void addHoliday(HolidayModel holidayModel) {
        DatabaseManager dm = null;
        try {
            dm = DatabaseManager.getInstance();
            dm.open(context);
            HolidayDao dao = new HolidayDao(dm.getDatabase());
            dao.insert(holidayModel);
        } catch (Exception ex) {

        } finally {
            if (dm != null) {
                dm.close();
            }
        }
    }

    public boolean isDateLong() {
        // True for date format indexes 5 and 6, and only when date display is on.
        if (!dateModel.getDateDateSelect()) return false;
        return dateModel.getDateDateFormatIndex() == 5 || dateModel.getDateDateFormatIndex() == 6;
    }

    /**
     * Deletes the holiday through HolidayDao; errors are ignored and the manager is closed
     * afterwards.
     */
    public void deleteHoliday(HolidayModel holiday) {
        DatabaseManager dm = null;
        try {
            dm = DatabaseManager.getInstance();
            dm.open(context);
            HolidayDao dao = new HolidayDao(dm.getDatabase());
            dao.delete(holiday);
        } catch (Exception ex) {

        } finally {
            if (dm != null) {
                dm.close();
            }
        }
    }

    /**
     * Draws the Gregorian date, week and time portion of the object
     * from the glyph bitmaps, each part placed after the previous one.
     *
     * @param canvas   the canvas to draw on
     * @param drawType when true, nothing is drawn
     */
    protected void drawDateFields(Canvas canvas, Paint paint, int x, int y, boolean drawType, int posX) {
        // The date, week and time fields are chained in that order: each one returns its end
        // position plus the space width, and in single mode the next field starts there.
        if (drawType) {
            return;
        }

        if (!dateModel.getDateSelect()) {
            return;
        }

        if (dateModel.getDateDateSelect()) {
            // The posX passed in comes from drawTextLabel, so in single mode the date starts right
            // after the text label.
            posX = drawDate(canvas, paint, x, y, formatDate(dateFormat), posX) + dateModel.getDateSpaceWidth();
        }

        if (drawType) {
            return;
        }
        if (dateModel.getDateWeekSelect()) {
            posX = drawWeek(canvas, paint, x, y, formatWeek(weekFormat), posX) + dateModel.getDateSpaceWidth();
        }

        if (drawType) {
            return;
        }
        if (dateModel.getDateTimeSelect()) {
            // Time is the last field, so its end position is not kept.
            drawTime(canvas, paint, x, y, formatTime(timeFormat), posX);
        }
    }

    /**
     * Draws the lunar calendar portion (year, lunar date, solar term, holiday countdown).
     * Nothing is drawn when drawType is true or lunar display is off.
     *
     * @param canvas the canvas to draw on
     */
    protected void drawLunarFields(Canvas canvas, Paint paint, int x, int y, boolean drawType) {
        if (drawType) {
            return;
        }

        if (!dateModel.getNongliSelect()) {
            return;
        }

        // The adjusted calendar is built once and shared by every lunar field and by the holiday
        // countdown, so all of them describe the same instant.
        Calendar currentTime = currentCalendar();
        LunarCalendar lunar = new LunarCalendar(currentTime);
        // The lunar line always starts with no previous end position, so its first field uses its
        // configured X.
        int posX = 0;

        if (dateModel.getNongliYearSelect()) {
            posX = drawLunarYear(canvas, paint, x, y, lunar, posX) + dateModel.getDateSpaceWidth();
        }

        if (drawType) {
            return;
        }
        if (dateModel.getNongliDateSelect()) {
            posX = drawLunarDate(canvas, paint, x, y, lunar, posX) + dateModel.getDateSpaceWidth();
        }

        if (drawType) {
            return;
        }
        if (dateModel.getNongliJieQiSelect()) {
            posX = drawSolarTerm(canvas, paint, x, y, lunar, posX) + dateModel.getDateSpaceWidth();
        }

        // The holiday countdown needs both the holiday switch and a non-empty holiday list in the
        // model; without a list there are no names to match.
        if (dateModel.getNongliHolidaySelect() && !StringUtils.isNullOrEmpty(dateModel.getNongliHolidaysContent())) {
            drawHolidayName(canvas, paint, x, y, currentTime, lunar, posX);
        }
    }


    @Override
    public boolean update(SQLiteDatabase db) {
        // The base record is updated first; type 7 objects stop there, and other types save the
        // date row through DateDao.insert.
        if (!super.update(db)) return false;
        if (dateModel.getObjectType() == 7) return true;
        DateDao dao = new DateDao(db);
        return dao.insert(dateModel) > 0L;
    }

    @Override
    public void clearFiles() {
        // Removes the object's data folder recursively, including the content files and bitmaps
        // that glyphBitmap reads.
        String dataDir = getDataDir();
        FileHelper.deleteRecursively(new File(dataDir));
    }

    @Override
    public boolean delete(SQLiteDatabase db) {
        // The base record is deleted first; type 7 objects have no date row to remove.
        if (!super.delete(db)) return false;
        if (dateModel.getObjectType() == 7) return true;
        DateDao dao = new DateDao(db);
        return dao.remove(dateModel) > 0L;
    }

    /**
     * Lists all holidays from the database and replaces built-in names with localized strings; it
     * returns null when the query fails.
     */
    public List loadHolidays() {
        List holidays = null;
        DatabaseManager dm = null;
        try {
            dm = DatabaseManager.getInstance();
            dm.open(context);
            HolidayDao dao = new HolidayDao(dm.getDatabase());
            holidays = dao.listAll();
        } catch (Exception ex) {

        } finally {
            if (dm != null) {
                dm.close();
            }
        }

        if (holidays != null) {
            for (int i = 0; i < holidays.size(); i ++) {
                HolidayModel holiday = (HolidayModel) holidays.get(i);
                if (!holiday.getIsUser()) {
                    // Built-in names come from resources "nongli_holiday_item" plus the order
                    // number, offset by 100 for the traditional script: order 3 becomes
                    // "nongli_holiday_item103". A missing resource (id 0) keeps the stored name.
                    int itemIndx = holiday.getOrderNo();
                    if (!dateModel.getNongliIsSimpleChinese()) {
                        itemIndx += 100;
                    }

                    String itemString = "nongli_holiday_item" + itemIndx;
                    int id = context.getResources().getIdentifier(itemString, "string", context.getPackageName());

                    if (id != 0) {
                        ((HolidayModel) holidays.get(i)).setName(context.getString(id));
                    }

                    // Built-in holidays are always returned unselected; user holidays keep their
                    // stored name and selection.
                    holiday.setSelected(false);
                }
            }
        }


        return holidays;

    }

    public FontModel getDateFont() {
        return this.dateFont;
    }

    public DateModel getDateModel() {
        return dateModel;
    }

    @Override
    public boolean isFinished() {
        // Reports the worker's state; before start has run, the object counts as finished.
        if (worker != null) return worker.isFinished();
        return true;
    }

    public Typeface getDateTypeface() {
        return this.dateTypeface;
    }

    public String buildHolidayChars() {
        // Without holiday content the lookup covers only the four fixed label characters.
        // Otherwise each unique character of every holiday name is appended once, in order of
        // first appearance, after those four.
        if (StringUtils.isNullOrEmpty(dateModel.getNongliHolidaysContent())) {
            return "距天今日";
        }

        // Holiday content is a comma-separated list of entries whose fields are separated by
        // semicolons; the name is the fourth field, so an entry needs at least four fields.
        String[] info = dateModel.getNongliHolidaysContent().split(",");
        String result = "";
        for (int i = 0; i < info.length; i ++) {
            String fields[] = info[i].split(";");
            String name = fields[3];
            for (int j = 0; j < name.length(); j ++) {
                String word = name.substring(j, j+1);
                if (!result.contains(word)) {
                    result += word;
                }
            }
        }

        return "距天今日" + result;
    }

    /**
     * Picks the holiday with the fewest days remaining; on a tie the earlier one wins, and the
     * scan stops early at a holiday falling today. holidays must be non-empty, because element 0
     * is the fallback result.
     */
    public HolidayModel nearestHoliday(Calendar today, LunarCalendar lunar) {
        int days = Integer.MAX_VALUE;
        int ix = 0;
        for (int i = 0; i < holidays.size(); i ++) {
            int days2;
            HolidayModel holiday = (HolidayModel) holidays.get(i);
            if (holiday.getType() == 0) {
                days2 = lunar.daysToDate(today, holiday.getMonth(), holiday.getDay());
            } else {
                days2 = lunar.daysUntil(holiday.getMonth(), holiday.getDay());
            }

            if (days2 < days) {
                ix = i;
                days = days2;
            }

            if (days == 0) {
                break;
            }
        }

        // Stores the smallest day count found, which stays Integer.MAX_VALUE only if no count is
        // smaller.
        this.holidayDays = days;
        return (HolidayModel) holidays.get(ix);
    }

    /**
     * Maps each configured holiday name to the first database holiday with an equal name, after
     * loadHolidays has localized the built-in names. Unknown names are skipped, and repeated names
     * yield repeated entries.
     */
    public List matchHolidays() {
        List ans = new ArrayList();
        if (StringUtils.isNullOrEmpty(dateModel.getNongliHolidaysContent())) {
            return ans;
        }

        List all = loadHolidays();
        String[] info = dateModel.getNongliHolidaysContent().split(",");
        for (int i = 0; i < info.length; i ++) {
            String fields[] = info[i].split(";");
            String name = fields[3];
            for (int j = 0; j < all.size(); j++) {
                if (name.equals(((HolidayModel) all.get(j)).getName())) {
                    ans.add((HolidayModel) all.get(j));
                    break;
                }
            }
        }

        return ans;
    }

    public FontModel getTextFont() {
        return this.textFont;
    }

    @Override
    public boolean isStopped() {
        // Same fallback as isFinished: with no worker, the object reports stopped.
        if (worker != null) return worker.isStopped();
        return true;
    }

    /**
     * True when any enabled field uses its CJK-style format: date index 0, time index 0, 4 or 5,
     * or week index 0.
     */
    public boolean usesDefaultFormat() {
        if (dateModel.getDateDateSelect() && dateModel.getDateDateFormatIndex() == 0) {
            return true;
        }

        if (dateModel.getDateTimeSelect() && (dateModel.getDateTimeFormatIndex() == 0 ||
                dateModel.getDateTimeFormatIndex() == 4 ||
                dateModel.getDateTimeFormatIndex() == 5)) {
            return true;
        }

        if (dateModel.getDateWeekSelect() && dateModel.getDateWeekFormatIndex() == 0 ) {
            return true;
        }

        return false;
    }

    public void initFormatNames() {
        String dateFormatName = "";
        String timeFormatName = "";
        String weekFormatName = "";
        // Chooses the resource pattern set from the locale's country. Outside CN it uses the item2
        // patterns and resets all three format indexes to 1, so the formatters take the matching
        // branches.
        if (LocaleManager.getInstance().getLocale().getCountry().equals("CN") ) {
            dateFormatName = "program_property_date_date_format_item1";
            timeFormatName = "program_property_date_time_format_item1";
            weekFormatName = "program_property_date_week_format_item1";
        } else {
            dateFormatName = "program_property_date_date_format_item2";
            timeFormatName = "program_property_date_time_format_item2";
            weekFormatName = "program_property_date_week_format_item2";
            dateModel.setDateDateFormatIndex((byte) 1);
            dateModel.setDateTimeFormatIndex((byte) 1);
            dateModel.setDateWeekFormatIndex((byte) 1);
        }

        // getIdentifier returns 0 for a missing resource, and getString then throws
        // Resources.NotFoundException, so these pattern resources must exist.
        int id = context.getResources().getIdentifier(dateFormatName, "string", context.getPackageName());
        this.setDateFormat(context.getString(id));

        id = context.getResources().getIdentifier(timeFormatName, "string", context.getPackageName());
        this.setTimeFormat(context.getString(id));

        id = context.getResources().getIdentifier(weekFormatName, "string", context.getPackageName());
        this.setWeekFormat(context.getString(id));
    }

    public boolean hasHoliday(String holiday) {
        List holidays = loadHolidays();
        if (holidays == null) return false;
        for (int i = 0; i < holidays.size(); i ++) {
            if (holiday.equals(((HolidayModel) holidays.get(i)).getName())) return true;
        }

        return false;
    }

    @Override
    public void updateLayout(SQLiteDatabase db, Point parentClient, int index, int level) {
        super.updateLayout(db, parentClient, index, level);
        // context must be an Activity, because the typeface loader is reached through its
        // Application.
        FkPlayerApp app = (FkPlayerApp)((Activity)context).getApplication();

        FontDao fontDao = new FontDao(db);
        // Looks up both font records by the IDs stored in the model and converts them to typefaces
        // for the label and the date fields.
        textFont = fontDao.findById(dateModel.getTextFontID());
        setBaseTypeface(app.getTypeface(context, textFont));

        dateFont = fontDao.findById(dateModel.getDateFontID());
        setDateTypeface(app.getTypeface(context, dateFont));

        if (needsResize) {
            needsResize = false;
        }

        // Format indexes are zero-based while the resource suffixes start at 1, so index 0 loads
        // "..._item1".
        String dateFormatName = "program_property_date_date_format_item" + (dateModel.getDateDateFormatIndex() + 1);
        int id = context.getResources().getIdentifier(dateFormatName, "string", context.getPackageName());
        this.setDateFormat(context.getString(id));

        dateFormatName = "program_property_date_week_format_item" + (dateModel.getDateWeekFormatIndex() + 1);
        id = context.getResources().getIdentifier(dateFormatName, "string", context.getPackageName());
        this.setWeekFormat(context.getString(id));

        dateFormatName = "program_property_date_time_format_item" + (dateModel.getDateTimeFormatIndex() + 1);
        id = context.getResources().getIdentifier(dateFormatName, "string", context.getPackageName());
        this.setTimeFormat(context.getString(id));
    }

    /**
     * True when a holiday with the same name exists under a different ID, so renaming a record to
     * its own current name does not count as a clash.
     */
    public boolean hasOtherHoliday(String holiday, String id) {
        List holidays = loadHolidays();
        if (holidays == null) return false;

        for (int i = 0; i < holidays.size(); i ++) {
            if (!holiday.equals(((HolidayModel) holidays.get(i)).getName())) continue;
            if (id.equals(((HolidayModel)holidays.get(i)).getID())) continue;
            return true;
        }

        return false;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, boolean drawType) {
        // A true drawType skips drawing entirely; the same flag is passed on to the helpers, which
        // also return early when it is set.
        if (drawType) {
            return;
        }

        // Any text-effect content switches to the masked path: the fields are rendered off-screen
        // and combined with the effect image through BitmapUtils2.applyMask. If either bitmap is
        // missing, nothing is drawn.
        if (!dateModel.getTextEffectContent().isEmpty()) {
            String dir = getBitmapDir("texteffect");
            String prefix = getFilePrefix("C", 0);
            Bitmap bitmap = BitmapUtils.loadBitmapFile(dir, prefix, 0, 1);
            if (bitmap != null) {
                Bitmap textBmp = renderTextEffect(paint, drawType);
                if (textBmp != null) {
                    Bitmap bmp = BitmapUtils2.applyMask(bitmap, textBmp);
                    if (bmp != null) {
                        canvas.drawBitmap(bmp, dateModel.getX()+x, dateModel.getY()+y, paint);
                    }
                }
            }
        } else {
            // Plain path: the text label comes first, and its width is passed on as the start
            // position for the date fields; the lunar line is positioned on its own.
            int posX = drawTextLabel(canvas, x, y, paint);
            drawDateFields(canvas, paint, x, y, drawType, posX);
            drawLunarFields(canvas, paint, x, y, drawType);
        }
    }


    /**
     * Reads the comma separated glyph offsets of the given glyph type
     * from the object's content folder.
     *
     * @param type the glyph type
     * @return file content, or an empty string by default
     */
    public String readContentFile(byte type) {
        // Path layout: the data folder, then "content", then "<objectID>_<type>.txt"; glyphBitmap
        // relies on this name to find each glyph type's offsets.
        String filePath = getDataDir() + File.separator + "content" + File.separator + getModel().getObjectID() + "_" + (int) type + ".txt";
        String content = FileHelper.readTextFile(filePath, "");
        return content;
    }

    @Override
    public void start() {
        // A new worker is created on each start, replacing the reference to any previous one.
        worker = new DateThread(this);
        worker.setStopped(false);
        worker.start();
    }

    public void setDateFormat(String format) {
        this.dateFormat = format;
    }

    @Override
    public void stop(boolean blocked) {
        if (worker != null) {
            try {
                // Sets the worker's stop flag. When blocked is true it also waits for the thread
                // to end; exceptions from the join are swallowed.
                worker.setStopped(true);
                if (blocked) {
                    worker.join();
                }
            } catch (Exception ex) {

            }
        }
    }

    public void setDateFont(FontModel font) {
        this.dateFont = font;
    }
}
