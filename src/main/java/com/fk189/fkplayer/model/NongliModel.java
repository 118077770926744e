/*
 * Extends FkObjectModel without adding fields or methods; all behaviour is inherited.
 */
package com.fk189.fkplayer.model;

public class NongliModel extends FkObjectModel {
}
