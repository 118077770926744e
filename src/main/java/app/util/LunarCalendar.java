/*
 * Converts a java.util.Calendar date into a lunar year, month and day, a leap-month flag and the
 * nearest solar term, then renders them as Chinese text. setDate, which the constructor calls,
 * counts days from the start of 2000 with dateDifference. setDateFromOffset walks that count
 * through year and month lengths unpacked from the numeric tables, and locateSolarTerm picks the
 * current or next term. The six state fields below feed every naming and countdown method, so they
 * hold meaningful values only after setDate has run. Each name is built by taking single
 * characters by position from fixed simplified or traditional strings.
 */
package app.util;

/**
 * 农历日历转换工具类
 * 将公历日期转换为农历显示
 */
public class LunarCalendar {
    /**
     * Lunar year of the current date; setDate leaves it between 1999 and the last year the tables
     * cover.
     */
    private int lunarYear = 2000;
    private int lunarMonth = 1;
    /**
     * True when the current day falls in the intercalary copy of lunarMonth, not the regular month
     * of that number.
     */
    private boolean leapMonth = false;
    private int lunarDay = 1;
    /**
     * Solar term index from 0 to 23, two per Gregorian month; locateSolarTerm wraps December's
     * follow-on term back to 0.
     */
    private int termIndex = 0;
    /**
     * Days from the current date until the term in termIndex; 0 means the term falls today.
     */
    private int termOffset = 0;

    // 农历数据 - 从2000年到2050年的农历数据
    int[] yearInfo = {
            51552, 54440, 54432, 55888, 23208, 22176, 43736, 9680, 37584, 51544, 43344, 46240, 46416, 44368, 21928,
            19360, 42416, 21176, 21168, 43312, 29864, 27296, 44368, 19880, 19296, 42352, 42208, 53856, 59696, 54576,
            23200, 27472, 38608, 19176, 19152, 42192, 53848, 53840, 54560, 55968, 46496, 22224, 19160, 18864, 42168,
            42160, 43600, 46376, 27936, 44448, 21936
    };

    /**
     * Each entry covers two consecutive years starting at 2000: getLeapMonth reads the high nibble
     * for the even year and the low nibble for the odd year, and 0 means no leap month.
     */
    int[] leapMonthTable = {
            0x04, 0x00, 0x20, 0x70,
            0x05, 0x00, 0x40, 0x90,
            0x06, 0x00, 0x40, 0x02,
            0x06, 0x00, 0x50, 0x03,
            0x0b, 0x00, 0x60, 0x05,
            0x00, 0x20, 0x70, 0x05,
            0x00, 0x30
    };

