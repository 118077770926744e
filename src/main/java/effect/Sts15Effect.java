/*
 * ClipWipeEffect does all the work; the constructor forwards model, items, width, height, spacing
 * and frames unchanged and in the same order.
 */
package effect;

import app.anim2.ClipWipeEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS15: the ClipWipeEffect renderer, built with the size, character spacing and frames per cycle CoolThread gives.
 */
public class Sts15Effect extends ClipWipeEffect {
    public Sts15Effect(CoolModel model, ArrayList items, int width, int height, int spacing, int frames) {
        super(model, items, width, height, spacing, frames);
    }
}
