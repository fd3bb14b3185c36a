/*
 * Builds a single Retrofit proxy for ApiInterface on an OkHttp client that renews an expired
 * access token. Callers use getInstance, then getAPIWorker. The interceptor catches a 401, gets a
 * fresh token from the session token over a separate plain client, and stores it in
 * GlobalConstants.AccessToken and preferences. It then replays the request with the new
 * Authorization header, and logs the user out when the refresh is rejected.
 */
package com.talvonex.www.crystalcenter.connection;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talvonex.www.crystalcenter.connection.api.ApiInterface;
import com.talvonex.www.crystalcenter.models.DataResponse;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Created lazily by the first getInstance call and kept afterwards.
     */
    private static RetrofitClient instance;
    private ApiInterface apiWorker;

    /**
     * Only the first call's context is kept, by the interceptor; contexts passed later are
     * ignored.
     */
    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient(context);
        }
        return instance;
    }

    private RetrofitClient(final Context context) {
        buildRetrofit(context);
    }

    private void buildRetrofit(final Context context) {
        // On 401, refresh the access token and retry the request once; log out if refreshing fails
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        // Only a 401 triggers a refresh; every other status passes straight
                        // through.
                        if (response.code() == 401) {
                            // Runs synchronously on the thread of the failed call, before any
                            // response reaches the caller.
                            retrofit2.Response<DataResponse> tokenResponse = getRefrishToken();
                            if (tokenResponse.code() == 401) {
                                UtilityHelper.Logout((Activity) context);
                            } else if (tokenResponse.isSuccessful()) {
                                // If the refresh reply lacks success or data, the original 401 is
                                // returned unchanged and no logout happens.
                                if (tokenResponse.body() != null && tokenResponse.body().getIsSucceeded() && tokenResponse.body().getData() != null) {
                                    // The prefix is added here, so the stored value is the full
                                    // header, e.g. data abc becomes "bearer abc".
                                    GlobalConstants.AccessToken = "bearer " + tokenResponse.body().getData();
                                    Log.e("NewAccessToken", "Access token refreshed");
                                    UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, context);

                                    Request newRequest = request.newBuilder()
                                            .header("Authorization", GlobalConstants.AccessToken)
                                            .build();
                                    // The first response must be closed before proceeding again,
                                    // or its connection stays held.
                                    response.close();
                                    // The request is replayed only once; a second 401 goes back to
                                    // the caller with no further refresh.
                                    response = chain.proceed(newRequest);
                                }
                            } else {
                                UtilityHelper.Logout((Activity) context);
                            }
                        }
                        return response;
                    }
                })
                .connectTimeout(CallsConstants.REQ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CallsConstants.REQ_TIMEOUT, TimeUnit.SECONDS)
                .build();


        Retrofit retrofitWorker = new Retrofit.Builder()
                .baseUrl(CallsConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        apiWorker = retrofitWorker.create(ApiInterface.class);
    }

    /**
     * Uses a client without the interceptor, so a 401 here cannot recurse into another refresh,
     * and it keeps OkHttp's default timeouts instead of REQ_TIMEOUT.
     */
    private retrofit2.Response<DataResponse> getRefrishToken() throws IOException {
        Retrofit retrofitWorker = new Retrofit.Builder()
                .baseUrl(CallsConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofitWorker.create(ApiInterface.class).getNewAccessToken(GlobalConstants.SessionToken).execute();
    }

    public ApiInterface getAPIWorker() {
        return apiWorker;
    }

}
