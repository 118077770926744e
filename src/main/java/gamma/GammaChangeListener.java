/*
 * A single callback that carries the picker's new value together with an ActionEnum value.
 */
package gamma;

import com.fk189.fkplayer.view.user.numberPicker.ActionEnum;

/**
 * Told when the user changes a NumberPicker value with its buttons.
 */
public interface GammaChangeListener {
    void onValueChanged(int value, ActionEnum actionEnum);
}
