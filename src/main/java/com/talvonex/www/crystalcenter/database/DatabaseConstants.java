/*
 * Static string names for an id, a value, an app store and a cache store.
 */
package com.talvonex.www.crystalcenter.database;

public class DatabaseConstants {

    public static String Id = "id";
    public static String Val = "val";
    public static String App = "app";
    public static String Cache = "cache";
}
