/*
 * Adds nothing to ScaleCoolRenderer, but its constructor reorders the arguments, passing spacing
 * to the super constructor before width and height.
 */
package effect;

import app.anim2.ScaleCoolRenderer;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS14: the ScaleCoolRenderer renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts14Effect extends ScaleCoolRenderer {
    public Sts14Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, spacing, width, height);
    }
}
