/*
 * SQLiteOpenHelper whose table name also names the database file, so each subclass gets its own
 * file with a TEXT primary key Id column and a TEXT Val column.
 */
package com.talvonex.www.crystalcenter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value store for app state, table "app", in a database of the same name.
 */
public class app extends SQLiteOpenHelper {

    final String table;

    public app(Context context) {
        this(context, DatabaseConstants.App);
    }

    /**
     * Protected so that subclasses such as cache can choose another table; a table named X lives
     * in X.db.
     */
    protected app(Context context, String table) {
        super(context, table + ".db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table + " (" + DatabaseConstants.Id + " TEXT PRIMARY KEY, " + DatabaseConstants.Val + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
