/*
 * Serializable pair of a flag and a text encoding name, with the flag defaulting to false and the
 * name to "UTF-8".
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class HtmlOptionModel implements Serializable {
    private boolean useTextEncodingName = false;
    private String textEncodingName = "UTF-8";

    public String getTextEncodingName() {
        return textEncodingName;
    }

    public boolean getUseTextEncodingName() {
        return useTextEncodingName;
    }

    /**
     * Any string, including null, is stored without being checked against known charset names.
     */
    public void setTextEncodingName(String textEncodingName) {
        this.textEncodingName = textEncodingName;
    }

    public void setUseTextEncodingName(boolean useTextEncodingName) {
        this.useTextEncodingName = useTextEncodingName;
    }
}
