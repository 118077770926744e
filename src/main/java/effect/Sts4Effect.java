/*
 * All behaviour is ExpandEffect's; the constructor forwards model, items, width, height and
 * spacing unchanged and in the same order.
 */
package effect;

import app.anim2.ExpandEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS4: the ExpandEffect renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts4Effect extends ExpandEffect {
    public Sts4Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
