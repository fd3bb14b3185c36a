package com.talvonex.www.crystalcenter.models;

/**
 * The same answer shape; for the token refresh, Data is the bare access token, without the
 * "bearer " prefix.
 */
public class DataResponse extends VerifyMobileNumber {
}
