/*
 * Adds nothing to BounceCoolRenderer, but the constructor reorders its arguments: spacing goes
 * before width and height, and frameCount is passed last.
 */
package effect;

import app.anim2.BounceCoolRenderer;

import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS3: the BounceCoolRenderer renderer, built with the size, character spacing and frames per cycle CoolThread gives.
 */
public class Sts3Effect extends BounceCoolRenderer {
    public Sts3Effect(CoolModel model, ArrayList items, int width, int height, int spacing, int frameCount) {
        super(model, items, spacing, width, height, frameCount);
    }
}
