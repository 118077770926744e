/*
 * Declares an empty session type in the passive receive package, with no state or behavior.
 */
package com.fk189.fkplayer.communication.AX.RecvPassive;

public class AXPassiveSession {
}
