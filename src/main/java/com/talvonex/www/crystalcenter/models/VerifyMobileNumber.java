package com.talvonex.www.crystalcenter.models;

/**
 * Shared by several calls whose result is a single string in Data.
 */
public class VerifyMobileNumber {

    private boolean IsSucceeded;
    private String Data;

    public boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public String getData() {
        return Data;
    }
}
