/*
 * Callbacks an implementer receives for app and cache storage, each keyed by a string and tagged
 * with an int.
 */
package com.talvonex.www.crystalcenter.database;

public interface DataBaseAble {


    void GetApp_db(String key, String value, int id);
    void SetApp_db(String key, int id);

    void GetCache_db(String url, String value, int id);
    void SetCache_db(String url, int id);
}
