/*
 * Checked exception whose construction writes its class name to the info log.
 */
package com.fk189.fkplayer.communication;

import app.net.Logger;

public class CommuCancelException extends Exception {
    public CommuCancelException() {
        Logger.logInfo("CommuCancelException");
    }
}
