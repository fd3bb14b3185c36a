/*
 * Declares the loyalty server endpoints that Retrofit turns into Call objects against BASE_URL.
 * Every method sends the same two fixed headers plus a UserLanguage value from the caller.
 * Signed-in calls take the Authorization value as an argument, and the sign-up steps take a
 * TempSessionToken. Calls built by RetrofitClient go through its 401 interceptor, which uses
 * getNewAccessToken and overwrites Authorization on the replayed request.
 */
package com.talvonex.www.crystalcenter.connection.api;

import com.talvonex.www.crystalcenter.models.BranchesLocation;
import com.talvonex.www.crystalcenter.models.CategoriesItems;
import com.talvonex.www.crystalcenter.models.CheckValidationCode;
import com.talvonex.www.crystalcenter.models.ContactUsItems;
import com.talvonex.www.crystalcenter.models.DataResponse;
import com.talvonex.www.crystalcenter.models.MyPointsItems;
import com.talvonex.www.crystalcenter.models.NotificationItems;
import com.talvonex.www.crystalcenter.models.ProfileItems;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.models.RewardItems;
import com.talvonex.www.crystalcenter.models.UserLoyaltyItems;
import com.talvonex.www.crystalcenter.models.VerifyMobileNumber;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Starts sign-up; the body is sent as given, so the caller builds the RequestBody and its
     * content type.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @POST("Profile/VerifyMobileNumber")
    Call<VerifyMobileNumber> postVerifyMobileNumber(@Body RequestBody body, @Header("UserLanguage") String UserLanguage);

    /**
     * Despite the get prefix this is a POST; the code travels as a query parameter and the
     * temporary token goes in a header.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @POST("Profile/CheckValidationCode")
    Call<CheckValidationCode> getValidationCode(@Query("verificationCode") String verificationCode,
                                                @Header("TempSessionToken") String tempToken, @Header("UserLanguage") String UserLanguage);

    /**
     * A PUT with no body, identified only by the temporary token header.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @PUT("Profile/ResendVerificationCode")
    Call<ResendSMS> resendSMS(@Header("TempSessionToken") String tempToken, @Header("UserLanguage") String UserLanguage);

    /**
     * Called by RetrofitClient over a client without the interceptor, with no Authorization
     * header; a 401 reply there logs the user out.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Security/Login")
    Call<DataResponse> getNewAccessToken(@Header("SessionToken") String SessionToken);

    /**
     * Several endpoints reuse VerifyMobileNumber or ResendSMS as a generic reply shape, so the
     * type alone says nothing about the endpoint.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Profile/GetProfileCurrentTier")
    Call<VerifyMobileNumber> getProfileCurrentTier(@Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    /**
     * A paged list; pageNumber is passed to the server as given, with no check on this side.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Reward/GetRewards")
    Call<RewardItems> getRewards(@Query("pageNumber") int pageNumber,
                                 @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    /**
     * Takes no Authorization argument, yet a 401 still goes through the refresh interceptor, whose
     * replay adds the refreshed header.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Category/GetSubCategories")
    Call<CategoriesItems> getSubCategories(@Query("parentCategoryId") String parentCategoryId, @Query("pageNumber") int pageNumber
            , @Header("UserLanguage") String UserLanguage);

    /**
     * Paged the same way as getRewards.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Profile/GetUserBalanceHistory")
    Call<MyPointsItems> getUserBalanceHistory(@Query("pageNumber") int pageNumber,
                                              @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Profile/GetUserCode")
    Call<VerifyMobileNumber> getUserCode(@Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    /**
     * A PUT whose only input, referralId, travels in the query string rather than a body.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @PUT("Profile/AddReferralCode")
    Call<ResendSMS> putReferralCode(@Query("referralId") String referralId,
                                    @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    /**
     * Coordinates are passed as strings, so their text formatting is left to the caller.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Branch/GetClosestBranches")
    Call<BranchesLocation> getClosestBranches(@Query("latitude") String latitude, @Query("longitude") String longitude,
                                              @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Profile/GetProfileData")
    Call<ProfileItems> getProfileData(@Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Notification/GetNumberofUnreadNotification")
    Call<VerifyMobileNumber> getUnreadNotificationNumber(@Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Profile/GetUserLoyaltyData")
    Call<UserLoyaltyItems> getUserLoyaltyData(@Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    /**
     * The body is built by the caller, and the reply is read as ResendSMS.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @PUT("Profile/UpdateProfile")
    Call<ResendSMS> updateProfile(@Body RequestBody body,
                                  @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Common/GetContactInfo")
    Call<ContactUsItems> getContactInfo(@Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @POST("Common/SendContactMessage")
    Call<VerifyMobileNumber> sendContactMessage(@Body RequestBody body,
                                                @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    /**
     * Changes the stored language by id, while UserLanguage still carries the language of this
     * request.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @PUT("Profile/UpdateLanguage")
    Call<ResendSMS> updateLanguage(@Query("languageId") String languageId,
                                   @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Notification/GetUserNotifications")
    Call<NotificationItems> getUserNotifications(@Query("pageNumber") int pageNumber,
                                                 @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    /**
     * All ids go in one query string value, so the caller decides how several are joined.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @PUT("Notification/UpdateSubscriberNotificationStatus")
    Call<ResendSMS> updateNotificationStatus(@Query("notificationIds") String notificationIds,
                                             @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    /**
     * Returns DataResponse, the same type the token refresh reads.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @PUT("Notification/UpdateNotificationToken")
    Call<DataResponse> putUpdateNotiToken(@Query("updateNotificationToken") String updateNotificationToken,
                                          @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @POST("Branch/RateUs")
    Call<VerifyMobileNumber> rateBranch(@Body RequestBody body,
                                        @Header("Authorization") String Authorization,
                                        @Header("UserLanguage") String UserLanguage);

    /**
     * A POST whose only input is the branchId query parameter; no body is sent.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @POST("Branch/CheckInUser")
    Call<ResendSMS> postCheckInUser(@Query("branchId") String branchId,
                                    @Header("Authorization") String Authorization, @Header("UserLanguage") String UserLanguage);

}
