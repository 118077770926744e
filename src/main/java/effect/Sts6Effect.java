/*
 * WaveAnimation does all the drawing; the constructor forwards model, items, width, height,
 * spacing and frames unchanged and in the same order.
 */
package effect;

import app.anim2.WaveAnimation;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS6: the WaveAnimation renderer, built with the size, character spacing and frames per cycle CoolThread gives.
 */
public class Sts6Effect extends WaveAnimation {
    public Sts6Effect(CoolModel model, ArrayList items, int width, int height, int spacing, int frames) {
        super(model, items, width, height, spacing, frames);
    }
}
