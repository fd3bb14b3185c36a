/*
 * Models a branch lookup response: the outer object wraps one Branches block plus a success flag
 * and an untyped error payload, and Branches splits the result into branches within range, a
 * single branch outside range and a full list. The three entry classes share the same Id and Name
 * keys but are separate Java types, so a list of one cannot be assigned to a field of another
 * without copying. Each field is bound to its JSON key by @SerializedName.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchesLocation {

    /**
     * A single nested object, not a list; it is null when the response omits the key, so reach
     * into it only after a null check.
     */
    @SerializedName("Branches")
    @Expose
    private Branches branches;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Branches getBranches() {
        return branches;
    }

    public void setBranches(Branches branches) {
        this.branches = branches;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

    public class AllBranches {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public class Branches {

        /**
         * Reported separately from the lists; nothing here keeps it equal to any list's size.
         */
        @SerializedName("TotalNumberofResult")
        @Expose
        private Integer totalNumberofResult;
        /**
         * Explicit null start, so with the key absent the getter returns null rather than an empty
         * list.
         */
        @SerializedName("WithinTheRangeBranches")
        @Expose
        private List<WithinTheRangeBranch> withinTheRangeBranches = null;
        /**
         * A single object, not a list, so Gson expects a JSON object under this key and fails if
         * it receives an array.
         */
        @SerializedName("OutSideTheRangeBranch")
        @Expose
        private OutSideTheRangeBranch outSideTheRangeBranch;
        /**
         * Same null start as the in-range list.
         */
        @SerializedName("AllBranches")
        @Expose
        private List<AllBranches> allBranches = null;

        public List<WithinTheRangeBranch> getWithinTheRangeBranches() {
            return withinTheRangeBranches;
        }

        public void setWithinTheRangeBranches(List<WithinTheRangeBranch> withinTheRangeBranches) {
            this.withinTheRangeBranches = withinTheRangeBranches;
        }

        public OutSideTheRangeBranch getOutSideTheRangeBranch() {
            return outSideTheRangeBranch;
        }

        public void setOutSideTheRangeBranch(OutSideTheRangeBranch outSideTheRangeBranch) {
            this.outSideTheRangeBranch = outSideTheRangeBranch;
        }

        public List<AllBranches> getAllBranches() {
            return allBranches;
        }

        public void setAllBranches(List<AllBranches> allBranches) {
            this.allBranches = allBranches;
        }

        public Integer getTotalNumberofResult() {
            return totalNumberofResult;
        }

        public void setTotalNumberofResult(Integer totalNumberofResult) {
            this.totalNumberofResult = totalNumberofResult;
        }
    }

    public class OutSideTheRangeBranch {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public class WithinTheRangeBranch {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
