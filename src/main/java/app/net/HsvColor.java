/*
 * Holds an RGB color with alpha removed, along with its hue, saturation and value, and decides
 * whether another color counts as similar. Equal RGB always matches. Otherwise the hues must be
 * within 15 degrees, with extra limits on the other color's saturation and brightness, or both
 * colors must be very bright.
 */
package app.net;

import android.graphics.Color;

public class HsvColor {
    int color;
    float[] hsv = new float[3];

    public HsvColor(int color) {
        // Alpha is masked off so that equalsRgb and the HSV values ignore opacity.
        this.color = color & 0xFFFFFF;
        Color.colorToHSV(this.color, hsv);
    }

    public float getValue() {
        return hsv[2];
    }

    public float getHue() {
        return hsv[0];
    }

    public float getSaturation() {
        return hsv[1];
    }

    public boolean equalsRgb(int color) {
        return this.color == (color & 0xFFFFFF);
    }

    public boolean isSimilarTo(int color) {
        if (equalsRgb(color)) {
            return true;
        }

        HsvColor hsv2 = new HsvColor(color);

        // Hues are truncated to whole degrees before comparison.
        int h1 = (int) getHue();
        int h2 = (int) hsv2.getHue();

        boolean similar = false;

        // 色相接近0/360度时，两端都要比较
        if (h1 <= 15 || h1 >= 345) {
            if (Math.abs(h2) <= 15 || Math.abs(h2 - 360) <= 15) {
                if (hsv2.getSaturation() >= 0.5) {
                    if (hsv2.getValue() >= 0.1) {
                        similar = true;
                    }
                }
            }
        } else {
            if (Math.abs(h1 - h2) <= 15) {
                if (hsv2.getValue() >= 0.1) {
                    similar = true;
                }
            }
        }

        if (similar == true) {
            return true;
        }

        // 色相接近且两者亮度都很高
        if (Math.abs(h1 - h2) <= 15) {
            if (hsv2.getValue() >= 0.88) {
                if (getValue() >= 0.88) {
                    return true;
                }
            }
        }

        return false;
    }
}
