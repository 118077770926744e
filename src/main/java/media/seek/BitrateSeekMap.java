package media.seek;

import com.google.android.exoplayer2.audio.o0_2;

import extractor.ConstantBitrateSeekMap;

/**
 * A {@link SeekMap} based on a constant bitrate taken from an MPEG audio frame header.
 */
final class BitrateSeekMap extends ConstantBitrateSeekMap implements SeekMap {

    public BitrateSeekMap(long durationUs, long firstFrameBytePos, o0_2.a_2 mp3Header, boolean assume_cbr) {
        super(durationUs, firstFrameBytePos, mp3Header.f, mp3Header.c, assume_cbr);
    }

    @Override
    public long getDataEndPosition() {
        // No end-of-data position is known for this map, so -1 is returned.
        return -1L;
    }

    @Override
    public long getTimeUs(long position) {
        return d(position);
    }

}
