/*
 * Carries a list of countries, each an Id and Name pair held in the inner class, with a success
 * flag and an untyped error payload.
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class BranchCountriesItems {

    private List<CountriesList> CountriesList = new ArrayList<>();
    private Boolean IsSucceeded;
    private Object Errors;

    public List<BranchCountriesItems.CountriesList> getCountriesList() {
        return CountriesList;
    }

    public void setCountriesList(List<BranchCountriesItems.CountriesList> countriesList) {
        CountriesList = countriesList;
    }

    public Boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        IsSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return Errors;
    }

    public void setErrors(Object errors) {
        Errors = errors;
    }

    /**
     * Non-static inner class, so code creating one needs an enclosing instance, as outer.new
     * CountriesList().
     */
    public class CountriesList {

        private Integer Id;
        private String Name;

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }
    }
}
