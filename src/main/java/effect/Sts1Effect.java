/*
 * All drawing comes from CircleEffect; the constructor forwards model, items, width, height,
 * spacing and frames unchanged and in the same order.
 */
package effect;

import app.anim2.CircleEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS1: the CircleEffect renderer, built with the size, character spacing and frames per cycle CoolThread gives.
 */
public class Sts1Effect extends CircleEffect {
    public Sts1Effect(CoolModel model, ArrayList items, int width, int height, int spacing, int frames) {
        super(model, items, width, height, spacing, frames);
    }
}
