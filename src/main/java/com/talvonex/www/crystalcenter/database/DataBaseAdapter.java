/*
 * Routes app-state keys and cached responses to the two SQLite key/value helpers and reports the
 * results through DataBaseAble callbacks. Get methods read one row, Set methods upsert one row,
 * and every read or write closes the helper afterwards.
 */
package com.talvonex.www.crystalcenter.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the app and cache stores. Callers are on the main thread and have their views
 * ready, so callbacks are made synchronously before each method returns.
 */
public class DataBaseAdapter {

    public void GetApp(String key, int id, DataBaseAble callback, app App, cache Cache) {
        // The callback is required here. It receives null when the key has no row.
        callback.GetApp_db(key, get(App, key), id);
    }

    public void SetApp(String key, String value, int id, DataBaseAble callback, app App, cache Cache) {
        set(App, key, value);
        // With a null callback the write still happens, but no one is told.
        if (callback != null)
            callback.SetApp_db(key, id);
    }

    public void GetCache(String url, int id, DataBaseAble callback, app App, cache Cache) {
        callback.GetCache_db(url, get(Cache, url), id);
    }

    public void SetCache(String url, String value, int id, DataBaseAble callback, app App, cache Cache) {
        set(Cache, url, value);
        if (callback != null)
            callback.SetCache_db(url, id);
    }

    /**
     * Looks the key up in the Id column and returns the Val of the first row; Id is the primary
     * key, so there is at most one row.
     */
    private String get(app store, String key) {
        Cursor cursor = store.getReadableDatabase().query(store.table, new String[]{DatabaseConstants.Val},
                DatabaseConstants.Id + " = ?", new String[]{key}, null, null, null);
        String value = null;
        if (cursor.moveToFirst())
            value = cursor.getString(0);
        cursor.close();
        // Because the helper is closed after each call, the next call reopens the database.
        store.close();
        return value;
    }

    private void set(app store, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.Id, key);
        values.put(DatabaseConstants.Val, value);
        // CONFLICT_REPLACE turns a write to an existing key into an overwrite, so Set never
        // creates a duplicate key.
        store.getWritableDatabase().insertWithOnConflict(store.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        store.close();
    }
}
