/*
 * Extends SensorModel without adding fields or methods; all behaviour is inherited.
 */
package com.fk189.fkplayer.model;

public class HumidityModel extends SensorModel {
}
