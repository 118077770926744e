/*
 * Has only a constructor, which passes model, items, width, height and spacing to StretchAnimation
 * unchanged and in the same order, with no overrides.
 */
package effect;

import app.anim2.StretchAnimation;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS18: the StretchAnimation renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts18Effect extends StretchAnimation {
    public Sts18Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
