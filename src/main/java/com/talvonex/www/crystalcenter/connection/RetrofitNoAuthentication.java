package com.talvonex.www.crystalcenter.connection;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the calls that need no Authorization header, so it has no 401 refresh.
 */
public class RetrofitNoAuthentication {

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(CallsConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
