/*
 * Finds the byte offset for a target time in a stream by repeated interpolation. startSeek creates
 * a SeekSegment spanning the seek map's whole time and byte range. Each seekToPosition call
 * guesses a byte position, lets the SeekOperation probe there, and narrows the segment's floor or
 * ceiling from the result. This continues until the target is found, the range is small enough, or
 * no timestamp is reported. The search state lives only in currentSegment, which startSeek sets
 * and finishSeek clears; isSeeking reports whether a search is open.
 */
package media.extractor;

import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.q0_2;

import java.io.EOFException;
import java.io.InterruptedIOException;

public abstract class BinarySearchSeeker {
    protected final InterpolatingSeekMap seekMap;
    protected final SeekOperation seekOperation;
    protected BinarySearchSeeker.SeekSegment currentSegment;
    /**
     * Byte span at or below which the search stops at the floor instead of probing again.
     */
    private final int searchThreshold;

    /**
     * The seek map keeps the starting bounds; each new segment copies them and narrows only its
     * own copy.
     */
    protected BinarySearchSeeker(TimeMapper timeMapper, SeekOperation seekOperation, long durationUs, long floorTimePosition, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame, int minimumSearchRange) {
        this.seekOperation = seekOperation;
        this.searchThreshold = minimumSearchRange;
        this.seekMap = new InterpolatingSeekMap(timeMapper, durationUs, floorTimePosition, ceilingTimePosition, floorBytePosition, ceilingBytePosition, approxBytesPerFrame);
    }

    protected BinarySearchSeeker.SeekSegment createSegment(long targetTimePosition) {
        return new BinarySearchSeeker.SeekSegment(targetTimePosition, this.seekMap.mapTime(targetTimePosition), this.seekMap.floorTimePosition, this.seekMap.ceilingTimePosition, this.seekMap.floorBytePosition, this.seekMap.ceilingBytePosition, this.seekMap.approxBytesPerFrame);
    }

    public final FpgaRecvAllRequest getSeekMap() {
        return this.seekMap;
    }

    /**
     * Returns 0 when the input already sits at the chosen byte, and 1 after storing a byte
     * position in seekPositionHolder for the caller to move to. A 1 returned mid-search leaves
     * currentSegment in place, so the next call resumes narrowing from the same bounds.
     */
    public int seekToPosition(ExtractorInput input, FpgaFileRequest seekPositionHolder) throws AssetDataSource.AssetDataSourceException,
            ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource$HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException,
            UdpDataSource.UdpDataSourceException, EOFException, InterruptedIOException {
        BinarySearchSeeker.SeekSegment currentSegment;

        while(true) {
            currentSegment = (BinarySearchSeeker.SeekSegment) com.google.android.exoplayer2.util.a_2.i(this.currentSegment);
            long floorPosition = currentSegment.getFloorBytePosition();
            long ceilingPosition = currentSegment.getCeilingBytePosition();
            long searchPosition = currentSegment.getSearchPosition();
            // For example, with threshold 100000 and a segment from byte 2000000 to 2080000, the
            // span of 80000 is small enough, so the seek ends at 2000000 with result false.
            if (ceilingPosition - floorPosition <= (long)this.searchThreshold) {
                this.finishSeek(false, floorPosition);
                return this.resolvePosition(input, floorPosition, seekPositionHolder);
            }

            // skipTo refuses targets behind the read position or more than 262144 bytes ahead. In
            // that case the caller is asked to reposition to searchPosition and call again.
            if (!this.skipTo(input, searchPosition)) {
                return this.resolvePosition(input, searchPosition, seekPositionHolder);
            }
            // Resets peeking so that the seek operation examines data from the position just
            // reached.
            input.resetPeekPosition();
            BinarySearchSeeker.SeekResult seekResult = this.seekOperation.seek(input, currentSegment.getSearchTimePosition());
            int resultType = seekResult.type;
            // Type -3, the NO_TIMESTAMP result, ends the search at the probed byte with result
            // false.
            if (resultType == -3) {
                this.finishSeek(false, searchPosition);
                return this.resolvePosition(input, searchPosition, seekPositionHolder);
            }

            // Type -2, as built by timestampAfter, moves the floor up to the reported time and
            // byte; type -1, from timestampToUs, moves the ceiling down. Either update recomputes
            // the next byte to probe.
            if (resultType == -2) {
                currentSegment.updateFloor(seekResult.timePosition, seekResult.bytePosition);
            } else {
                if (resultType != -1) {
                    if (resultType == 0) {
                        // Type 0, from targetFound, skips to the reported byte when it is within
                        // reach and then ends the search with result true.
                        this.skipTo(input, seekResult.bytePosition);
                        this.finishSeek(true, seekResult.bytePosition);
                        return this.resolvePosition(input, seekResult.bytePosition, seekPositionHolder);
                    }

                    // Any other type code is rejected.
                    throw new IllegalStateException("Invalid case");
                }

                currentSegment.updateCeiling(seekResult.timePosition, seekResult.bytePosition);
            }
        }
    }

