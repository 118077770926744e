/*
 * Holds the size and style shared by every effect and derives a gradient period from a size.
 */
package effect;

public abstract class ShaderEffect {
    protected int width, height, style;

    public ShaderEffect() {
        style = 0xc9;
    }

    /**
     * For example, 100 stays 100, 300 gives 150, and 1024 gives 256.
     */
    public float scaleLength(int length) {
        float result = length + 0.0f;
        if (length > 128) {
            if (length <= 512)
                result = length / 2.0f;
            else
                result = length / 4.0f;
        }
        return result;
    }
}
