/*
 * Walks a buffer of SEI payloads and forwards caption bytes to track outputs. consumeSeiMessages
 * reads each payload's type and size with readFieldLength. It checks payloads of type 4 that are
 * at least 8 bytes long against fixed country, provider and data-type values. Matching payloads go
 * to consumeCaptionData, which hands the same ccCount bytes to every output in the array.
 */
package media.extractor;

import com.google.android.exoplayer2.util.f0_2;

public abstract class CeaSeiParser {
    public CeaSeiParser() {
    }

    public static void consumeSeiMessages(long firstSamplePositionUs, f0_2 seiBuffer, SeiTrackOutput[] outputs) {
        while(seiBuffer.a() > 1) {
            int payloadType = readFieldLength(seiBuffer);
            int payloadSize = readFieldLength(seiBuffer);
            int nextPayloadPosition = seiBuffer.e() + payloadSize;
            // A size of -1 from readFieldLength, or a size greater than a(), marks the unit as
            // malformed. A warning is then logged and nextPayloadPosition is replaced by f().
            if (payloadSize != -1 && payloadSize <= seiBuffer.a()) {
                if (payloadType == 4 && payloadSize >= 8) {
                    int countryCode = seiBuffer.D();
                    int providerCode = seiBuffer.J();
                    int userIdentifier = 0;
                    if (providerCode == 49) {
                        userIdentifier = seiBuffer.n();
                    }

                    int userDataTypeCode = seiBuffer.D();
                    if (providerCode == 47) {
                        seiBuffer.Q(1);
                    }

                    // Provider 49 also requires the userIdentifier read earlier to match. Provider
                    // 47 skips that read and calls Q(1) instead.
                    boolean messageIsSupportedCaption = countryCode == 181 && (providerCode == 49 || providerCode == 47) && userDataTypeCode == 3;
                    if (providerCode == 49) {
                        messageIsSupportedCaption &= userIdentifier == 1195456820;
                    }

                    if (messageIsSupportedCaption) {
                        consumeCaptionData(firstSamplePositionUs, seiBuffer, outputs);
                    }
                }
            } else {
                com.google.android.exoplayer2.util.r_2.i("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPayloadPosition = seiBuffer.f();
            }

            seiBuffer.P(nextPayloadPosition);
        }

    }

    public static void consumeCaptionData(long firstSamplePositionUs, f0_2 captionDataBuffer, SeiTrackOutput[] outputs) {
        int header = captionDataBuffer.D();
        // Bit 64 of the header must be set. Its low five bits times 3 give ccCount; for example,
        // header 67 gives 3 * 3 = 9.
        if ((header & 64) != 0) {
            captionDataBuffer.Q(1);
            int ccCount = (header & 31) * 3;
            int position = captionDataBuffer.e();

            for (SeiTrackOutput output : outputs) {
                // Each output gets ccCount through consume after P(position). Metadata with flag
                // 1, size ccCount and offset 0 is written only when firstSamplePositionUs differs
                // from -9223372036854775807.
                captionDataBuffer.P(position);
                output.consume(captionDataBuffer, ccCount);
                if (firstSamplePositionUs != -9223372036854775807L) {
                    output.sampleMetadata(firstSamplePositionUs, 1, ccCount, 0, null);
                }
            }

        }
    }

    // Reads a value coded as a run of 0xFF bytes plus a final byte; -1 if the data ends first.
    private static int readFieldLength(f0_2 payloadBuffer) {
        // For example, bytes 255, 255, 10 give 255 + 255 + 10 = 520, and a lone 4 gives 4.
        int value = 0;
        int currentByte;
        do {
            if (payloadBuffer.a() == 0) {
                return -1;
            }
            currentByte = payloadBuffer.D();
            value += currentByte;
        } while (currentByte == 255);
        return value;
    }
}
