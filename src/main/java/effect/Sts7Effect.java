/*
 * No overrides: the constructor passes model, items, width, height, spacing and frames to
 * WaveFlipAnimation exactly as received, in the same order.
 */
package effect;

import app.anim2.WaveFlipAnimation;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS7: the WaveFlipAnimation renderer, built with the size, character spacing and frames per cycle CoolThread gives.
 */
public class Sts7Effect extends WaveFlipAnimation {
    public Sts7Effect(CoolModel model, ArrayList items, int width, int height, int spacing, int frames) {
        super(model, items, width, height, spacing, frames);
    }
}
