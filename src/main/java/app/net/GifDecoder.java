/*
 * Parses a GIF byte stream frame by frame. read() resets state, reads the header, logical screen
 * and global color table, then readContents dispatches on each block type. Each image block is
 * LZW-decoded into indexBuffer, composed onto the previous frame according to the previous
 * disposal code, resized through BitmapUtils2 and written as a PNG under outputPath. It is
 * optionally kept in frames as well. Any read failure sets status, and the isAborted checks
 * throughout stop further work; the public aborted flag cancels from outside.
 */
package app.net;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

import app.util.BitmapUtils2;

/**
 * Class GifDecoder - Decodes a GIF file into one or more frames.
 *
 */
public class GifDecoder {
    /**
     * File read status: No errors.
     */
    public final static int STATUS_OK = 0;

    /**
     * File read status: Error decoding file (may be partially decoded)
     */
    public final static int STATUS_ERROR = 1;

    /**
     * File read status: No input stream.
     */
    public final static int STATUS_OPEN_ERROR = 2;

    /**
     * The last decoded frame.
     */
    protected Bitmap previousFrame;

    /**
     * Current frame.
     */
    protected Bitmap currentFrame;

    /**
     * Current frame left.
     */
    protected int frameLeft;

    /**
     * Current frame top.
     */
    protected int frameTop;

    /**
     * Current frame width.
     */
    protected int frameWidth;

    /**
     * Current frame height.
     */
    protected int frameHeight;

    /**
     * Previous frame left.
     */
    protected int previousLeft;

    /**
     * Previous frame top.
     */
    protected int previousTop;

    /**
     * Previous frame width.
     */
    protected int previousWidth;

    /**
     * Previous frame height.
     */
    protected int previousHeight;

    /**
     * Frame count.
     */
    protected int frameCount;

    /**
     * Current frame delay.
     */
    protected int frameDelayMs;

    /**
     * Logical screen size - Width.
     */
    protected int imageWidth;

    /**
     * Logical screen size - Height.
     */
    protected int imageHeight;

    /**
     * Logical screen size - background color index.
     */
    protected int backgroundIndex;

    /**
     * Logical screen size - pixel aspect ratio.
     */
    protected int pixelAspect;

    /**
     * Global color table used.
     */
    protected boolean hasGlobalColorTable;

    /**
     * Size of global color table.
     */
    protected int globalColorTableSize;

    /**
     * Global color table.
     */
    protected int[] globalColorTable;

    /**
     * Local color table.
     */
    protected int[] localColorTable;

    /**
     * Current color table.
     */
    protected int[] activeColorTable;

    /**
     * Background color.
     */
    protected int backgroundColor;

    /**
     * Previous background color.
     */
    protected int lastBackground;

    /**
     * Color table used (local/global).
     */
    protected boolean hasLocalColorTable;

    /**
     * Interlace flag.
     */
    protected boolean interlace;

    /**
     * Local color table size.
     */
    protected int colorTableSize;

    /**
     * Last graphics control extension info.
     */
    protected int pendingDisposal;
    /**
     * Disposal code of the frame before the current one, copied from pendingDisposal in resetFrame
     * and used by setPixels.
     */
    protected int lastDisposal;
    /**
     * Set by the graphics control extension and cleared after each frame, so it applies to only
     * one image.
     */
    protected boolean hasTransparency;
    protected int transparentIndex;

    /**
     * LZW decoder working arrays.
     */
    protected short[] prefixTable;
    /**
     * The decoder tables are allocated on first use and reused across frames; the 4096 entries
     * match the 12-bit limit on LZW codes.
     */
    protected byte[] suffixTable;
    protected byte[] pixelStack;
    /**
     * Color indices of the current frame, row by row in decode order, frameWidth values per row.
     */
    protected byte[] indexBuffer;

    /**
     * Raw GIF data from input stream.
     */
    protected InputStream input;

    /**
     * Frame storage.
     */
    protected Vector frames; // frames read from current file

