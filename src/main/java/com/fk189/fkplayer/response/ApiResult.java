package com.fk189.fkplayer.response;

/**
 * Envelope of the weather and air-quality host's answers (read with Gson): content holds the
 * provider's JSON reply as text.
 */
public class ApiResult {
    private String code;
    private String message;
    private String content;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