    /**
     * Twelve entries per year starting at 2000, indexed (year - 2000) * 12 + month - 1.
     * locateSolarTerm turns the high nibble into the first term's day (15 - nibble) and the low
     * nibble into the second term's day (15 + nibble).
     */
    int[] termDayTable = {
            150, 180, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165, 165, 166, 166, 136, 136, 136,
            120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151,
            136, 120, 120, 105, 120, 135, 150, 180, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165,
            165, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 166, 150, 136, 136, 120, 120, 135, 135,
            149, 180, 150, 165, 150, 151, 136, 120, 120, 105, 120, 135, 150, 180, 165, 181, 166, 166, 135, 136, 135,
            120, 135, 134, 165, 179, 165, 181, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 166, 150,
            136, 136, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 121, 120, 135, 150, 180, 165,
            181, 165, 166, 135, 136, 135, 120, 135, 134, 165, 179, 165, 181, 166, 166, 135, 136, 136, 120, 135, 135,
            165, 180, 150, 165, 166, 150, 136, 136, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120,
            121, 119, 135, 149, 180, 165, 180, 165, 166, 135, 136, 135, 120, 135, 134, 165, 195, 165, 181, 166, 166,
            135, 136, 136, 120, 135, 135, 165, 180, 166, 165, 166, 150, 136, 136, 120, 120, 135, 135, 165, 180, 150,
            165, 150, 150, 136, 120, 120, 121, 119, 135, 149, 180, 165, 180, 165, 166, 151, 135, 135, 120, 135, 134,
            165, 195, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 180, 165, 165, 166, 150, 136, 136, 136,
            120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 121, 119, 135, 149, 180, 165, 180, 165, 166,
            151, 135, 135, 120, 135, 150, 165, 195, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165,
            165, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 120, 135, 135,
            149, 180, 165, 180, 165, 166, 151, 135, 135, 120, 135, 150, 165, 195, 165, 181, 166, 166, 135, 136, 136,
            120, 135, 134, 165, 179, 165, 165, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 150, 150,
            136, 120, 120, 120, 135, 135, 149, 180, 165, 180, 165, 166, 151, 135, 135, 120, 135, 150, 165, 195, 165,
            181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165, 165, 166, 166, 136, 136, 136, 120, 135, 135,
            165, 180, 150, 165, 166, 150, 136, 136, 120, 120, 135, 135, 149, 180, 165, 180, 165, 166, 151, 135, 135,
            120, 135, 150, 165, 195, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165, 165, 166, 166,
            136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 166, 150, 136, 136, 120, 120, 135, 135, 149, 180, 165,
            180, 165, 166, 151, 135, 135, 120, 135, 150, 165, 195, 165, 181, 165, 166, 135, 136, 135, 120, 135, 134,
            165, 179, 165, 181, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 166, 150, 136, 136, 120,
            120, 135, 135, 149, 180, 165, 180, 165, 166, 151, 135, 135, 136, 135, 150, 165, 195, 165, 180, 165, 166,
            135, 136, 135, 120, 135, 134, 165, 179, 165, 181, 166, 166, 135, 136, 136, 120, 135, 135, 165, 180, 150,
            165, 166, 150, 136, 136, 120, 120, 135, 135, 149, 180, 165, 180, 165, 165, 151, 135, 135, 136, 134, 150,
            164, 195, 165, 180, 165, 166, 151, 135, 135, 120, 135, 134, 165, 195, 165, 181, 166, 166, 135, 136, 136,
            120, 135, 135
    };

    /**
     * Two entries per term index, giving the positions of the term's two characters in the strings
     * used by solarTermName.
     */
    public byte[] termCharIndex = {
            0x00, 0x02, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x04, 0x09, 0x0a, 0x0b, 0x0c, 0x05,
            0x03, 0x0d, 0x00, 0x0e, 0x0f, 0x10, 0x0d, 0x11, 0x00, 0x12, 0x01, 0x12, 0x03, 0x13, 0x14, 0x12,
            0x15, 0x16, 0x13, 0x09, 0x02, 0x16, 0x17, 0x18, 0x03, 0x19, 0x00, 0x1a, 0x01, 0x1a, 0x19, 0x11
    };

    /**
     * 构造农历计算器
     * @param solarDate 公历日期
     */
    public LunarCalendar(java.util.Calendar solarDate) {
        // All lunar and solar-term fields are filled here, so the naming methods can be called at
        // once.
        setDate(solarDate);
    }

