/*
 * Gson target for the weather host's envelope; only content is read.
 */
package com.fk189.fkplayer.response;

/**
 * Envelope of the weather and air-quality host's answers (read with Gson): content holds the
 * provider's JSON reply as text.
 */
public class ApiResult {
    private String content;

    public String getContent() {
        return content;
    }
}
