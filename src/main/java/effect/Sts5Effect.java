/*
 * A subclass with no overrides: its constructor hands model, items, width, height and spacing to
 * GlowSpinAnimation unchanged and in order.
 */
package effect;

import app.anim2.GlowSpinAnimation;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS5: the GlowSpinAnimation renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts5Effect extends GlowSpinAnimation {
    public Sts5Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
