/*
 * Single-method callback type: callers invoke refresh() on any object that implements it.
 */
package com.fk189.fkplayer.control;

public interface Refreshable {
    void refresh();
}
