package com.talvonex.www.crystalcenter.database;

import android.content.Context;

/**
 * Key/value store for cached responses (request URL to JSON), table "cache": the same kind of
 * store as app, in its own database.
 */
public class cache extends app {

    public cache(Context context) {
        super(context, DatabaseConstants.Cache);
    }
}
