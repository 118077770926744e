/*
 * Carries a serializable result made of a code and a message, which the constructor sets, plus a
 * publish date, an act date and a boolean result flag that are filled in later through setters.
 */
package com.fk189.fkplayer.response;

import java.io.Serializable;

public class CloudResult implements Serializable {
    /**
     * Fixed id for Java serialization; if it changes, stored serialized forms of this class can no
     * longer be deserialized.
     */
    private static final long serialVersionUID = -1873101266754401575L;

    public CloudResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getActDate() {
        return actDate;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getPubDate() {
        return pubDate;
    }

    public boolean getResult(){
        return result;
    }

    public void setActDate(String actDate) {
        this.actDate = actDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setResult(boolean result){
        this.result = result;
    }

    String code;
    String message;
    /**
     * Both dates start as empty strings and the flag starts as false, so their getters return
     * non-null values unless a setter is given null.
     */
    private String pubDate = "";
    private String actDate = "";
    private boolean result = false;
}
