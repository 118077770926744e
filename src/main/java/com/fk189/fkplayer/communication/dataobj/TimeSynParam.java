/*
 * Describes a device time-sync setting: source and mode, a time zone with a separate sign flag, a
 * date and time, NTP settings and a time offset. All of these are public ints except the NTP
 * server string. fromBytes and toBytes use one record of fourteen ints followed by a
 * length-prefixed UTF-8 server name, in the same order both ways. updateCurrentTime fills the date
 * and time fields from the clock, and toTaskTimingModel copies the setting into a
 * TaskNetTimingModel. Callers that want the current time must call updateCurrentTime before
 * converting or encoding.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TaskNetTimingModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;
import java.util.Calendar;

// 时间同步
public class TimeSynParam implements Serializable {
    // 时间同步方式
    public static final int TimeSynTypeSystem = 0;  // 本地系统时间
    public static final int TimeSynTypeDateTime = 1; // 自定义时间

    // 时间同步模式
    public static final int TimeSynModeAuto = 0; // 自动同步
    public static final int TimeSynModeManual = 1; // 手动同步

    public int type;  // 时间同步方式
    public int mode; // 时间同步模式
    public int timeZoneSet;   // 是否设置时区
    public int timeZoneFlag;  // 正负值
    /**
     * Magnitude in minutes, since updateCurrentTime adds it with Calendar.MINUTE; the sign comes
     * from timeZoneFlag, where 1 means positive and any other value negative.
     */
    public int timeZone;      // 时区值
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int ntpSet;        // 是否设置NTP
    public String ntpServer;  // NTP地址
    public int timeOffsetEnable;  // 是否自动偏移
    public int timeOffset;        // 自动偏移的数值

    /**
     * Fields are overwritten in place as they are read, so a stream that ends early returns false
     * with some fields already changed.
     */
    public boolean fromBytes(DataInputStream inputStream)
    {
        try{
            type = ByteUtils.reverseInt(inputStream.readInt());
            mode = ByteUtils.reverseInt(inputStream.readInt());
            timeZoneSet = ByteUtils.reverseInt(inputStream.readInt());
            timeZoneFlag = ByteUtils.reverseInt(inputStream.readInt());
            timeZone = ByteUtils.reverseInt(inputStream.readInt());
            year = ByteUtils.reverseInt(inputStream.readInt());
            month = ByteUtils.reverseInt(inputStream.readInt());
            day = ByteUtils.reverseInt(inputStream.readInt());
            hour = ByteUtils.reverseInt(inputStream.readInt());
            minute = ByteUtils.reverseInt(inputStream.readInt());
            second = ByteUtils.reverseInt(inputStream.readInt());
            ntpSet = ByteUtils.reverseInt(inputStream.readInt());
            timeOffsetEnable = ByteUtils.reverseInt(inputStream.readInt());
            timeOffset = ByteUtils.reverseInt(inputStream.readInt());
            int len = ByteUtils.reverseInt(inputStream.readInt());
            // A length of zero or less skips the string and leaves ntpServer as it was; a length
            // larger than the bytes still available is rejected before any buffer is allocated.
            if ( len > 0 )
            {
                if ( len > inputStream.available() )
                    return false;
                byte buffer[] = new byte[len];
                inputStream.read(buffer);
                ntpServer = new String(buffer, "utf-8");
            }
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public byte[] toBytes()
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(4096);
        try{
            byteOutputStream.write(ByteUtils.intToBytes(type));
            byteOutputStream.write(ByteUtils.intToBytes(mode));
            byteOutputStream.write(ByteUtils.intToBytes(timeZoneSet));
            byteOutputStream.write(ByteUtils.intToBytes(timeZoneFlag));
            byteOutputStream.write(ByteUtils.intToBytes(timeZone));
            byteOutputStream.write(ByteUtils.intToBytes(year));
            byteOutputStream.write(ByteUtils.intToBytes(month));
            byteOutputStream.write(ByteUtils.intToBytes(day));
            byteOutputStream.write(ByteUtils.intToBytes(hour));
            byteOutputStream.write(ByteUtils.intToBytes(minute));
            byteOutputStream.write(ByteUtils.intToBytes(second));
            byteOutputStream.write(ByteUtils.intToBytes(ntpSet));
            byteOutputStream.write(ByteUtils.intToBytes(timeOffsetEnable));
            byteOutputStream.write(ByteUtils.intToBytes(timeOffset));
            // 判断是否写入NTP的地址
            if ( ntpSet == 1 && ntpServer != null && ntpServer.length() > 0 ) {
                try {
                    byte[] buffer = ntpServer.getBytes("UTF-8");
                    byteOutputStream.write(ByteUtils.intToBytes(buffer.length));
                    byteOutputStream.write(buffer);
                } catch (Exception e) {
                    byteOutputStream.write(ByteUtils.intToBytes(0));
                }
            }
            else
                byteOutputStream.write(ByteUtils.intToBytes(0));
        }
        catch ( Exception e)
        {
        }
        // Exceptions in the writes above are swallowed, so the result holds whatever was written
        // before the failure; closing a ByteArrayOutputStream has no effect, and here it is done
        // after copying.
        byte[] result;
        try {
            result = byteOutputStream.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
        try {
            byteOutputStream.close();
        }
        catch ( Exception e)
        {
        }
        return result;
    }

    // 转换到任务定时对象
    public TaskNetTimingModel toTaskTimingModel()
    {
        TaskNetTimingModel model = new TaskNetTimingModel();
        // Type and mode collapse to 0 or 1: only the System and Auto constants map to 0, and every
        // other value, not just 1, maps to 1.
        if ( this.type == TimeSynParam.TimeSynTypeSystem )
            model.setTimingType(0);
        else
            model.setTimingType(1);

        if ( this.mode == TimeSynParam.TimeSynModeAuto )
            model.setTimingMode(0);
        else
            model.setTimingMode(1);

        model.setTimeZoneEnable(1);
        // The enable flag is the inverse of timeZoneSet: 1 becomes 0, and any other value becomes
        // 1.
        if ( this.timeZoneSet == 1 )
            model.setTimeZoneEnable(0);
        else
            model.setTimeZoneEnable(1);

        // The sign flag is folded into one signed offset: timeZone 480 gives 480 with flag 1 and
        // -480 with any other flag.
        if ( this.timeZoneFlag == 1 )
            model.setTimeZoneOffset(this.timeZone);
        else
            model.setTimeZoneOffset(-this.timeZone);

        model.setNtpEnable(this.ntpSet);
        model.setNtpServer(this.ntpServer);

        // Builds fixed-width text with zero milliseconds, so month 3 and hour 7 appear as "03" and
        // "07"; the fields are not range-checked.
        model.setDateTime(String.format("%04d-%02d-%02d %02d:%02d:%02d.000",this.year,this.month,this.day,
                this.hour, this.minute, this.second));

        model.setTimeOffsetEnable(this.timeOffsetEnable);
        model.setTimeOffset(this.timeOffset);

        return model;
    }

    // 更新当前时间
    public void updateCurrentTime()
    {
        Calendar calendar = Calendar.getInstance();
        // With a fixed zone, the local zone and DST offsets are subtracted to reach UTC, and then
        // the set zone is added in minutes. For example, at local UTC+8 and 12:00 the clock drops
        // to 04:00, and timeZone 60 with flag 1 gives 05:00.
        if (this.timeZoneSet == 1) {
            // 固定时区,则实现计算出相差的毫秒数
            int offset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
            calendar.add(Calendar.MILLISECOND, offset);
            if ( this.timeZoneFlag == 1)
                calendar.add(Calendar.MINUTE, this.timeZone);
            else
                calendar.add(Calendar.MINUTE, -this.timeZone);

            this.year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to store months as 1 to 12.
            this.month = calendar.get(Calendar.MONTH) + 1;
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minute = calendar.get(Calendar.MINUTE);
            this.second = calendar.get(Calendar.SECOND);
        } else {
            // 使用手机自己的时间
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH) + 1;
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minute = calendar.get(Calendar.MINUTE);
            this.second = calendar.get(Calendar.SECOND);
        }
    }
}