    public final boolean isSeeking() {
        return this.currentSegment != null;
    }

    /**
     * Clearing currentSegment first makes isSeeking false and means the next startSeek builds a
     * fresh segment. release and the onSeekFinished hook run after that.
     */
    protected final void finishSeek(boolean result, long resultBytePosition) {
        this.currentSegment = null;
        this.seekOperation.release();
        this.onSeekFinished(result, resultBytePosition);
    }

    /**
     * Empty hook that subclasses may override to learn the final byte and whether the target was
     * found.
     */
    protected void onSeekFinished(boolean result, long resultBytePosition) {
    }

    /**
     * Returns 0 if no move is needed; otherwise it writes the target to
     * seekPositionHolder.position and returns 1.
     */
    protected final int resolvePosition(ExtractorInput input, long position, FpgaFileRequest seekPositionHolder) {
        if (position == input.getPosition()) {
            return 0;
        } else {
            seekPositionHolder.position = position;
            return 1;
        }
    }

    /**
     * Calling again with the same target keeps the current segment and its narrowed bounds. A
     * different target, or no open search, starts again from the full range.
     */
    public final void startSeek(long timePosition) {
        if (this.currentSegment == null || this.currentSegment.getTargetTimePosition() != timePosition) {
            this.currentSegment = this.createSegment(timePosition);
        }
    }

