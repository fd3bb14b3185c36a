/*
 * Declares endpoints callable without a signed-in user: none takes an Authorization or session
 * header, only the fixed headers and UserLanguage as in ApiInterface. Catalogue, branch, country
 * and version lookups are GETs, and the one POST reports an application exception.
 */
package com.talvonex.www.crystalcenter.connection.api;

import com.talvonex.www.crystalcenter.models.ApplicationVersion;
import com.talvonex.www.crystalcenter.models.BranchesDetailsItems;
import com.talvonex.www.crystalcenter.models.BranchesListItems;
import com.talvonex.www.crystalcenter.models.CountriesItems;
import com.talvonex.www.crystalcenter.models.PointSchemaItems;
import com.talvonex.www.crystalcenter.models.ProductsItems;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.models.VerifyMobileNumber;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NoAuthenticationAPI {

    /**
     * The caller builds the exception report body; the reply is parsed as ResendSMS.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @POST("Common/ApplicationLogException")
    Call<ResendSMS> postException(@Body RequestBody body, @Header("UserLanguage") String UserLanguage);

    /**
     * categoryId is an int here, whereas getSubCategories in ApiInterface takes its parent id as a
     * String.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Category/GetCategoryItems")
    Call<ProductsItems> getCategoryItems(@Query("categoryId") int categoryId, @Query("pageNumber") int pageNumber,
                                         @Header("UserLanguage") String UserLanguage);

    /**
     * The application id and the current version number both go as query strings for the server to
     * compare.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Common/GetApplicationVersion")
    Call<ApplicationVersion> getApplicationVersion(@Query("applicationId") String applicationId,
                                                   @Query("currentVersionNumber") String currentVersionNumber, @Header("UserLanguage") String UserLanguage);

    /**
     * Paged by pageNumber, with no bounds check on this side.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Branch/GetBranches")
    Call<BranchesListItems> getBranches(@Query("pageNumber") int pageNumber, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("PointsSchema/GetTierConversionValues")
    Call<PointSchemaItems> getTierConversionValues(@Header("UserLanguage") String UserLanguage);

    /**
     * The reply is read as VerifyMobileNumber, the shape ApiInterface also reuses.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Common/GetSystemResource")
    Call<VerifyMobileNumber> getSystemResource(@Query("resourceGroup") String resourceGroup, @Header("UserLanguage") String UserLanguage);

    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Common/GetAllCountriesWithCallingCode")
    Call<CountriesItems> getCountries(@Header("UserLanguage") String UserLanguage);

    /**
     * branchId is a String here, as in postCheckInUser.
     */
    @Headers({"UserDevicePlatform: 2", "NewMobileVersion: 13"})
    @GET("Branch/GetBranchDetails")
    Call<BranchesDetailsItems> getBranchDetails(@Query("branchId") String branchId, @Header("UserLanguage") String UserLanguage);

}