    /**
     * Returns the signed day count from the second Gregorian date to the first, with months
     * 1-based. For example, (2000,3,1) against (2000,1,1) gives day1 = 1 + 59 + 1 = 61 and day2 =
     * 1, so the result is 60.
     */
    public int dateDifference(int solarYear1, int solarMonth1, int solarDay1, int solarYear2, int solarMonth2, int solarDay2) {
        // Day of the year from cumulative month lengths for a common year, plus one when a leap
        // year is past February.
        int day1 = solarDay1 + new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334}[solarMonth1 - 1] + ((isLeapYear(solarYear1) && solarMonth1 > 2) ? 1 : 0);
        int day2 = solarDay2 + new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334}[solarMonth2 - 1] + ((isLeapYear(solarYear2) && solarMonth2 > 2) ? 1 : 0);
        // Leap days before each year come from (y-1)/4 - (y-1)/100 + (y-1)/400; their difference
        // plus 365 per year plus the day-of-year gap gives the total.
        return ((solarYear1 - 1) / 4 - (solarYear2 - 1) / 4
                - ((solarYear1 - 1) / 100 - (solarYear2 - 1) / 100)
                + ((solarYear1 - 1) / 400 - (solarYear2 - 1) / 400)
                + (solarYear1 - solarYear2) * 365 + day1 - day2);
    }

    /**
     * Turns a day offset from the start of 2000 into lunarYear, lunarMonth, lunarDay and
     * leapMonth.
     */
    void setDateFromOffset(int offset) {
        int daysInYear;
        // Offsets 0–5 map to month 11, days 25–30 of 1999, and offsets 6–34 map to month 12, days
        // 1–29. Anything larger is counted from month 1, day 1 of 2000.
        if (offset < 35) {
            lunarYear = 1999;
            if (offset < 6) {
                lunarMonth = 11;
                lunarDay = 25 + offset;
            } else {
                lunarMonth = 12;
                lunarDay = offset - 5;
            }
        } else {
            offset -= 35;
            lunarYear = 2000;
            lunarMonth = 1;
            lunarDay = 1;
            daysInYear = getYearDays(lunarYear);
            // Drop whole lunar years, using getYearDays for lengths that include any leap month,
            // until the rest fits inside one year.
            while (offset >= daysInYear) {
                offset -= daysInYear;
                daysInYear = getYearDays(++lunarYear);
            }
            leapMonth = false;
            daysInYear = getMonthInfo(lunarYear, lunarMonth);
            // The low 16 bits of the month info give the regular month's length. A leap month
            // comes right after its regular month, so it is checked only once that month is used
            // up.
            while (offset >= (daysInYear & 0xffff)) {
                offset -= daysInYear & 0xffff;
                if (lunarMonth == getLeapMonth(lunarYear)) {
                    int daysInLeapMonth;
                    // The high 16 bits hold the leap month's length; they are nonzero only for the
                    // year's leap month.
                    daysInLeapMonth = daysInYear >> 16 & 0xffff;
                    if (offset < daysInLeapMonth) {
                        leapMonth = true;
                        break;
                    }
                    offset -= daysInLeapMonth;
                }
                daysInYear = getMonthInfo(lunarYear, ++lunarMonth);
            }
            // The remaining offset is zero-based, so offset 0 lands on day 1.
            lunarDay += offset;
        }
    }

    /**
     * Years outside 2000–2050 are replaced by 2000 while the month and day are kept, so every
     * table lookup below stays in range.
     */
    public void setDate(java.util.Calendar solarDate) {
        int year = solarDate.get(java.util.Calendar.YEAR);

        if (year < 2000 || year > 2050) {
            year = 2000;
        }

        // Calendar.MONTH is zero-based, so 1 is added to both calls.
        int dateOffset = dateDifference(year,
                solarDate.get(java.util.Calendar.MONTH) + 1,
                solarDate.get(java.util.Calendar.DATE),
                2000, 1, 1);

        setDateFromOffset(dateOffset);
        // Uses the possibly replaced year, so the solar term is looked up from the same year row
        // as the lunar date.
        locateSolarTerm(year, solarDate.get(java.util.Calendar.MONTH) + 1,
                solarDate.get(java.util.Calendar.DATE));
    }  // End of setDate()

    /**
     * Returns the days from the current lunar date to the next occurrence of lunar month/day. A
     * target flagged with 0x80 as a leap month returns 999 without any counting.
     */
    public int daysUntil(int month, int day) {
        int dayCount = 0;
        boolean isLeap = (month & 0x80) != 0;
        if (isLeap) {
            return 999;
        }
        month = month & 0x7f;
        // Target later this year: count the rest of the current month, all months in between
        // (regular plus leap lengths), then the target day. For example, on month 3 day 10 of a
        // 30-day month, with a 29-day month 4, target month 5 day 1 gives 20 + 29 + 1 = 50.
        if (month > lunarMonth) {
            int info;
            info = getMonthInfo(lunarYear, lunarMonth);
            // Inside a leap month only its own remaining days are left. Otherwise the rest of the
            // regular month plus its leap copy (0 if none) is added.
            if (leapMonth) {
                dayCount += (info >> 16 & 0xffff) - lunarDay;
            } else {
                dayCount += (info >> 16 & 0xffff) + ((info & 0xffff) - lunarDay);
            }

            for (int i = lunarMonth + 1; i < month; i++) {
                info = getMonthInfo(lunarYear, i);
                dayCount += (info & 0xffff) + (info >> 16 & 0xffff);
            }
        } else if (month != lunarMonth || leapMonth || lunarDay > day) {
            int info;
            info = getMonthInfo(lunarYear, lunarMonth);
            if (leapMonth) {
                dayCount += (info >> 16 & 0xffff) - lunarDay;
            } else {
                dayCount += (info >> 16 & 0xffff) + ((info & 0xffff) - lunarDay);
            }

            for (int i = lunarMonth + 1; i <= 12; i++) {
                info = getMonthInfo(lunarYear, i);
                dayCount += (info & 0xffff) + (info >> 16 & 0xffff);
            }
            int nextYear;
            // The year after 2050 has no table data, so the last year's month lengths are reused.
            if (lunarYear >= 2050) {
                nextYear = 2050;
            } else {
                nextYear = lunarYear + 1;
            }

            for (int i = 1; i < month; i++) {
                info = getMonthInfo(nextYear, i);
                dayCount += (info & 0xffff) + (info >> 16 & 0xffff);
            }
        } else {
            // Same month, not leap, target day not yet passed: a plain difference, 0 when it is
            // today.
            return day - lunarDay;
        }  // End if

        dayCount += day;
        return dayCount;
    }  // End of daysUntil()

    /**
     * Sets termIndex and termOffset to the solar term on or after the given Gregorian date. Each
     * month has two term days taken from termDayTable; for example, nibbles 9 and 6 give days 6
     * and 21.
     */
    public void locateSolarTerm(int year, int month, int day) {
        int days;
        int monthIndex = month;
        // Outside 2000–2050, monthIndex is just the month, so the 2000 row is used.
        if (year >= 2000 && year <= 2050) {
            monthIndex = (year - 2000) * 12 + month;
        }
        days = 15 - (termDayTable[monthIndex - 1] >> 4);
        int nextDays = ((termDayTable[monthIndex - 1]) & 0xf) + 15;
        // On or before the first term day, the first term of this month is next; between the two
        // term days, the second is next.
        if (day <= days) {
            termIndex = (month - 1) * 2;
            termOffset = days - day;
        } else if (day <= nextDays) {
            termIndex = (month - 1) * 2 + 1;
            termOffset = nextDays - day;
        } else {
            // Past both term days, the next term is the first one of the following month, read
            // from the next table entry. After the table's last entry, the high nibble of the last
            // year's January entry is used instead.
            days = 15 - (monthIndex < termDayTable.length ? (termDayTable[monthIndex] >> 4)
                    : (termDayTable[termDayTable.length - 12] >> 4));
            // December wraps to index 0: 12 * 2 % 24 = 0.
            termIndex = month * 2 % 24;
            // Days left in this month plus the next month's first term day.
            termOffset = getSolarMonthDays(year, month) - day + days;
        }  // End if
    }  // End of locateSolarTerm()

    /**
     * Returns the days from solar_date to the next occurrence of the Gregorian month/day, counting
     * today as 0 when they match.
     */
    public int daysToDate(java.util.Calendar solar_date, int month, int day) {
        int daysDifference = 0;
        // February is held at 28; leap days are added separately below.
        int[] daysOfSolarMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int y = solar_date.get(java.util.Calendar.YEAR);
        int m = solar_date.get(java.util.Calendar.MONTH) + 1;
        int d = solar_date.get(java.util.Calendar.DATE);

        // Target later this year: rest of this month, full months in between, then the target day.
        // A leap day is added only when February 29 lies between them.
        if (month > m) {
            daysDifference += daysOfSolarMonth[m - 1] - d;

            for (int i = m + 1; i < month; i++) {
                daysDifference += daysOfSolarMonth[i - 1];
            }

            daysDifference += day;
            if (isLeapYear(y) && m <= 2 && month > 2) {
                daysDifference += 1;
            }
        } else if (month == m && d <= day) {
            return day - d;
        } else {
            // Otherwise wrap to next year. For example, December 30 to January 2 gives 31 - 30 =
            // 1, plus 2, so 3.
            daysDifference += daysOfSolarMonth[m - 1] - d;

            for (int i = m + 1; i <= 12; i++) {
                daysDifference += daysOfSolarMonth[i - 1];
            }

            for (int i = 1; i < month; i++) {
                daysDifference += daysOfSolarMonth[i - 1];
            }

            daysDifference += day;
            // This year's February 29 is still ahead when the start is in January or February.
            if (isLeapYear(y) && m <= 2) {
                daysDifference += 1;
            }

            // Next year's leap day counts only if the target is after February.
            if (isLeapYear(y + 1) && month > 2) {
                daysDifference += 1;
            }
        }  // End if

        return daysDifference;
    }  // End of daysToDate()

    /**
     * Builds the two-character day name from positions in a 16-character string; the simplified
     * and traditional strings differ only at position 12, which this method never reads.
     */
    public String dayName(boolean simplified) {
        String s;

        if (simplified == false) { // Traditional
            // Days 1–10 use the character at 14 followed by the numeral at day - 1.
            if (lunarDay <= 10) {
                s = "一二三四五六七八九十正冬臘月初廿".substring(14, 15) + "一二三四五六七八九十正冬臘月初廿".substring(lunarDay - 1, lunarDay);
            } else if (lunarDay < 20) {
                s = "一二三四五六七八九十正冬臘月初廿".substring(9, 10) + "一二三四五六七八九十正冬臘月初廿".substring(lunarDay - 11, lunarDay - 10);
            } else if (lunarDay == 20) {
                s = "一二三四五六七八九十正冬臘月初廿".substring(1, 2) + "一二三四五六七八九十正冬臘月初廿".substring(9, 10);
            } else if (lunarDay < 30) {
                s = "一二三四五六七八九十正冬臘月初廿".substring(15, 16) + "一二三四五六七八九十正冬臘月初廿".substring(lunarDay - 21, lunarDay - 20);
            } else {
                s = "一二三四五六七八九十正冬臘月初廿".substring(2, 3) + "一二三四五六七八九十正冬臘月初廿".substring(9, 10);
            }
        } else { // Simplified
            if (lunarDay <= 10) {
                s = "一二三四五六七八九十正冬腊月初廿".substring(14, 15) + "一二三四五六七八九十正冬腊月初廿".substring(lunarDay - 1, lunarDay);
            } else if (lunarDay < 20) {
                s = "一二三四五六七八九十正冬腊月初廿".substring(9, 10) + "一二三四五六七八九十正冬腊月初廿".substring(lunarDay - 11, lunarDay - 10);
            } else if (lunarDay == 20) {
                s = "一二三四五六七八九十正冬腊月初廿".substring(1, 2) + "一二三四五六七八九十正冬腊月初廿".substring(9, 10);
            } else if (lunarDay < 30) {
                s = "一二三四五六七八九十正冬腊月初廿".substring(15, 16) + "一二三四五六七八九十正冬腊月初廿".substring(lunarDay - 21, lunarDay - 20);
            } else {
                s = "一二三四五六七八九十正冬腊月初廿".substring(2, 3) + "一二三四五六七八九十正冬腊月初廿".substring(9, 10);
            }
        }
        return s;
    }  // End of dayName()

    /**
     * On the term day itself, the result is a fixed two-character prefix plus the term's two
     * characters. Otherwise it is the character at 27, the term's two characters, the day count in
     * digits, then the character at 28.
     */
    public String solarTermName(boolean simplified) {
        String s = "";

        if (termOffset == 0) {
            if (simplified) {
                s = "今日" + "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日".substring(termCharIndex[(termIndex) * 2], termCharIndex[(termIndex) * 2] + 1)
                        + "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日".substring(termCharIndex[(termIndex) * 2 + 1], termCharIndex[(termIndex) * 2 + 1] + 1);
            } else {
                s = "今日" + "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日".substring(termCharIndex[(termIndex) * 2], termCharIndex[(termIndex) * 2] + 1)
                        + "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日".substring(termCharIndex[(termIndex) * 2 + 1], termCharIndex[(termIndex) * 2 + 1] + 1);
            }
        } else if (simplified) {
            s = "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日".substring(27, 27 + 1) +
                    "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日".substring(termCharIndex[(termIndex) * 2], termCharIndex[(termIndex) * 2] + 1)
                    + "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日".substring(termCharIndex[(termIndex) * 2 + 1], termCharIndex[(termIndex) * 2 + 1] + 1);
            // The tens digit is written only when nonzero: an offset of 12 appends "1" then "2",
            // while 5 appends just "5".
            if (termOffset / 10 != 0) {
                s = s + termOffset / 10;
            }
            s = s + termOffset % 10 + "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日".substring(28, 28 + 1);
        } else {
            s = "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日".substring(27, 27 + 1)
                    + "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日".substring(termCharIndex[(termIndex) * 2], termCharIndex[(termIndex) * 2] + 1)
                    + "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日".substring(termCharIndex[(termIndex) * 2 + 1], termCharIndex[(termIndex) * 2 + 1] + 1);
            if (termOffset / 10 != 0) {
                s = s + termOffset / 10;
            }
            s = s + termOffset % 10 + "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日".substring(28, 28 + 1);
        }
        return s;
    }  // End of solarTermName()

    /**
     * Month 1, 11 and 12 each use a special character at 10, 11 or 12. Months 2–10 use the numeral
     * at month - 1, and the character at 13 always follows. The leap flag does not change the
     * name.
     */
    public String monthName(boolean simplified) {
        String s = "";
        if (simplified == false) { // Traditional
            switch (lunarMonth) {
                case 1:
                    s += "一二三四五六七八九十正冬臘月初廿".substring(10, 10 + 1);
                    break;
                case 11:
                    s += "一二三四五六七八九十正冬臘月初廿".substring(11, 11 + 1);
                    break;
                case 12:
                    s += "一二三四五六七八九十正冬臘月初廿".substring(12, 12 + 1);
                    break;
                default:
                    if (lunarMonth <= 10) {
                        s += "一二三四五六七八九十正冬臘月初廿".substring(lunarMonth - 1, lunarMonth);
                    }  // End if
                    break;
            }  // End switch

            // Add extra '月' after month
            s += "一二三四五六七八九十正冬臘月初廿".substring(13, 13 + 1);
        } else {  // Simplified
            switch (lunarMonth) {
                case 1:
                    s += "一二三四五六七八九十正冬腊月初廿".substring(10, 10 + 1);
                    break;
                case 11:
                    s += "一二三四五六七八九十正冬腊月初廿".substring(11, 11 + 1);
                    break;
                case 12:
                    s += "一二三四五六七八九十正冬腊月初廿".substring(12, 12 + 1);
                    break;
                default:
                    if (lunarMonth <= 10) {
                        s += "一二三四五六七八九十正冬腊月初廿".substring(lunarMonth - 1, lunarMonth);
                    }  // End if
                    break;
            }  // End switch

            // Add extra '月' after month
            s += "一二三四五六七八九十正冬腊月初廿".substring(13, 13 + 1);
        }  // End if
        return s;
    }  // End of monthName()

    /**
     * Month name followed by day name, in the same script.
     */
    public String lunarDateText(boolean simplified) {
        return monthName(simplified) + dayName(simplified);
    }

    public String yearName(boolean simplified) {
        return yearGanzhi(simplified);
    }

    /**
     * Stem index i and branch index j both come from lunarYear - 4. In the string, positions 1–10
     * hold stems, 11–22 branches and 23–34 animals, and each part is read at its offset plus the
     * index. For 2000, i = 6 and j = 8 select positions 7, 19 and 31.
     */
    public String yearGanzhi(boolean simplified) {
        int i = (lunarYear - 4) % 10;
        int j = (lunarYear - 4) % 12;
        String s = "";

        if (simplified == false) { // Traditional
            s = "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龍蛇馬羊猴雞狗豬".substring(i + 1, i + 2);
            s += "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龍蛇馬羊猴雞狗豬".substring(j + 11, j + 12);
            s += "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龍蛇馬羊猴雞狗豬".substring(j + 23, j + 24);
            s += "年";
        } else { // Simplified
            s = "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龙蛇马羊猴鸡狗猪".substring(i + 1, i + 2);
            s += "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龙蛇马羊猴鸡狗猪".substring(j + 11, j + 12);
            s += "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龙蛇马羊猴鸡狗猪".substring(j + 23, j + 24);
            s += "年";
        }  // End if

        return s;
    }  // End of yearGanzhi()

    /**
     * Returns the leap month number of a lunar year from 2000 on, or 0 when it has none. For
     * example, 2001 reads the low nibble of entry 0.
     */
    int getLeapMonth(int lunarYear) {
        int flag = leapMonthTable[(lunarYear - 2000) >> 1];
        if ((lunarYear & 1) != 0) {
            return flag & 0x0f;
        } else {
            return flag >> 4;
        }  // End if
    }  // End of getLeapMonth()

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400.
     */
    public boolean isLeapYear(int solarYear) {
        if ((solarYear % 4 == 0 && solarYear % 100 != 0) ||
                (solarYear % 400 == 0)) {
            return true;
        }

        return false;
    }  // End of isLeapYear()

    /**
     * Packs the regular month's length (29 or 30) into the low 16 bits. When the month is the
     * year's leap month, the leap copy's length goes into the high 16 bits.
     */
    int getMonthInfo(int lunarYear, int lunarMonth) {
        int dayCount;
        // Years before 2000 have no table row: month 11 gets 30 days, every other month 29, and
        // none has a leap copy.
        if (lunarYear < 2000) {
            dayCount = (lunarMonth == 0xB) ? 30 : 29;
        } else {
            // Month m is read from bit 16 - m of the year's entry. Months after the leap month sit
            // one bit lower, because the leap month's bit is one below its regular month's bit.
            int testBit = 16 - lunarMonth;
            int leapMonth = getLeapMonth(lunarYear);

            if (lunarMonth > leapMonth && leapMonth != 0) {
                testBit--;
            }

            if ((yearInfo[lunarYear - 2000] & (0x1 << testBit)) != 0) {
                dayCount = 30;
            } else {
                dayCount = 29;
            }

            if (lunarMonth == leapMonth) {
                if ((yearInfo[lunarYear - 2000] & (0x1 << (testBit - 1))) != 0) {
                    dayCount |= 30 << 16;
                } else {
                    dayCount |= 29 << 16;
                }  // End if
            }  // End if
        }  // End if

        return dayCount;
    }  // End of getMonthInfo()

    /**
     * Sum of all twelve months, each counted with its leap copy when it has one.
     */
    int getYearDays(int year) {
        int daySum = 0;
        for (int i = 0x1; i <= 12; i++) {
            int countPerMonth = getMonthInfo(year, i);
            daySum += (countPerMonth >> 16 & 0xffff);
            daySum += countPerMonth & 0xffff;
        }

        return daySum;
    }  // End of getYearDays()

    /**
     * Returns 0 for a month number outside 1–12.
     */
    int getSolarMonthDays(int solarYear, int solarMonth) {
        switch (solarMonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;

            case 2:
                if (isLeapYear(solarYear)) {
                    return 29;
                } else {
                    return 28;
                }

            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
        }

        return 0;
    }  // End of getSolarMonthDays()
}  // End of class
