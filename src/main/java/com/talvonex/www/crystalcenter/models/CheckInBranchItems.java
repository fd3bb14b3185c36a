/*
 * Holds a list of branches, each an Id and Name, with a total count, a success flag and an untyped
 * error payload, and carries no JSON annotations.
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class CheckInBranchItems {

    private List<BranchModel> BranchModel = new ArrayList<>();
    /**
     * Primitive, so it reads false when never set and cannot signal an absent value.
     */
    private boolean isSucceeded;
    private Object errors;
    /**
     * Primitive int defaulting to 0, independent of the list's size.
     */
    private int TotalNumberofResult;

    public List<CheckInBranchItems.BranchModel> getBranchModel() {
        return BranchModel;
    }

    public void setBranchModel(List<CheckInBranchItems.BranchModel> branchModel) {
        BranchModel = branchModel;
    }

    public boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

    public int getTotalNumberofResult() {
        return TotalNumberofResult;
    }

    public void setTotalNumberofResult(int totalNumberofResult) {
        TotalNumberofResult = totalNumberofResult;
    }

    public class BranchModel {

        /**
         * Primitive, so an entry built without an id reports 0.
         */
        private int Id;
        private String Name;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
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
