/*
 * No overrides: the constructor passes model, items, width, height and spacing to ShrinkEffect
 * exactly as received, in the same order.
 */
package effect;

import app.anim2.ShrinkEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS16: the ShrinkEffect renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts16Effect extends ShrinkEffect {
    public Sts16Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