    /**
     * *********************************************************************
     * Output save.
     **********************************************************************
     */
    public String outputPath = "";
    /**
     * Checked by readContents and by the LZW loop, so setting it from outside stops decoding
     * between blocks or pixels.
     */
    public boolean aborted = false;
    public boolean keepFrames = true;
    /**
     * Stops the block loop only when keepFrames is false.
     */
    public int maxFrames = 1000;
    public int sampleSize = 8;
    public int quality = 8;
    public int fileIndexOffset = 0;
    /**
     * Output mode for BitmapUtils2, not a GIF disposal code: 2 chooses tiling in readImage, and
     * any other value chooses fitInto.
     */
    public int disposalMethod = 0;
    public int transformFlag = 0;
    public String fileNamePrefix = "";
    protected int status;
    /**
     * Set from the NETSCAPE2.0 application extension.
     */
    protected int loopCount = 1; // iterations
    protected int blockCounter = 0;
    /**
     * 256 bytes is enough because a sub-block length is a single byte (at most 255).
     */
    protected byte[] blockBuffer = new byte[256]; // current data block
    protected int blockLength = 0;

    /**
     * Gets the image contents of frame n.
     *
     * @return Bitmap representation of frame, or null if n is invalid.
     */
    public Bitmap getFrame(int n) {
        // The frames.size() check matters because frameCount still counts frames when keepFrames
        // is false and nothing is stored.
        if ((n >= 0) && (n < frameCount) && (n < frames.size())) {
            return ((GifFrame) frames.elementAt(n)).image;
        }
        return null;
    }

    /**
     * Gets the number of frames read from file.
     *
     * @return frame count
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Resets all state variables to their default values.
     */
    public void reset() {
        status = STATUS_OK;
        frameCount = 0;
        frames = new Vector();
        globalColorTable = null;
        localColorTable = null;
    }

