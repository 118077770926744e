/*
 * No overrides here; the constructor passes model, items, width, height and spacing straight to
 * BounceAnimation in the order received.
 */
package effect;

import app.anim2.BounceAnimation;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS2: the BounceAnimation renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts2Effect extends BounceAnimation {
    public Sts2Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
