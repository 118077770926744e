/*
 * A subclass of RotateAnimation with no overrides: its constructor forwards model, items, width,
 * height and spacing unchanged and in order.
 */
package effect;

import app.anim2.RotateAnimation;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS13: the RotateAnimation renderer, built with the size, character spacing CoolThread gives.
 */
public class Sts13Effect extends RotateAnimation {
    public Sts13Effect(CoolModel model, ArrayList items, int width, int height, int spacing) {
        super(model, items, width, height, spacing);
    }
}
