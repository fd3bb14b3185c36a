/*
 * User profile as plain fields with getters only. Gender and marital status are int codes, names
 * and dates are strings, and the country is given both by name and by a boxed id.
 */
package com.talvonex.www.crystalcenter.models;

/**
 * Dates are date-time strings such as "1990-05-12T00:00:00".
 */
public class ProfileItems {

    /**
     * 1 male, 2 female.
     */
    private int GenderType;
    private String FirstName;
    private String LastName;
    private String BirthDate;
    private String CountryName;
    /**
     * Boxed, so an absent country stays null instead of turning into 0.
     */
    private Integer CountryId;
    /**
     * 1 single, 2 married, 0 unset.
     */
    private int MeritalStatusType;
    /**
     * WifeBirthdate and AnniversaryDate use the same date-time string form as BirthDate and are
     * null when absent.
     */
    private String WifeBirthdate;
    private String AnniversaryDate;
    /**
     * Kept as a string, so leading zeros or a plus sign are not lost.
     */
    private String MobileNumber;

    public int getGenderType() {
        return GenderType;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public String getCountryName() {
        return CountryName;
    }

    public Integer getCountryId() {
        return CountryId;
    }

    public int getMeritalStatusType() {
        return MeritalStatusType;
    }

    public String getWifeBirthdate() {
        return WifeBirthdate;
    }

    public String getAnniversaryDate() {
        return AnniversaryDate;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }
}
