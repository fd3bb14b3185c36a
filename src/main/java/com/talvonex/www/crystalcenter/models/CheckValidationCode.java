/*
 * Result of checking a validation code: a success flag, the session and access tokens, a user
 * code, and flags for completion and referral.
 */
package com.talvonex.www.crystalcenter.models;

public class CheckValidationCode {

    private boolean IsSucceeded;
    private String SessionToken;
    /**
     * The bare access token, without the "bearer " prefix.
     */
    private String AccessToken;
    /**
     * Primitive booleans read false when the answer lacks them, and the same holds for IsSucceeded
     * and HasReferral.
     */
    private boolean IsCompleted;
    private String UserCode;
    private boolean HasReferral;

    public boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public String getSessionToken() {
        return SessionToken;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public boolean getIsCompleted() {
        return IsCompleted;
    }

    public String getUserCode() {
        return UserCode;
    }

    public boolean getHasReferral() {
        return HasReferral;
    }
}
