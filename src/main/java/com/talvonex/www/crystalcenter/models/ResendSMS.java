/*
 * Answer to resending the SMS: the success flag and any errors, bound to the JSON keys through
 * SerializedName.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResendSMS {

    @SerializedName("IsSucceeded")
    @Expose
    private boolean isSucceeded;
    /**
     * Has no default, so it stays null when the key is absent.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;

    public boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }
}
