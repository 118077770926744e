/*
 * Behaves exactly as SlideEffect; its constructor forwards model, items, width, height and spacing
 * unchanged and in the order received.
 */
package effect;

import app.anim2.SlideEffect;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS17: the SlideEffect renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts17Effect extends SlideEffect {
    public Sts17Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
