/*
 * Read-only holder for one branch's details. It has no setters or constructor arguments, so its
 * values arrive only by deserialization or reflection.
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class BranchesDetailsItems {

    /**
     * Starts as an empty list, so iterating needs no null check unless deserialization replaces it
     * with null.
     */
    private List<BranchImageModel> BranchImageModel = new ArrayList<>();
    private String Name;
    private String Description;
    private String OpeningHours;
    private String Address;
    /**
     * The coordinates are primitive doubles, so an absent value reads as 0.0, not null.
     */
    private double Latitude;
    private double Longitude;
    private String Mobile;

    public List<BranchesDetailsItems.BranchImageModel> getBranchImageModel() {
        return BranchImageModel;
    }

    public String getName() {
        return Name;
    }

    public String getDescription() {
        return Description;
    }

    public String getOpeningHours() {
        return OpeningHours;
    }

    public String getAddress() {
        return Address;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public String getMobile() {
        return Mobile;
    }

    /**
     * One image of the branch, carrying only its URL.
     */
    public class BranchImageModel {

        private String ImageUrl;

        public String getImageUrl() {
            return ImageUrl;
        }
    }
}
