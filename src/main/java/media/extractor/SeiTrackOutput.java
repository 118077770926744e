/*
 * Receives sample data and metadata for one track. readSample and consume are shortcuts that call
 * readSampleInto and appendData with sample data part 0. Implementers therefore supply setFormat,
 * readSampleInto, appendData and sampleMetadata. CaptionDataPacket is the optional extra argument
 * of sampleMetadata, which the caption parser passes as null.
 */
package media.extractor;

import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.f0_2;
import com.google.android.exoplayer2.v1_2;

import upstream.CommuApi;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.util.Arrays;

public interface SeiTrackOutput {
    default int readSample(CommuApi input, int length, boolean allowEndOfInput) throws AssetDataSource.AssetDataSourceException,
            ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource$HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException,
            UdpDataSource.UdpDataSourceException, EOFException, InterruptedIOException {
        // Delegates with part 0, so any length or end-of-input handling is whatever readSampleInto
        // does.
        return this.readSampleInto(input, length, allowEndOfInput, 0);
    }

    default void consume(f0_2 data, int length) {
        this.appendData(data, length, 0);
    }

    void setFormat(v1_2 format);

    int readSampleInto(CommuApi input, int length, boolean allowEndOfInput, int sampleDataPart) throws AssetDataSource.AssetDataSourceException,
            ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource$HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException,
            UdpDataSource.UdpDataSourceException, EOFException, InterruptedIOException;

    void appendData(f0_2 data, int length, int sampleDataPart);

    void sampleMetadata(long timePosition, int flags, int size, int offset, SeiTrackOutput.CaptionDataPacket cryptoData);

    /**
     * Value holder with final fields. The constructor stores the data array as given, without
     * copying it.
     */
    final class CaptionDataPacket {
        public final int type;
        public final byte[] data;
        public final int offset;
        public final int size;

        public CaptionDataPacket(int type, byte[] data, int offset, int size) {
            this.type = type;
            this.data = data;
            this.offset = offset;
            this.size = size;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj != null && SeiTrackOutput.CaptionDataPacket.class == obj.getClass()) {
                SeiTrackOutput.CaptionDataPacket other = (SeiTrackOutput.CaptionDataPacket)obj;
                return this.type == other.type && this.offset == other.offset && this.size == other.size && Arrays.equals(this.data, other.data);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines the same four fields with multiplier 31 and Arrays.hashCode, so packets
            // that are equal always get the same hash.
            int result = this.type;
            result = 31 * result + Arrays.hashCode(this.data);
            result = 31 * result + this.offset;
            result = 31 * result + this.size;
            return result;
        }
    }
}
