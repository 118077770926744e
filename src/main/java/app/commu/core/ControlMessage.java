/*
 * Mutable message the manager hands to its CommuInterface listener. It carries type, code,
 * channel, value and extra ints, an optional payload and a start/end time pair. Setting either
 * time marks the message timestamped, so isTimestamped tells receivers whether times were supplied
 * or left at 0.
 */
package app.commu.core;

public class ControlMessage {

    private int type = 0;
    private int channel = 0;
    private int value = 0;
    private int extra = 0;
    private int code = 0;
    private Object payload = null;
    private boolean timestamped = false;
    private long startTime = 0;
    private long endTime = 0;

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }

    public int getExtra() {
        return extra;
    }

    public int getChannel() {
        return channel;
    }

    public int getValue() {
        return value;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isTimestamped() {
        return timestamped;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
    /**
     * Either time setter alone sets the flag, so a message with only a start time still reports
     * isTimestamped true and an end time of 0.
     */
    public void setStartTime(long startTime) {
        this.timestamped = true;
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.timestamped = true;
        this.endTime = endTime;
    }

}