    protected final boolean skipTo(ExtractorInput input, long position) throws AssetDataSource.AssetDataSourceException,
            ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource$HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException,
            UdpDataSource.UdpDataSourceException, EOFException, InterruptedIOException {
        // Only forward moves of at most 262144 bytes are done by skipping. For example, moving
        // from 1000 to 5000 skips 4000 bytes, while moving from 5000 to 1000 returns false.
        long n = position - input.getPosition();
        if (n >= 0L && n <= 262144L) {
            input.skipFully((int) n);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes times through unchanged, for streams whose timestamps need no conversion.
     */
    public static final class IdentityTimeMapper implements TimeMapper {
        public IdentityTimeMapper() {
        }

        @Override
        public long mapTime(long timePosition) {
            return timePosition;
        }
    }

    public interface TimeMapper {
        long mapTime(long timePosition);
    }

    /**
     * Probes the input near a time and reports where the target lies as a SeekResult. release runs
     * each time a search finishes and does nothing by default.
     */
    public interface SeekOperation {
        BinarySearchSeeker.SeekResult seek(ExtractorInput input, long seekTimePosition) throws AssetDataSource.AssetDataSourceException,
                ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
                HttpDataSource$HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException,
                UdpDataSource.UdpDataSourceException, EOFException, InterruptedIOException;

        default void release() {
        }
    }

    /**
     * Bounds of one search. searchPosition holds the mapped target time and searchTime holds the
     * byte to probe next, so getSearchPosition returns a byte offset and getSearchTimePosition
     * returns a time. Floor and ceiling move inward as results arrive, while the target and the
     * mapped time stay fixed.
     */
    protected static class SeekSegment {
        private final long targetTimePosition;
        private final long searchPosition;
        private long floorTimePosition;
        private long floorBytePosition;
        private long ceilingTimePosition;
        private long ceilingBytePosition;
        private final long approxBytesPerFrame;
        private long searchTime;

        protected SeekSegment(long targetTimePosition, long initialSearchTimePosition, long floorTimePosition, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame) {
            this.targetTimePosition = targetTimePosition;
            this.searchPosition = initialSearchTimePosition;
            this.floorTimePosition = floorTimePosition;
            this.ceilingTimePosition = ceilingTimePosition;
            this.floorBytePosition = floorBytePosition;
            this.ceilingBytePosition = ceilingBytePosition;
            this.approxBytesPerFrame = approxBytesPerFrame;
            this.searchTime = interpolate(this.searchPosition, this.floorTimePosition, this.floorBytePosition, this.ceilingTimePosition, this.ceilingBytePosition, this.approxBytesPerFrame);
        }

        /**
         * Assumes bytes grow linearly with time between floor and ceiling. Example: floor 0 us at
         * byte 0, ceiling 1000000 us at byte 100000, search 500000 us, and 1000 bytes per frame
         * give a sample of 50000. The estimate is then 50000 - 1000 - 2500 = 46500, which goes to
         * q0_2.q together with floorBytePosition and ceilingBytePosition - 1.
         */
        protected static long interpolate(long searchPositionUs, long floorPositionUs, long floorBytePosition, long ceilingPositionUs, long ceilingBytePosition, long approxBytesPerFrame) {
            // A time or byte range of at most one unit leaves nothing to interpolate, so the floor
            // byte is returned.
            if (floorPositionUs + 1L >= ceilingPositionUs) {
                return floorBytePosition;
            } else if (floorBytePosition + 1L >= ceilingBytePosition) {
                return floorBytePosition;
            } else {
                long positionUsRange = ceilingPositionUs - floorPositionUs;
                long byteRange = ceilingBytePosition - floorBytePosition;
                long sample = (long)((float)(searchPositionUs - floorPositionUs) * ((float)byteRange / positionUsRange));
                long proposedSearchPosition = floorBytePosition + sample;
                // The estimate is pulled back by one frame's bytes and by a twentieth of its
                // offset from the floor.
                long approxExactSearchPosition = proposedSearchPosition - approxBytesPerFrame - sample / 20L;
                return q0_2.q(approxExactSearchPosition, floorBytePosition, ceilingBytePosition - 1L);
            }
        }

        private long getCeilingBytePosition() {
            return this.ceilingBytePosition;
        }

        private long getFloorBytePosition() {
            return this.floorBytePosition;
        }

        private long getSearchPosition() {
            return this.searchTime;
        }

        private long getTargetTimePosition() {
            return this.targetTimePosition;
        }

        private long getSearchTimePosition() {
            return this.searchPosition;
        }

        private void updateSearchInformation() {
            this.searchTime = interpolate(this.searchPosition, this.floorTimePosition, this.floorBytePosition, this.ceilingTimePosition, this.ceilingBytePosition, this.approxBytesPerFrame);
        }

        private void updateCeiling(long timePosition, long bytePosition) {
            this.ceilingTimePosition = timePosition;
            this.ceilingBytePosition = bytePosition;
            this.updateSearchInformation();
        }

        private void updateFloor(long timePosition, long bytePosition) {
            this.floorTimePosition = timePosition;
            this.floorBytePosition = bytePosition;
            this.updateSearchInformation();
        }
    }

    /**
     * Outcome of one probe, with type 0 (targetFound), -1 (timestampToUs), -2 (timestampAfter) or
     * -3 (NO_TIMESTAMP). Instances come only from these static members, because the constructor is
     * private.
     */
    public static final class SeekResult {
        /**
         * A single shared instance. Its time is -9223372036854775807 and its byte is -1;
         * seekToPosition reads neither for this type.
         */
        public static final BinarySearchSeeker.SeekResult NO_TIMESTAMP = new BinarySearchSeeker.SeekResult(-3, -9223372036854775807L, -1L);
        private final int type;
        private final long timePosition;
        private final long bytePosition;

        private SeekResult(int type, long timePosition, long bytePosition) {
            this.type = type;
            this.timePosition = timePosition;
            this.bytePosition = bytePosition;
        }

        public static BinarySearchSeeker.SeekResult timestampToUs(long resultTimePosition, long resultBytePosition) {
            return new BinarySearchSeeker.SeekResult(-1, resultTimePosition, resultBytePosition);
        }

        public static BinarySearchSeeker.SeekResult targetFound(long resultBytePosition) {
            return new BinarySearchSeeker.SeekResult(0, -9223372036854775807L, resultBytePosition);
        }

        public static BinarySearchSeeker.SeekResult timestampAfter(long resultTimePosition, long resultBytePosition) {
            return new BinarySearchSeeker.SeekResult(-2, resultTimePosition, resultBytePosition);
        }
    }

    /**
     * Seek map used outside a search. It is always seekable, and getSeekPoints gives one
     * interpolated point over the full starting range, without the narrowing a SeekSegment does.
     */
    public static class InterpolatingSeekMap implements FpgaRecvAllRequest {
        private final TimeMapper timeMapper;
        private final long durationUs;
        private final long floorTimePosition;
        private final long ceilingTimePosition;
        private final long floorBytePosition;
        private final long ceilingBytePosition;
        private final long approxBytesPerFrame;

        public InterpolatingSeekMap(TimeMapper timeMapper, long durationUs, long floorTimePosition, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame) {
            this.timeMapper = timeMapper;
            this.durationUs = durationUs;
            this.floorTimePosition = floorTimePosition;
            this.ceilingTimePosition = ceilingTimePosition;
            this.floorBytePosition = floorBytePosition;
            this.ceilingBytePosition = ceilingBytePosition;
            this.approxBytesPerFrame = approxBytesPerFrame;
        }

        @Override
        public boolean isSeekable() {
            return true;
        }

        @Override
        public FpgaRecvAllRequest.SeekPoints getSeekPoints(long timePosition) {
            // Interpolation uses the mapped time, but the returned point pairs the caller's
            // original time with the byte estimate.
            long mappedSearchTimePosition = this.timeMapper.mapTime(timePosition);
            long position = SeekSegment.interpolate(mappedSearchTimePosition, this.floorTimePosition, this.floorBytePosition, this.ceilingTimePosition, this.ceilingBytePosition, this.approxBytesPerFrame);
            return new FpgaRecvAllRequest.SeekPoints(new RecvCardGroup(timePosition, position));
        }

        @Override
        public long getDurationUs() {
            return this.durationUs;
        }

        public long mapTime(long timePosition) {
            return this.timeMapper.mapTime(timePosition);
        }
    }
}
