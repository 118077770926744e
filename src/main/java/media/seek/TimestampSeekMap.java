/*
 * Records time/position pairs as samples arrive and answers seeks from them: addSample appends to
 * both lists together, getSeekPoints searches times and getTimeUs searches positions. Duration can
 * be changed later through setDurationUs, while the data end position is fixed at construction.
 */
package media.seek;

import com.google.android.exoplayer2.util.q0_2;
import com.google.android.exoplayer2.util.s_2;

import extractor.SeekPoint;
import extractor.SeekResult;

/**
 * A seek map that looks up seek positions in a list of tracked timestamps.
 */
final class TimestampSeekMap implements SeekMap {

    // These parallel lists are index aligned. The first time is always zero.
    private final s_2 timesUs;
    private final s_2 positions;
    private long durationUs;
    private final long dataEndPosition;

    public TimestampSeekMap(long durationUs, long dataStartPosition, long dataEndPosition) {
        this.dataEndPosition = dataEndPosition;
        this.durationUs = durationUs;
        this.timesUs = new s_2();
        this.positions = new s_2();
        // The seed pair maps time 0 to dataStartPosition, so both lists start non-empty.
        timesUs.a(0);
        positions.a(dataStartPosition);
    }

    public boolean isNearEnd(long timeUs) {
        // True when timeUs is less than 100000 past the time at index c() - 1, e.g. 2050000 after
        // 2000000 is near but 2100000 is not; earlier times also count as near.
        return timeUs - timesUs.b(timesUs.c() - 1) < 100000;
    }

    @Override
    public SeekResult.SeekPoints getSeekPoints(long timeUs) {
        int currentIndex = q0_2.f(timesUs, timeUs, true, true);
        SeekPoint seekPoint = new SeekPoint(timesUs.b(currentIndex), positions.b(currentIndex));
        //noinspection SimplifiableIfStatement
        if (seekPoint.timeUs == timeUs || currentIndex == timesUs.c() - 1) {
            return new SeekResult.SeekPoints(seekPoint);
        } else {
            SeekPoint nextSeekPoint = new SeekPoint(timesUs.b(currentIndex + 1), positions.b(currentIndex + 1));
            return new SeekResult.SeekPoints(seekPoint, nextSeekPoint);
        }
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public long getTimeUs(long position) {
        int currentIndex = q0_2.f(positions, position, true, true);
        return timesUs.b(currentIndex);
    }

    @Override
    public long getDataEndPosition() {
        return dataEndPosition;
    }

    public void addSample(long timeUs, long offset) {
        // Dropping near samples keeps each stored time at least 100000 above the previous one, and
        // both appends happen together so the lists stay aligned.
        if (isNearEnd(timeUs)) {
            return;
        }
        timesUs.a(timeUs);
        positions.a(offset);
    }

    void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

}
