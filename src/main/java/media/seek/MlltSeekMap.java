/*
 * Maps between byte positions and playback times using reference points built from an ID3 MLLT
 * frame: fromMllt accumulates per-point increments into two parallel arrays, and getTimeUs and
 * getSeekPoints run the same linear interpolation over them in opposite directions. Times are kept
 * in milliseconds and passed through q0_2.w0 when returned; the map always reports itself seekable
 * with no data end position.
 */
package media.seek;

import android.util.Pair;

import com.google.android.exoplayer2.metadata.id3.MlltFrame;
import com.google.android.exoplayer2.util.q0_2;

import extractor.SeekPoint;
import extractor.SeekResult;

final class MlltSeekMap implements SeekMap {
    private final long[] positions;
    private final long durationUs;
    private final long[] timesMs;

    private MlltSeekMap(long[] referencePositions, long[] referenceTimesMs, long durationUs) {
        this.positions = referencePositions;
        this.timesMs = referenceTimesMs;
        // When durationUs equals this constant, the duration is taken from the last reference time
        // instead.
        this.durationUs = durationUs == -9223372036854775807L ? q0_2.w0(referenceTimesMs[referenceTimesMs.length - 1]) : durationUs;
    }

    public static MlltSeekMap fromMllt(long firstFrameOffset, MlltFrame mlltFrame, long durationUs) {
        // One point per entry of e plus the starting point at index 0, which has time 0 and the
        // first frame offset; the loop also reads f[i - 1], so f needs at least as many entries as
        // e.
        int frameCount = mlltFrame.e.length + 1;
        long[] positions = new long[frameCount];
        long[] timesMs = new long[frameCount];
        positions[0] = firstFrameOffset;
        long timeMs = 0L;
        timesMs[0] = 0L;

        for (int i = 1; i <= mlltFrame.e.length; ++i) {
            // Each point adds c plus the matching e entry to the position and d plus the matching
            // f entry to the time, e.g. offset 100, c=10, e={2,3} gives positions 100, 112, 125.
            firstFrameOffset += (long) (mlltFrame.c + mlltFrame.e[i - 1]);
            timeMs += (long) (mlltFrame.d + mlltFrame.f[i - 1]);
            positions[i] = firstFrameOffset;
            timesMs[i] = timeMs;
        }

        return new MlltSeekMap(positions, timesMs, durationUs);
    }

    // Linearly interpolates between the two reference points nearest to the input
    private static Pair<Long, Long> interpolate(long input, long[] xReferences, long[] yReferences) {
        // If the index q0_2.i picks is the last one, the reference pair itself is returned, not
        // input.
        int nearestIndex = q0_2.i(xReferences, input, true, true);
        long xA = xReferences[nearestIndex];
        long yA = yReferences[nearestIndex];
        int secondNearestIndex = nearestIndex + 1;
        long xB;
        if (secondNearestIndex == xReferences.length) {
            return Pair.create(xA, yA);
        } else {
            xB = xReferences[secondNearestIndex];
            double xFraction;
            // Equal neighbouring references would divide by zero, so the lower point's y is used.
            if (xB == xA) {
                xFraction = 0.0D;
            } else {
                xFraction = ((double) input - xA) / (double) (xB - xA);
            }

            long yB = yReferences[secondNearestIndex];
            // E.g. xA=1000, xB=2000, yA=0, yB=40 and input 1500 give fraction 0.5 and y=20; the
            // pair's first element is then input, not xA.
            long y = yA + (long) (xFraction * (double) (yB - yA));
            return Pair.create(input, y);
        }
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public long getTimeUs(long position) {
        Pair<Long, Long> positionAndTimeMs = interpolate(position, this.positions, this.timesMs);
        return q0_2.w0((Long) positionAndTimeMs.second);
    }

    @Override
    public long getDataEndPosition() {
        return -1L;
    }

    @Override
    public SeekResult.SeekPoints getSeekPoints(long timeUs) {
        // The time goes through q0_2.q with bounds 0 and durationUs, then q0_2.P0, before
        // interpolating from timesMs to positions; one seek point is returned, timed at the
        // interpolated input or at the last reference time.
        long clampedTimeUs = q0_2.q(timeUs, 0L, this.durationUs);
        Pair<Long, Long> timeAndPosition = interpolate(q0_2.P0(clampedTimeUs), this.timesMs, this.positions);
        SeekPoint seekPoint = new SeekPoint(q0_2.w0((Long) timeAndPosition.first), (Long) timeAndPosition.second);
        return new SeekResult.SeekPoints(seekPoint);
    }
}
