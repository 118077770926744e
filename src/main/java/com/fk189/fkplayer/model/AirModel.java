/*
 * Holds one air-quality reading: an integer AQI plus six pollutant values, each with a plain
 * getter and setter and no validation.
 */
package com.fk189.fkplayer.model;

public class AirModel extends BaseModel {
    private int AQI = 0;
    /**
     * Pollutant values are kept as strings and default to empty, so callers parse them and must
     * handle an empty value; AQI alone is numeric and defaults to 0.
     */
    private String PM25 = "";
    private String PM10 = "";
    private String NO2 = "";
    private String SO2 = "";
    private String O3 = "";
    private String CO = "";

    public int getAQI() {
        return AQI;
    }

    public String getCO() {
        return CO;
    }

    public String getNO2() {
        return NO2;
    }

    public String getO3() {
        return O3;
    }

    public String getPM10() {
        return PM10;
    }

    public String getPM25() {
        return PM25;
    }

    public String getSO2() {
        return SO2;
    }

    public void setAQI(int AQI) {
        this.AQI = AQI;
    }

    public void setCO(String CO) {
        this.CO = CO;
    }

    public void setNO2(String NO2) {
        this.NO2 = NO2;
    }

    public void setO3(String O3) {
        this.O3 = O3;
    }

    public void setPM10(String PM10) {
        this.PM10 = PM10;
    }

    public void setPM25(String PM25) {
        this.PM25 = PM25;
    }

    public void setSO2(String SO2) {
        this.SO2 = SO2;
    }
}
