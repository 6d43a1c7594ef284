package com.fenvato.vo;

import java.util.List;

/**
 * One province of the province.json asset, mapped by Gson: its name and its cities, each city
 * with its districts. Field names are the asset's keys.
 */
public class JsonBean {

    private String name;
    /**
     * The field names must stay the asset's keys for Gson to fill them. This is null when a
     * province has no "city" key.
     */
    private List<CityBean> city;

    /**
     * The text the address picker shows for this province.
     */
    public String getPickerViewText() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public static class CityBean {
        private String name;
        /**
         * The district names of the city. This is null when the asset has no "area" key.
         */
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
