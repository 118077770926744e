/*
 * Serializable bean of four strings for card type, date-time, hardware version and software
 * version, each with a getter and setter. Every field starts empty, so the getters return non-null
 * values until a setter stores null.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class UIFWModel implements Serializable {
    private String _CardType = "";
    private String _DateTime = "";
    private String _HWVersion = "";
    private String _SWVersion = "";

    public String getCardType() {
        return _CardType;
    }

    public String getDateTime() {
        return _DateTime;
    }

    public String getHWVersion() {
        return _HWVersion;
    }

    public String getSWVersion() {
        return _SWVersion;
    }

    public void setCardType(String cardType) {
        _CardType = cardType;
    }

    public void setDateTime(String dateTime) {
        _DateTime = dateTime;
    }

    public void setHWVersion(String HWVersion) {
        _HWVersion = HWVersion;
    }

    public void setSWVersion(String SWVersion) {
        _SWVersion = SWVersion;
    }
}
