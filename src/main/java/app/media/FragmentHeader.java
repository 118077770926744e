package app.media;

import com.google.android.exoplayer2.util.f0_2;

final class FragmentHeader implements Atom {   
    public final int sizeBytes;
    public final int flags;
    public final int offset;
    public final int length;

    private FragmentHeader(int sizeBytes, int flags, int offset, int length) {
        this.sizeBytes = sizeBytes;
        this.flags = flags;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Parses a FragmentHeader from the given data.
     *
     * @param data The data to read the header from.
     * @return The parsed FragmentHeader.
     */
    public static FragmentHeader parse(f0_2 data) { 
        // Values are taken from data in this fixed sequence, so reordering these calls shifts
        // which field gets which value.
        int sizeBytes = data.q();

        data.Q(8);  

        int flags = data.q();

        int offset = data.q();

        data.Q(4);
        int length = data.q();

        data.Q(12);  

        return new FragmentHeader(sizeBytes, flags, offset, length);
    }

    public boolean hasFlag() {
        // True only when bit 0x10 is set. Other flag bits are ignored.
        return (flags & 0x10) == 0x10;
    }

    @Override
    public int getType() {
        return 1751742049;
    }
}
