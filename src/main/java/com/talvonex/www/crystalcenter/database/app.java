package com.talvonex.www.crystalcenter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value store for app state, table "app".
 */
public class app extends SQLiteOpenHelper {

    public app(Context context) {
        super(context, DatabaseConstants.App + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DatabaseConstants.App + " (" + DatabaseConstants.Id + " TEXT PRIMARY KEY, " + DatabaseConstants.Val + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
