/*
 * Holds the result of an application version lookup as Gson reads it: each field is bound to a
 * PascalCase JSON key by @SerializedName, and @Expose keeps it in play when Gson is built to skip
 * unannotated fields. Only plain getters and setters follow, with nothing validated or derived.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationVersion {

    @SerializedName("VersionNumber")
    @Expose
    private String versionNumber;
    @SerializedName("DownLoadUrl")
    @Expose
    private String downLoadUrl;
    /**
     * Boolean wrapper, so it stays null when the key is missing; unboxing it in a condition
     * without a null check throws NullPointerException.
     */
    @SerializedName("ForceUpdate")
    @Expose
    private Boolean forceUpdate;
    /**
     * Kept as the raw JSON text; no date parsing happens here.
     */
    @SerializedName("LastDateToUpdate")
    @Expose
    private String lastDateToUpdate;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getLastDateToUpdate() {
        return lastDateToUpdate;
    }

    public void setLastDateToUpdate(String lastDateToUpdate) {
        this.lastDateToUpdate = lastDateToUpdate;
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

}
