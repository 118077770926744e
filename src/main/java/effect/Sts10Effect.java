/*
 * Adds no behaviour of its own: the constructor forwards model, items, width, height and spacing
 * unchanged, in that order, to SwayEffect.
 */
package effect;

import app.anim2.SwayEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS10: the SwayEffect renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts10Effect extends SwayEffect {
    public Sts10Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
