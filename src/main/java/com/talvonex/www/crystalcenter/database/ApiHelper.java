/*
 * Bundles a context with app and cache objects built from it at construction, for passing into
 * database calls.
 */
package com.talvonex.www.crystalcenter.database;

import android.content.Context;

public class ApiHelper {

    public app App;
    public cache Cache;
    public Context Context;

    public ApiHelper(Context context) {

        this.Context = context;
        App = new app(context);
        Cache = new cache(context);
    }
}
