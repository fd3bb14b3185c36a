package com.talvonex.www.crystalcenter.models;

public class DataResponse {

    private boolean IsSucceeded;
    /**
     * The bare access token, without the "bearer " prefix.
     */
    private String Data;

    public boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public String getData() {
        return Data;
    }
}
