/*
 * Decodes DVB subtitles by passing each buffer to a single DvbParser and wrapping the parse result
 * in a DvbSubtitle.
 */
package app.subtitle;

import com.google.android.exoplayer2.util.f0_2;

import java.util.List;

import s2.h_2;
import s2.i_2;

public final class DvbSubtitleDecoder extends h_2 {
    private final DvbParser parser;

    public DvbSubtitleDecoder(List<byte[]> initializationData) {
        super("DvbDecoder");
        // Reads only the first entry; an empty list makes get(0) throw.
        f0_2 data = new f0_2(initializationData.get(0));
        this.parser = new DvbParser(data.J(), data.J());
    }

    @Override
    protected i_2 A(byte[] data, int size, boolean reset) {
        // When reset is true, parser state is cleared before this buffer is parsed.
        if (reset) {
            this.parser.reset();
        }
        return new DvbSubtitle(this.parser.parse(data, size));
    }
}
