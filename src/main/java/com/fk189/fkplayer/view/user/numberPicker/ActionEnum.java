/*
 * Passed to the NumberPicker listener to tell which button changed the value.
 */
package com.fk189.fkplayer.view.user.numberPicker;

/**
 * How a NumberPicker value was changed: by its plus or its minus button.
 */
public enum ActionEnum {
    ADD,
    SUBTRACT
}
