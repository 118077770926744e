/*
 * Contains no drawing code; the constructor passes model, items, width, height and spacing
 * straight through to PulseEffect in the same order.
 */
package effect;

import app.anim2.PulseEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS11: the PulseEffect renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts11Effect extends PulseEffect {
    public Sts11Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
