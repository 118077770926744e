/*
 * Base class whose onMenuChanged is empty, so a listener overrides only what it uses.
 */
package com.fk189.fkplayer.view.user.fabsMenu;

/**
 * Hears a FABsMenu open or close. Subclasses override what they need.
 */
public class FabsMenuListener {
    public void onMenuChanged(FABsMenu menu) {
    }
}
