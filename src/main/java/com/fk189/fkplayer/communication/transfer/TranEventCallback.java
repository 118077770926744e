/*
 * Callback receiving a source object, an event code, a result code and a payload, and answering
 * with a boolean.
 */
package com.fk189.fkplayer.communication.transfer;

public interface TranEventCallback
{
    public boolean onEvent(Object source, int event, int result, Object data);
}
