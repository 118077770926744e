/*
 * Extends SensorModel with one byte temperature type, starting at 0, behind a plain getter and
 * setter.
 */
package com.fk189.fkplayer.model;

public class TemperatureModel extends SensorModel {
    private byte temperatureType = 0;

    public byte getTemperatureType() {
        return temperatureType;
    }

    public void setTemperatureType(byte temperatureType) {
        this.temperatureType = temperatureType;
    }
}
