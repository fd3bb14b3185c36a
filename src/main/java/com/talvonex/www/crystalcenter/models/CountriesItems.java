/*
 * List of countries, each with an id, a calling code and a name. The list starts empty rather than
 * null, and there are no setters to change it.
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class CountriesItems {

    private List<CountriesList> CountriesList = new ArrayList<>();

    public List<CountriesItems.CountriesList> getCountriesList() {
        return CountriesList;
    }

    public class CountriesList {

        private int Id;
        /**
         * Without the leading "+".
         */
        private String CallingCode;
        private String Name;

        public int getId() {
            return Id;
        }

        public String getCallingCode() {
            return CallingCode;
        }

        public String getName() {
            return Name;
        }
    }
}
