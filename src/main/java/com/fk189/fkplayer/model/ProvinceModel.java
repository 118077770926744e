/*
 * Holds a province name with its cities, each city holding a name and a list of area names, and
 * shows the province name as the text of a picker view item.
 */
package com.fk189.fkplayer.model;

import picker.PickerViewItem;

import java.io.Serializable;
import java.util.List;

public class ProvinceModel implements PickerViewItem, Serializable {
    private String name;
    /**
     * Both fields stay null until set; getCityList returns this list exactly as stored.
     */
    private List<CityModel> city;

    public List<CityModel> getCityList() {
        return city;
    }

    public String getName() {
        return name;
    }

    /**
     * The picker text is the name itself, so a province with no name set yields null.
     */
    @Override
    public String getPickerViewText(){
        return name;
    }

    public void setCityList(List<CityModel> city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class CityModel implements Serializable {
        private String name;
        private List<String> area;

        public List<String> getArea(){
            return area;
        }

        public String getName() {
            return name;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
