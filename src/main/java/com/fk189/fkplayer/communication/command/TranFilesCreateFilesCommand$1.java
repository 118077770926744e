/*
 * Gson TypeToken subclass that captures List<Object> so its element type is available at runtime.
 */
package com.fk189.fkplayer.communication.command;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class TranFilesCreateFilesCommand$1 extends TypeToken<List<Object>> {
    TranFilesCreateFilesCommand$1() {
    }
}
