/*
 * Everything comes from RotateLineEffect; the constructor hands it model, items, width, height,
 * spacing and frames unchanged and in the same order.
 */
package effect;

import app.anim2.RotateLineEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS12: the RotateLineEffect renderer, built with the size, character spacing and frames per cycle CoolThread gives.
 */
public class Sts12Effect extends RotateLineEffect {
    public Sts12Effect(CoolModel model, ArrayList items, int width, int height, int spacing, int frames) {
        super(model, items, width, height, spacing, frames);
    }
}
