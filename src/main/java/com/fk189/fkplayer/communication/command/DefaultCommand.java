/*
 * Declares a command type that adds nothing to TranFileOffsetResponse and takes all of its
 * behavior from it.
 */
package com.fk189.fkplayer.communication.command;

public class DefaultCommand extends TranFileOffsetResponse{

}
