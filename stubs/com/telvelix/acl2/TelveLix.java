// Stand-in for the maker's API client library (acl2): the back-end API as a Retrofit 2 interface
// (Gson converter). Calls that act for a user pass its access token as the access_token query
// parameter (RFC 6750 section 2.3); token, sign-up and finalize calls pass the client's Basic
// Authorization header. Errors come back as an HTTP error status with the JSON body described in
// server/BackendServer.
package com.telvelix.acl2;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.BasicAccountInfo;
import com.telvelix.acl2.model.BundlePlanInfo;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.model.Phone;
import com.telvelix.acl2.model.PhoneIdentification;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.model.Product;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.Purchase;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.model.SwitchBundleResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TelveLix {
    String AUTH = "Authorization";
    String TOKEN = "access_token";

    @FormUrlEncoded
    @POST("oauth/token")
    Call<OAuthToken> authWithUsernameAndPassword(@Header(AUTH) String authHeader, @Field("username") String username,
                                                 @Field("password") String password, @Field("grant_type") GrantType grantType);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<OAuthToken> authWithRefreshToken(@Header(AUTH) String authHeader, @Field("refresh_token") String refreshToken,
                                          @Field("grant_type") GrantType grantType);

    @FormUrlEncoded
    @POST("accounts/ott")
    Call<OAuthTokenUserIdDto> createOttAccountNoCC(@Header(AUTH) String authHeader, @Field("email") String email,
                                                   @Field("password") String password, @Field("device_serial") String deviceSerial,
                                                   @Field("country_code") String countryCode, @Field("device_serial2") String deviceSerial2);

    @FormUrlEncoded
    @POST("v2/accounts/ott")
    Call<OAuthTokenUserIdDto> createOttAccountNoCCV2(@Header(AUTH) String authHeader, @Field("email") String email,
                                                     @Field("password") String password, @Field("guid") String guid,
                                                     @Field("country_code") String countryCode, @Field("guid2") String guid2);

    @FormUrlEncoded
    @POST("accounts/email/finalize")
    Call<OAuthTokenWithPhoneNumber> emailVerifyFinalize(@Header(AUTH) String authHeader, @Field("email") String email,
                                                        @Field("password") String password, @Field("device_serial") String deviceSerial,
                                                        @Field("verification_code") String verificationCode, @Field("custom") String custom,
                                                        @Field("campaign_tracker") String campaignTracker);

    @FormUrlEncoded
    @POST("v2/accounts/email/finalize")
    Call<OAuthTokenWithPhoneNumber> emailVerifyFinalizeV2(@Header(AUTH) String authHeader, @Field("email") String email,
                                                          @Field("password") String password, @Field("guid") String guid,
                                                          @Field("verification_code") String verificationCode, @Field("custom") String custom,
                                                          @Field("campaign_tracker") String campaignTracker);

    @FormUrlEncoded
    @POST("accounts/email/resend")
    Call<Void> emailVerifyRefresh(@Field("email") String email);

    @FormUrlEncoded
    @POST("accounts/password/reset")
    Call<Void> resetPassword(@Field("email") String email);

    @POST("plans/ott")
    Call<Product> initializeOttPlan(@Query(TOKEN) String accessToken);

    @FormUrlEncoded
    @POST("plans/international")
    Call<Purchase> addInternationalPlan(@Field("sku") String sku, @Query(TOKEN) String accessToken);

    @FormUrlEncoded
    @POST("services")
    Call<Purchase> addService(@Field("sku") String sku, @Query(TOKEN) String accessToken);

    @GET("numbers")
    Call<List<String>> getPhoneNumbers(@Query("count") int numToFetch, @Query("area_code") String areaCode,
                                       @Query(TOKEN) String accessToken);

    @FormUrlEncoded
    @POST("numbers/order")
    Call<Phone> orderPhoneNumber(@Field("phone_number") String phoneNumber, @Query(TOKEN) String accessToken);

    @FormUrlEncoded
    @POST("numbers/order")
    Call<Phone> orderNumber(@Query(TOKEN) String accessToken, @Field("area_code") String areaCode);

    @FormUrlEncoded
    @POST("devices/identify")
    Call<PhoneIdentification> identify(@Field("device_id") String deviceId, @Field("device_sid") String deviceSid,
                                       @Field("phone_radio_type") PhoneRadioType phoneRadioType);

    @GET("sip/config")
    Call<SipConfig> sipConfig(@Query(TOKEN) String accessToken, @Query("device_id") String deviceId,
                              @Query("device_sid") String deviceSid, @Query("phone_radio_type") PhoneRadioType phoneRadioType);

    @GET("v2/sip/config")
    Call<SipConfig> sipConfigV2(@Query(TOKEN) String accessToken, @Query("guid") String guid);

    @GET("accounts/info")
    Call<AccountInfo> getPhoneAccountInfo(@Query("refresh") boolean refresh, @Query("account_index") int accountIndex,
                                          @Query(TOKEN) String accessToken, @Query("device_id") String deviceId,
                                          @Query("device_sid") String deviceSid, @Query("phone_radio_type") PhoneRadioType phoneRadioType);

    @GET("v2/accounts/info")
    Call<AccountInfo> getPhoneAccountInfoV2(@Query("refresh") boolean refresh, @Query("account_index") int accountIndex,
                                            @Query(TOKEN) String accessToken, @Query("guid") String guid);

    @FormUrlEncoded
    @POST("push")
    Call<Void> registerPushToken(@Query(TOKEN) String accessToken, @Field("push_token") String pushToken,
                                 @Field("device_id") String deviceId, @Field("device_sid") String deviceSid,
                                 @Field("push_device_type") PushDeviceType pushDeviceType,
                                 @Field("phone_radio_type") PhoneRadioType phoneRadioType);

    @FormUrlEncoded
    @POST("v2/push")
    Call<Void> registerPushTokenV2(@Query(TOKEN) String accessToken, @Field("push_token") String pushToken,
                                   @Field("guid") String guid, @Field("push_device_type") PushDeviceType pushDeviceType);

    @GET("bundles/current")
    Call<BundlePlanInfo> getCurrentBundlePlan(@Query(TOKEN) String accessToken);

    @GET("bundles")
    Call<List<BundlePlanInfo>> getAvailableBundlePlans(@Query(TOKEN) String accessToken);

    @FormUrlEncoded
    @POST("bundles/replace")
    Call<SwitchBundleResponse> replaceBundlePlan(@Field("sku") String sku, @Query(TOKEN) String accessToken);

    /** The current offers by kind: DEFAULT, INTERNATIONAL_PHONE_PLAN, VOICEMAIL. */
    @GET("promos")
    Call<Map<String, PromoOffer>> getPromoOffers();

    @FormUrlEncoded
    @POST("accounts/switch")
    Call<BasicAccountInfo> switchAccount(@Query(TOKEN) String accessToken, @Field("account_id") String accountId);
}
