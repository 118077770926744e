/*
 * Callback that transfer clients call with a state and a result, getting an int code back.
 */
package com.fk189.fkplayer.communication.transfer;

public interface TranEventHandler {
    int onTranEvent(Object sender, int state, int result, Object data);
}
