/*
 * Process-wide mutable state shared by every screen: tokens, language and platform values,
 * counters, one Gson instance and one database adapter, with no locking.
 */
package com.talvonex.www.crystalcenter.utils;

import com.google.gson.Gson;
import com.talvonex.www.crystalcenter.database.DataBaseAdapter;

public class GlobalConstants {

    public static String AccessToken;
    public static String SessionToken;
    public static String TempSessionToken;
    public static String UserLanguage;
    public static String UserLanguageValue;
    public static String UserDevicePlatform;
    public static int UserTear;
    public static int openAppCount;
    public static Gson gson = new Gson();
    /**
     * A single adapter is enough because it keeps no state between calls.
     */
    public static DataBaseAdapter db = new DataBaseAdapter();
}
