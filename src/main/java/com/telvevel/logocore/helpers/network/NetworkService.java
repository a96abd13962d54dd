/*
 * Declares the Retrofit endpoints for content sync, sign-in and sign-out, game data updates,
 * events, friends data and account reset. The caller supplies every URL. POST calls send a
 * RequestBody the caller has already encoded, and both GET calls carry the device id as a query
 * parameter.
 */
package com.telvevel.logocore.helpers.network;

import io.reactivex.Observable;

import com.telvevel.logocore.models.responses.AuthResponse;
import com.telvevel.logocore.models.responses.ContentSyncResponse;
import com.telvevel.logocore.models.responses.FriendsResponse;
import com.telvevel.logocore.models.responses.KBGameDataResponse;
import com.telvevel.logocore.models.responses.MCGameDataResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Most calls return the Observable type and need the matching call adapter registered on the Retrofit
 * instance. Only getFriendsSPStats returns a plain Call.
 */
public interface NetworkService {

    /**
     * The since value is sent as a query parameter, and a null value drops it from the request.
     */
    @GET
    Observable<ContentSyncResponse> syncContentData(@Url String url,
                                             @Query("since") String lastSyncTimestampISO8601Str,
                                             @Query("device") String deviceId);

    @POST
    Observable<AuthResponse> authorizeUser(@Url String url, @Body RequestBody body);

    @POST
    Observable<AuthResponse> deauthorizeUser(@Url String url, @Body RequestBody body);

    @POST
    Observable<MCGameDataResponse> updateMCGameData(@Url String url, @Body RequestBody body);

    @POST
    Observable<KBGameDataResponse> updateKBGameData(@Url String url, @Body RequestBody body);

    /**
     * Object leaves the response body untyped, so the configured converter decides what structure
     * the emitted value has.
     */
    @POST
    Observable<Object> sendEvents(@Url String url, @Body RequestBody body);

    @POST
    Observable<Object> updateFriendsData(@Url String url, @Body RequestBody body);

    @POST
    Observable<Object> resetUserAccountFromServer(@Url String url, @Body RequestBody body);

    /**
     * Unlike the others, this call is run by the caller directly and also sends the auth token
     * along with the device id.
     */
    @GET
    Call<FriendsResponse> getFriendsSPStats(@Url String url,
                                            @Query("device") String deviceId,
                                            @Query("authToken") String authToken);
}
