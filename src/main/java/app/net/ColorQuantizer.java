/*
 * Buckets ARGB pixels into at most 256 coarse color cells and keeps a palette of one
 * representative color per cell. buildPalette reads the whole bitmap and gives every pixel a
 * palette index, with 0 meaning transparent. remapBitmap then rebuilds an image in which each
 * index is shifted cyclically through the palette. addColor can seed palette slots ahead of
 * buildPalette, because neither method resets the count or the cell map, so calls accumulate.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorQuantizer {
    int width;
    int height;
    /**
     * Palette slots in the order they were assigned; colorCount is the number in use.
     */
    private int[] colorTable = new int[257];
    private int colorCount = 0;

    /**
     * Maps a cell number (0..255) to its 1-based palette slot; 0 means the cell has no slot yet.
     */
    private int[] colorIndex = new int[257];
    /**
     * One entry per pixel in row-major order: 0 for transparent, otherwise a 1-based palette slot
     * stored as an unsigned byte.
     */
    private byte[] pixelIndices = null;

    private int[] pixels = null;

    /**
     * Keeps the top 3 bits of red, the top 3 of green and the top 2 of blue, giving cells 0..255.
     * For example, red 200, green 100 and blue 50 give (6<<5)+(3<<2)+0 = 204.
     */
    private int toColorIndex(int color) {
        int green = Color.green(color);
        int blue = Color.blue(color);
        int red = Color.red(color);

        int index = (red / 32 << 5) + (green / 32 << 2) + (blue / 64);
        return index;
    }

    /**
     * Pixels are visited column by column, so when a cell already has a slot, the color stored
     * there is the last pixel met in that order.
     */
    public void buildPalette(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        this.width = width;
        this.height = height;

        int size = width * height;
        pixelIndices = new byte[size];
        pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int offset = width * y + x;
                int pixel = pixels[offset];
                int index = toColorIndex(pixel);
                // Cell 0 holds every color with red and green below 32 and blue below 64; such
                // pixels are treated as transparent and never get a slot.
                if (index == 0) {
                    pixelIndices[offset] = 0;
                    continue;
                }

                int colorIndex = this.colorIndex[index];
                if (colorIndex == 0) {
                    // Once the table is full, pixels of new cells fall back to slot 1.
                    if (this.colorCount >= colorTable.length) {
                        pixelIndices[offset] = 1;
                    } else {
                        colorTable[this.colorCount++] = pixel;
                        // Stored as count after the increment, so the value is the 1-based slot of
                        // the color just added.
                        this.colorIndex[index] = this.colorCount;
                        pixelIndices[offset] = (byte) (this.colorCount & 0xFF);
                    }
                } else {
                    // An existing slot takes this pixel's exact color, replacing the earlier one
                    // from the same cell.
                    colorTable[colorIndex - 1] = pixel;
                    pixelIndices[offset] = (byte) (colorIndex & 0xFF);
                }
            }
        }
    }

    /**
     * Uses width, height and the indices from the last buildPalette; the bitmap argument only
     * supplies the Config. For example, with 5 colors, stored index 3 and offset 4, the result is
     * slot (2+4)%5 = 1. Transparent pixels stay 0 in the new array.
     */
    public Bitmap remapBitmap(Bitmap bitmap, int offsetColorIndex) {
        int[] remappedPixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int offset = width * y + x;
                int colorIndex = pixelIndices[offset] & 0xFF;
                if (colorIndex == 0) {
                    continue;
                }

                // index 0 is transparent color
                colorIndex -= 1;

                colorIndex = (colorIndex + offsetColorIndex) % this.colorCount;

                remappedPixels[offset] = colorTable[colorIndex];
            }
        }

        return Bitmap.createBitmap(remappedPixels, width, height, bitmap.getConfig());
    }

    public int getColorCount() {
        return colorCount;
    }

    /**
     * Adds the color only if its cell has no slot and the table has room, so this call can reserve
     * slots before buildPalette runs.
     */
    public void addColor(int color) {
        int index = toColorIndex(color);
        if (colorIndex[index] == 0 && colorCount < colorTable.length) {
            colorTable[colorCount++] = color;
            colorIndex[index] = colorCount;
        }
    }
}