    /**
     * Reads next variable length block from input.
     *
     * @return number of bytes read
     */
    protected int readBlock() {
        // At the end of the stream readByte gives -1, so blockLength is negative, nothing is read
        // and 0 is returned; loops that test blockLength > 0 then end.
        blockLength = readByte();
        int n = 0;
        if (blockLength > 0) {
            try {
                while (n < blockLength) {
                    // InputStream.read may return fewer bytes than asked, so reading repeats until
                    // the block is full or the stream ends.
                    int count = input.read(blockBuffer, n, blockLength - n);
                    if (count == -1) {
                        break;
                    }

                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A short block marks the whole decode as failed, which halts the callers through
            // isAborted.
            if (n < blockLength) {
                status = STATUS_ERROR;
            }
        }
        return n;
    }

    /**
     * Reads color table as 256 RGB integer values
     *
     * @param ncolors int number of colors to read
     * @return int array containing 256 colors (packed ARGB with full alpha)
     */
    protected int[] readColorTable(int ncolors) {
        // ncolors comes from 2 << (packed & 7), so it is between 2 and 256; for example, a size
        // field of 3 gives 16 colors, or 48 bytes.
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            while (n < nbytes) {
                int count = input.read(c, n, nbytes - n);
                if (count == -1) {
                    break;
                }
                n += count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a short read this returns null and sets the error status.
        if (n < nbytes) {
            status = STATUS_ERROR;
        } else {
            tab = new int[256]; // max size to avoid bounds checks
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = ((int) c[j++]) & 0xff;
                int g = ((int) c[j++]) & 0xff;
                int b = ((int) c[j++]) & 0xff;
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return tab;
    }

    /**
     * Main file parser. Reads GIF content blocks.
     */
    protected void readContents() {
        // read GIF file content blocks
        boolean done = false;
        // Ends on the trailer byte, on any error status, or when the aborted flag is set.
        while (!(done || isAborted())) {
            if (aborted) {
                status = STATUS_ERROR;
                return;
            }

            // readByte returns 0..255 for data and -1 at the end of the stream, which is why the
            // -1 case exists.
            int code = readByte();
            switch (code) {
                case 0x2C: // image separator
                    readImage();
                    break;
                case 0x21: // extension
                    code = readByte();
                    switch (code) {
                        case 0xf9: // graphics control extension
                            readGraphicControl();
                            break;
                        case 0xff: // application extension
                            readBlock();
                            String app = "";
                            // The application identifier and authentication code fill the first 11
                            // bytes of the first sub-block.
                            for (int i = 0; i < 11; i++) {
                                app += (char) blockBuffer[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readLoopExtension();
                            } else {
                                skipBlocks(); // don't care
                            }
                            break;
                        default: // uninteresting extension
                            skipBlocks();
                            break;
                    }
                    break;
                case 0x3b: // terminator
                    done = true;
                    break;
                case 0x00: // bad byte, but keep going and see what happens
                    break;
                case -1: // end of stream
                    status = STATUS_ERROR;
                    break;
                default:
                    break;
            }

            // With frames not kept, decoding stops once maxFrames images have been written.
            if (!keepFrames && frameCount >= maxFrames) {
                break;
            }
        }
    }

    /**
     * Reads Graphics Control Extension values
     */
    protected void readGraphicControl() {
        int packed;

        readByte(); // block size
        packed = readByte(); // packed fields
        // Bits 2 to 4 hold the disposal method. For example, packed 0x09 gives disposal 2 and sets
        // the transparency bit.
        pendingDisposal = (packed & 0x1c) >> 2; // disposal method
        if (pendingDisposal == 0) {
            pendingDisposal = 1; // elect to keep old image if discretionary
        }
        hasTransparency = ((packed & 1) != 0);
        // GIF delays are in hundredths of a second, so a stored 5 becomes 50 ms.
        frameDelayMs = readShort() * 10; // delay in milliseconds
        transparentIndex = readByte(); // transparent color index
        readByte(); // block terminator
    }

    /**
     * GIF file header data
     */
    protected void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }
        // Only the first three characters are checked; the version characters are read but
        // ignored.
        if (!id.startsWith("GIF")) {
            status = STATUS_ERROR;
            return;
        }
        readLogicalScreen();
        if (hasGlobalColorTable && !isAborted()) {
            globalColorTable = readColorTable(globalColorTableSize);
            backgroundColor = globalColorTable[backgroundIndex];
        }
    }

    /**
     * Reads next frame image
     */
    protected void readImage() {
        frameLeft = readShort(); // (sub)image position & size
        frameTop = readShort();
        frameWidth = readShort();
        frameHeight = readShort();
        int packed = readByte();
        hasLocalColorTable = (packed & 0x80) != 0; //1 - local color table flag interlace
        interlace = (packed & 0x40) != 0;
        // The size field is an exponent: a value of 7 gives 2 << 7 = 256 entries.
        colorTableSize = 2 << (packed & 7); // 3 - sort flag // 4-5 - reserved lct size

        if (hasLocalColorTable) {
            // read table
            localColorTable = readColorTable(colorTableSize);
            activeColorTable = localColorTable;
        } else {
            activeColorTable = globalColorTable; // make local table active
            // With the global table in use, a background that is the transparent index is drawn as
            // 0, which setPixels treats as transparent.
            if (backgroundIndex == transparentIndex) {
                backgroundColor = 0;
            }
        }
        int save = 0;
        if (hasTransparency) {
            // The transparent entry is set to 0 for this frame only so that setPixels leaves those
            // pixels alone; it is restored after the frame is stored.
            save = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0; // set transparent color if specified
        }

        if (activeColorTable == null) {
            status = STATUS_ERROR; // no color table defined
        }

        if (isAborted()) {
            return; // ignore decoding errors
        }

        decodeImageData(); // decode pixel data
        if (aborted) {
            return;
        }

        // Consumes any sub-blocks left after the LZW end code, up to and including the zero-length
        // terminator.
        skipBlocks(); // require terminator, despite bad character seen in some files

        if (isAborted()) {
            return; // ignore decoding errors
        }

        // Incremented before setPixels, which relies on this when it looks back two frames for
        // disposal 3.
        frameCount++;

        // setPixels replaces this bitmap with one built from the composed pixel array.
        currentFrame = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444); // assume we need to create this each time

        setPixels(); // transfer pixel data to image

        Bitmap gif = null;

        // For example, a 300x150 frame in tiling mode with sampleSize 64 or less is first scaled
        // to 200x100 and then tiled.
        if (disposalMethod == 2 && sampleSize <= 64) {
            gif = BitmapUtils2.scaleToSize(currentFrame, currentFrame.getWidth() * 2 / 3, currentFrame.getHeight() * 2 / 3);
            gif = BitmapUtils2.tileToSize(gif, quality, sampleSize);
        } else {
            if (disposalMethod == 2) {
                gif = BitmapUtils2.tileToSize(currentFrame, quality, sampleSize);
            } else {
                gif = BitmapUtils2.fitInto(currentFrame, quality, sampleSize, transformFlag, disposalMethod);
            }
        }
        // Files are numbered from 0 for the first image, plus fileIndexOffset.
        saveFrame(gif, frameCount - 1);

        if (keepFrames) {
            frames.addElement(new GifFrame(currentFrame, frameDelayMs)); // add image to frame list
        }

        if (hasTransparency) {
            activeColorTable[transparentIndex] = save;
        }
        resetFrame();
    }

    /**
     * Logical screen descriptor
     */
    protected void readLogicalScreen() {
        imageWidth = readShort(); // logical screen size
        imageHeight = readShort();
        int packed = readByte();
        hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table flag
        // 2-4 : color resolution
        // 5 : gct sort flag
        globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size
        // Used as an index into the global color table in readHeader.
        backgroundIndex = readByte(); // background color index
        pixelAspect = readByte(); // pixel aspect ratio
    }

    /**
     * Reads Netscape extenstion to obtain iteration count
     */
    protected void readLoopExtension() {
        do {
            readBlock();
            // Sub-block id 1 carries a little-endian loop count: bytes 1, 0x05, 0x00 give 5.
            if (blockBuffer[0] == 1) {
                // loop count sub-block
                int b1 = ((int) blockBuffer[1]) & 0xff;
                int b2 = ((int) blockBuffer[2]) & 0xff;
                loopCount = (b2 << 8) | b1;
            }
        } while ((blockLength > 0) && !isAborted());
    }

    /**
     * Decodes LZW image data into pixel array.
     */
    protected void decodeImageData() {
        // Variable-length LZW decoder. Codes are packed LSB-first across sub-blocks; each code
        // expands through the prefix and suffix tables onto pixelStack, and pixels are popped one
        // at a time into indexBuffer.
        int NullCode = -1;
        int npix = frameWidth * frameHeight;
        int available, clear, code_mask, code_size, end_of_information, in_code,
                old_code, bits, code, i, datum, data_size, first, top, bi, pi, count;

        // The index buffer only grows, so a smaller later frame reuses the larger array.
        if ((indexBuffer == null) || (indexBuffer.length < npix)) {
            indexBuffer = new byte[npix]; // allocate new pixel array
        }
        if (prefixTable == null) {
            prefixTable = new short[4096];
        }
        if (suffixTable == null) {
            suffixTable = new byte[4096];
        }
        if (pixelStack == null) {
            pixelStack = new byte[4097];
        }

        // The minimum code size. For example, 8 gives clear 256, end 257, first free code 258, a
        // 9-bit code size and mask 511.
        data_size = readByte();
        clear = 1 << data_size;
        end_of_information = clear + 1;
        available = clear + 2;
        old_code = NullCode;
        code_size = data_size + 1;
        code_mask = (1 << code_size) - 1;
        // Root codes stand for themselves; higher entries are filled as the stream defines them.
        for (code = 0; code < clear; code++) {
            prefixTable[code] = 0;
            suffixTable[code] = (byte) code;
        }

        datum = bits = count = first = 0;
        top = bi = pi = 0;
        for (i = 0; i < npix; ) {
            if (aborted) {
                return;
            }

            // A new code is read only when the stack is empty; otherwise the loop just pops the
            // next pixel of the current string.
            if (top == 0) {
                if (bits < code_size) {
                    // Load bytes until there are enough bits for a code.
                    if (count == 0) {
                        // Read a new data block.
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    // Each byte is added above the bits already held, keeping codes in LSB-first
                    // order.
                    datum += (((int) blockBuffer[bi]) & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                // Get the next code.
                code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;
                // Interpret the code
                if ((code > available) || (code == end_of_information)) {
                    break;
                }

                if (code == clear) {
                    // Reset decoder.
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = NullCode;
                    continue;
                }

                // The first code after a clear is a root code; it is output directly and starts
                // the chain.
                if (old_code == NullCode) {
                    pixelStack[top++] = suffixTable[code];
                    old_code = code;
                    first = code;
                    continue;
                }

                in_code = code;
                // The code being defined right now means the string is the previous one plus its
                // own first pixel.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = old_code;
                }

                // Suffixes are pushed from the last pixel back to the first, so popping gives them
                // in order.
                while (code > clear) {
                    pixelStack[top++] = suffixTable[code];
                    code = prefixTable[code];
                }

                first = ((int) suffixTable[code]) & 0xff;

                // Add a new string to the string table,
                if (available >= 4096) {
                    break;
                }

                pixelStack[top++] = (byte) first;
                prefixTable[available] = (short) old_code;
                suffixTable[available] = (byte) first;
                available++;
                // The code width grows when the next free code reaches a power of two: at 9 bits,
                // available 512 gives 512 & 511 == 0, so the size becomes 10 and the mask 511 +
                // 512 = 1023.
                if (((available & code_mask) == 0) && (available < 4096)) {
                    code_size++;
                    code_mask += available;
                }
                old_code = in_code;
            }
            // Pop a pixel off the pixel stack.
            top--;
            indexBuffer[pi++] = pixelStack[top];
            i++;
        }

        // Pixels not reached because of early stops or short data become index 0.
        for (i = pi; i < npix; i++) {
            indexBuffer[i] = 0; // clear missing pixels
        }
    }

    /**
     * Returns true if an error was encountered during reading/decoding
     */
    protected boolean isAborted() {
        // Any status except STATUS_OK counts, including a partial decode error or a failed open.
        return (status != STATUS_OK);
    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    protected void skipBlocks() {
        do {
            readBlock();
        } while ((blockLength > 0) && !isAborted());
    }

    /**
     * Returns the next byte from the input stream.
     */
    protected int readByte() {
        try {
            // The -1 from InputStream.read at the end of the stream is passed through unchanged;
            // only an exception sets the error status.
            return input.read();
        } catch (Exception e) {
            status = STATUS_ERROR;
            return 0;
        }
    }

    /**
     * Reads GIF image from stream
     *
     * @param inStream containing GIF file.
     * @return read status code (0 = no errors)
     */
    public int read(InputStream inStream) {
        // Clears frames and counters from any earlier stream, so a decoder instance can be reused.
        reset();
        if (inStream != null) {
            input = inStream;
            readHeader();
            if (!isAborted()) {
                readContents();
                if (frameCount < 0) {
                    status = STATUS_ERROR;
                }
            }
        } else {
            status = STATUS_OPEN_ERROR;
        }

        try {
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Reads a single 16-bit value, LSB first
     */
    protected int readShort() {
        // read 16-bit value, LSB first
        return readByte() | (readByte() << 8);
    }

    /**
     * Resets frame state for reading next image.
     */
    protected void resetFrame() {
        // Saves this frame's position, image and disposal so that the next setPixels can apply the
        // disposal.
        lastDisposal = pendingDisposal;
        previousLeft = frameLeft;
        previousTop = frameTop;
        previousWidth = frameWidth;
        previousHeight = frameHeight;
        previousFrame = currentFrame;
        lastBackground = backgroundColor;
        pendingDisposal = 0;
        hasTransparency = false;
        frameDelayMs = 0;
        localColorTable = null;
    }

    /**
     * Creates new frame image from current data (and previous frames as
     * specified by their disposition codes).
     */
    protected void setPixels() {
        // Builds a full logical-screen canvas: it starts from the previous frame as its disposal
        // code requires, then draws this frame's non-transparent pixels at frameLeft/frameTop.
        int[] dest = new int[imageWidth * imageHeight];
        // fill in starting image contents based on last image's dispose code
        if (lastDisposal > 0) {
            // Disposal 3 restores an earlier image: with frameCount at 4, n is 2 and frame 1 is
            // used. Frames are read from the stored list, so with keepFrames off the canvas starts
            // empty.
            if (lastDisposal == 3) {
                // use image before last
                int n = frameCount - 2;
                if (n > 0) {
                    previousFrame = getFrame(n - 1);
                } else {
                    previousFrame = null;
                }
            }

            if (previousFrame != null) {
                previousFrame.getPixels(dest, 0, imageWidth, 0, 0, imageWidth, imageHeight);

                // Disposal 2 clears the previous frame's rectangle to its background color, or to
                // 0 when the current frame uses transparency.
                if (lastDisposal == 2) {
                    // fill last image rect area with background color
                    int c = 0;
                    if (!hasTransparency) {
                        c = lastBackground;
                    }

                    for (int i = 0; i < previousHeight; i++) {
                        int n1 = (previousTop + i) * imageWidth + previousLeft;
                        int n2 = n1 + previousWidth;
                        for (int k = n1; k < n2; k++) {
                            dest[k] = c;
                        }
                    }
                }
            }
        }

        // copy each source line to the appropriate place in the destination
        int pass = 1;
        int inc = 8;
        int iline = 0;

        for (int i = 0; i < frameHeight; i++) {
            int line = i;
            if (interlace) {
                if (iline >= frameHeight) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frameTop;
            if (line < imageHeight) {
                int k = line * imageWidth;
                int dx = k + frameLeft; // start of line in dest
                int dlim = dx + frameWidth; // end of dest line
                // Clips the row at the right edge of the logical screen so a frame that is too
                // wide does not spill into the next row.
                if ((k + imageWidth) < dlim) {
                    dlim = k + imageWidth; // past dest edge
                }
                int sx = i * frameWidth; // start of line in source
                while (dx < dlim) {
                    // map color and insert in destination
                    int index = ((int) indexBuffer[sx++]) & 0xff;
                    int c = activeColorTable[index];
                    // Zero entries, including the transparent index zeroed in readImage, leave the
                    // pixel below them showing.
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }

        currentFrame = Bitmap.createBitmap(dest, imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
    }

    /**
     * Writes the bitmap as a PNG named outputPath/prefix plus the frame number plus offset. It
     * replaces any existing file, creates the folder if needed, and returns true only if
     * compression and close succeed; exceptions are swallowed.
     */
    private boolean saveFrame(Bitmap bitmap, int frameIndex) {
        boolean ret = false;
        FileOutputStream out = null;
        try {
            File file = new File(outputPath + File.separator + fileNamePrefix + (frameIndex + fileIndexOffset) + ".png");
            file.delete();
            File folder = new File(outputPath);
            if (folder.exists() == false) {
                folder.mkdirs();
            }

            out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            ret = true;
        } catch (Exception e) {
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * Encapsulates image information for a single frame.
     */
    private class GifFrame {
        public int delayMs;
        public Bitmap image;

        public GifFrame(Bitmap image, int delayMs) {
            this.image = image;
            this.delayMs = delayMs;
        }
    }
}
