/*
 * Declares the app's HTTP API as one Retrofit interface and hands out a single lazily built
 * implementation. getService builds an OkHttp client with timeouts and the logging interceptor,
 * points Retrofit at the base URL and caches the created service in a static field for all later
 * callers. Every endpoint returns Call<ResponseBody>, so callers choose execute() or enqueue() and
 * parse the JSON body themselves. Most endpoints take the API key as a path segment, plus the
 * store's phone, pincode and name to identify the caller.
 */
package com.fensavan.chemistsolution.service;

import com.fensavan.chemistsolution.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class DCApiAdapter {

    /**
     * Holds the cached implementation; it stays null until the first getService call.
     */
    private static ReapService service;
    public interface ReapService{

        /**
         * Paged read of call logs; the page int is sent as decimal text in the query.
         */
        @GET("v5/{api-key}/calls")
        Call<ResponseBody> getCallLog(@Path("api-key") String apiKey,
                                      @Query("phone") String phone,
                                      @Query("store-pincode") String storePin,
                                      @Query("store-name") String storeName,
                                      @Query("page") int page,
                                      @Query("from") String from);

        @FormUrlEncoded
        @POST("v5/{apiKey}/calls")
        Call<ResponseBody> saveCallLog(@Path("apiKey") String apiKey, @Field("phone") String phone, @Query("store-pincode") String storePin,
                                       @Query("store-name") String storeName,@Field("distributor-id") String distributorId,
                                       @Query("from") String from);

        /**
         * Takes no API key or caller details.
         */
        @GET("v5/utils/districts")
        Call<ResponseBody> getLocationList();

        /**
         * Registration POST with every value as a form field; device-id and referral-code are sent
         * alongside the store and owner details.
         */
        @FormUrlEncoded
        @POST("v5/users")
        Call<ResponseBody> attemptRegistration(@Field("name") String name,@Field("email") String email, @Field("store-name") String storeName,
                                               @Field("store-pincode") String storePincode, @Field("phone") String phone,
                                               @Field("drug-license-number") String drugLicenceNumber, @Field("referral-code") String referralCode,
                                               @Field("device-id") String deviceId);

        /**
         * Same users path as registration, but a GET carrying only the referral code query.
         */
        @GET("v5/users")
        Call<ResponseBody> validateReferralCode(@Query("referral-code") String referralCode);

        /**
         * Version check outside the v5 prefix and without an API key; the app version goes in the
         * version query.
         */
        @GET("version")
        Call<ResponseBody> getVersion(@Query("phone")String phone, @Query("store-pincode") String storePin,
                                      @Query("store-name") String storeName, @Query("version") String version,
                                      @Query("from") String from);

        /**
         * getDrugInfo and getSubstituteDrug hit the same path; only the substitute-id query tells
         * them apart.
         */
        @GET("v5/{api-key}/drugs/{drug-id}")
        Call<ResponseBody> getDrugInfo(@Path("api-key") String apiKey, @Path("drug-id") String drugId,
                                                   @Query("phone") String phone, @Query("store-pincode") String storePin,
                                                   @Query("store-name") String storeName, @Query("from") String from);

        @GET("v5/{api-key}/drugs/{drug-id}")
        Call<ResponseBody> getSubstituteDrug(@Path("api-key") String apiKey, @Path("drug-id") String drugId, @Query("substitute-id") int substituteId,
                                                   @Query("phone") String phone, @Query("store-pincode") String storePin,
                                                   @Query("store-name") String storeName, @Query("from") String from);

        /**
         * searchProducts and getDrugs share the drugs path, and searchProducts adds the key search
         * term. searchGeneric below uses the same path, filters by molecule and pages by start-id
         * instead of page.
         */
        @GET("v5/{api-key}/drugs")
        Call<ResponseBody> searchProducts(@Path("api-key") String apiKey, @Query("phone") String phone,
                                                      @Query("store-pincode") String storePin,
                                                      @Query("store-name") String storeName, @Query("key") String key,
                                                      @Query("page") int page, @Query("from") String from);

        @GET("v5/{api-key}/drugs")
        Call<ResponseBody> getDrugs(@Path("api-key") String apiKey, @Query("phone") String phone,
                                              @Query("store-pincode") String storePin, @Query("store-name") String storeName,
                                              @Query("from") String from,
                                              @Query("page") int page);

        @GET("v5/{api-key}/distributors")
        Call<ResponseBody> getProductsDistributors(@Path("api-key") String apiKey, @Query("drug-id") String drugId,
                                                               @Query("phone") String phone, @Query("store-pincode") String storePin,
                                                               @Query("store-name") String storeName, @Query("page") int page,
                                                               @Query("from") String from);

        /**
         * Booleans are sent as "true" or "false" text. This endpoint pages by start-id, not page.
         */
        @GET("v5/{api-key}/companies")
        Call<ResponseBody> searchCompanies(@Path("api-key") String apiKey, @Query("phone") String phone,
                                                       @Query("store-pincode") String storePin, @Query("store-name") String storeName,
                                                       @Query("key") String key, @Query("start-id") int startId, @Query("from") String from,
                                                       @Query("distributors-count") boolean shouldCount);

        /**
         * Company detail path; the distributors flag and page are passed as query values with it.
         */
        @GET("v5/{api-key}/companies/{manufacturer-id}")
        Call<ResponseBody> getCompanyDistributors(@Path("api-key") String apiKey, @Path("manufacturer-id") String manufacturerId,
                                                          @Query("phone") String phone, @Query("store-pincode") String storePin,
                                                          @Query("store-name") String storeName, @Query("distributors") boolean shouldCount,
                                                          @Query("page") int page, @Query("from") String from);

        @GET("v5/{api-key}/drugs")
        Call<ResponseBody> searchGeneric(@Path("api-key") String apiKey, @Query("phone") String phone, @Query("store-pincode") String storePin,
                                                     @Query("store-name") String storeName, @Query("molecule") String molecule,
                                                     @Query("start-id") int startId,
                                                     @Query("from") String from);

        /**
         * Same distributors path as getProductsDistributors and getDistributors. The query
         * differs: key for search, drug-id for the per-drug list, or neither for the plain list.
         */
        @GET("v5/{api-key}/distributors")
        Call<ResponseBody> searchDistributors(@Path("api-key") String apiKey, @Query("phone") String phone, @Query("store-pincode") String storePin,
                                                          @Query("store-name") String storeName, @Query("key") String key,
                                                          @Query("page") int page, @Query("from") String from);

        @GET("v5/{api-key}/distributors")
        Call<ResponseBody> getDistributors(@Path("api-key") String apiKey,
                                                       @Query("phone") String phone,
                                                       @Query("store-pincode") String storePin,
                                                       @Query("store-name") String storeName,
                                                       @Query("page") int page,
                                                       @Query("from") String from);

        /**
         * Reads the visit count for the caller identified by phone, pincode and store name.
         */
        @GET("v5/{api-key}/user-visits")
        Call<ResponseBody> getVisitCount(@Path("api-key") String apiKey,
                                                     @Query("phone") String phone,
                                                     @Query("store-pincode") String storePin,
                                                     @Query("store-name") String storeName,
                                                     @Query("from") String from);

        /**
         * Feedback endpoints are form POSTs under feedback/. Each has the key in the path and the
         * store details plus its own fields in the body.
         */
        @FormUrlEncoded
        @POST("v5/{api-key}/feedback/new-product")
        Call<ResponseBody> postNewProduct(@Path("api-key") String apiKey, @Field("store-name") String storeName,
                                                      @Field("store-pincode") String storePin,
                                                      @Field("phone") String phone,
                                                      @Field("product-name") String productName,
                                                      @Field("product-company") String productCompany,
                                                      @Field("distributor-name") String distributorName,
                                                      @Field("distributor-phone") String distributorPhone,
                                                      @Field("distributor-city") String distributorCity);

        @FormUrlEncoded
        @POST("v5/{api-key}/feedback/new-distributor")
        Call<ResponseBody> postNewDistributor(@Path("api-key") String apiKey,@Field("store-name") String storeName,
                                                         @Field("store-pincode") String storePin,
                                                         @Field("phone") String phone,
                                                         @Field("distributor-name") String distributorName,
                                                         @Field("distributor-phone") String distributorPhone,
                                                         @Field("distributor-city") String distributorCity);

        @FormUrlEncoded
        @POST("v5/{api-key}/feedback/general")
        Call<ResponseBody> postFeedback(@Path("api-key") String apiKey, @Field("store-name") String storeName,
                                                    @Field("store-pincode") String storePin,
                                                    @Field("phone") String phone, @Field("comments") String comments);

        @FormUrlEncoded
        @POST("v5/{api-key}/feedback/no-distributor")
        Call<ResponseBody> postNoDistributorFeedback(@Path("api-key") String apiKey, @Field("store-name") String storeName,
                                                               @Field("store-pincode") String storePin,
                                                               @Field("phone") String phone, @Field("comments") String comments);

        @FormUrlEncoded
        @POST("v5/{api-key}/feedback/search-failures")
        Call<ResponseBody> postSearchFailure(@Path("api-key") String apiKey, @Field("store-name") String storeName,
                                                         @Field("store-pincode") String storePin,
                                                         @Field("phone") String phone,
                                                         @Field("search-string") String searchString);

        /**
         * The rating int is sent as decimal text in the form body.
         */
        @FormUrlEncoded
        @POST("v5/{api-key}/feedback/rating")
        Call<ResponseBody> postUserRating(@Path("api-key") String apiKey, @Field("store-name") String storeName,
                                                      @Field("store-pincode") String storePin,
                                                      @Field("phone") String phone,
                                                      @Field("rating") int rating);

        /**
         * verifyOTP and getOTP use the same path with the phone number as a segment and no API
         * key. verifyOTP posts the code together with the device id.
         */
        @FormUrlEncoded
        @POST("v5/vc/{mobileNumber}")
        Call<ResponseBody> verifyOTP(@Path("mobileNumber") String phone, @Field("verification-code") String otp,
                                                 @Field("device-id") String deviceId);

        @GET("v5/vc/{mobileNumber}")
        Call<ResponseBody> getOTP(@Path("mobileNumber") String phone);

        /**
         * These four endpoints take only the key.
         */
        @GET("v5/{apiKey}/promotions/live")
        Call<ResponseBody> getPromotionsUrl(@Path("apiKey") String apiKey);

        @GET("v5/{apiKey}/agreement/terms")
        Call<ResponseBody> getTermsAndConditions(@Path("apiKey") String apiKey);

        @GET("v5/{apiKey}/agreement/privacy-policy")
        Call<ResponseBody> getPrivacyPolicy(@Path("apiKey") String apiKey);

        @GET("v5/{apiKey}/agreement/about-us")
        Call<ResponseBody> getAboutUs(@Path("apiKey") String apiKey);
    }

    /**
     * The first call builds the client and the service; later calls return the cached instance.
     */
    public static ReapService getService(){
        if(service == null){
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // request URLs carry the API key and phone number, so only log them in debug builds
            logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            // If the server exceeds the 15-second connect or read timeout, execute() throws an
            // IOException (a SocketTimeoutException).
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();
            // The api.base.url system property overrides the built-in base URL. The Gson converter
            // is registered, but ResponseBody return types are served by Retrofit's built-in
            // converter.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", "https://api.pharmacy-app.example/mobile-api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build();
            service = retrofit.create(ReapService.class);
        }

        return service;
    }
}
