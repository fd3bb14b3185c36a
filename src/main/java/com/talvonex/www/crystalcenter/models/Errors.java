/*
 * Pairs a numeric error code with its message text.
 */
package com.talvonex.www.crystalcenter.models;

public class Errors {

    private int ErrorCode;
    private String ErrorMessage;

    /**
     * Boxes the int field, so it never returns null and reads 0 when unset; setErrorCode(null)
     * throws NullPointerException when unboxing.
     */
    public Integer getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(Integer errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }
}
