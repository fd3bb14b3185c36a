/*
 * Holds the server base address and the request timeout, in seconds, shared by the HTTP clients.
 */
package com.talvonex.www.crystalcenter.connection;

public class CallsConstants {

    public static String BASE_URL = "https://loyalty.example/WebAPI/api/";
    public static final int REQ_TIMEOUT = 15; // sec

}
