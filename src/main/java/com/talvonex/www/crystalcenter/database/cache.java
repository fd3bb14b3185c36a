package com.talvonex.www.crystalcenter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value store for cached responses (request URL to JSON), table "cache".
 */
public class cache extends SQLiteOpenHelper {

    public cache(Context context) {
        super(context, DatabaseConstants.Cache + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DatabaseConstants.Cache + " (" + DatabaseConstants.Id + " TEXT PRIMARY KEY, " + DatabaseConstants.Val + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
