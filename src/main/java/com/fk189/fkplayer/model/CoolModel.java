/*
 * Extends EffectModel with three plain fields: two strings that start empty rather than null, and
 * a hasMetaBitmaps flag that starts false; the accessors store and return them without checks.
 */
package com.fk189.fkplayer.model;

public class CoolModel extends EffectModel {

    private String coolImageNumber = "";
    private String coolContent = "";
    private boolean hasMetaBitmaps = false;

    public String getCoolContent() {
        return coolContent;
    }

    public String getCoolImageNumber() {
        return coolImageNumber;
    }

    public boolean getHasMetaBitmaps() {
        return hasMetaBitmaps;
    }

    public void setCoolContent(String coolContent) {
        this.coolContent = coolContent;
    }

    public void setCoolImageNumber(String coolImageNumber) {
        this.coolImageNumber = coolImageNumber;
    }

    public void setHasMetaBitmaps(boolean hasMetaBitmaps) {
        this.hasMetaBitmaps = hasMetaBitmaps;
    }
}
