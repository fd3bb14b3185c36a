package com.talvonex.www.crystalcenter.database;

/**
 * Callbacks for reads and writes on the app store and the cache store.
 */
public interface DataBaseAble {


    void GetApp_db(String call_get_url, String call_method_name, int failure);
    void SetApp_db(String call_method_name, int failure);

    void GetCache_db(String call_get_url, String call_method_name, int failure);
    void SetCache_db(String call_method_name, int failure);
}
