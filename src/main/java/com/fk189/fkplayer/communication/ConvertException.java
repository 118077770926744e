/*
 * Checked exception that writes its own name to the info log whenever it is constructed.
 */
package com.fk189.fkplayer.communication;

import app.net.Logger;

public class ConvertException extends Exception {
    public ConvertException() {
        Logger.logInfo("ConvertException");
    }
}
