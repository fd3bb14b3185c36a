/*
 * List of branch summaries plus a total result count; there are no setters, so values arrive by
 * deserialization or reflection.
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class BranchesListItems {

    /**
     * Empty by default rather than null.
     */
    private List<BranchModel> BranchModel = new ArrayList<>();
    private int TotalNumberofResult;

    public List<BranchesListItems.BranchModel> getBranchModel() {
        return BranchModel;
    }

    public int getTotalNumberofResult() {
        return TotalNumberofResult;
    }

    /**
     * Summary of one branch: its Id, name, image URL and coordinates. The numeric fields read 0 or
     * 0.0 when absent.
     */
    public class BranchModel {

        private int Id;
        private String Name;
        private String ImageUrl;
        private double Latitude;
        private double Longitude;

        public int getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }

        public String getImageUrl() {
            return ImageUrl;
        }

        public double getLatitude() {
            return Latitude;
        }

        public double getLongitude() {
            return Longitude;
        }
    }
}
