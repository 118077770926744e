/*
 * Has only a constructor, which forwards model, items, width, height and spacing to OrbitEffect
 * unchanged and in the same order, with no overrides.
 */
package effect;

import app.anim2.OrbitEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS9: the OrbitEffect renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts9Effect extends OrbitEffect {
    public Sts9Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
