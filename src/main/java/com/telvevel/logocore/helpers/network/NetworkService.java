package com.telvevel.logocore.helpers.network;

import O3.l_2;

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
 * Most calls return the l_2 type and need the matching call adapter registered on the Retrofit
 * instance. Only getFriendsSPStats returns a plain Call.
 */
public interface NetworkService {

    @GET
    l_2<ContentSyncResponse> syncContentData(@Url String url,
                                             @Query("since") String lastSyncTimestampISO8601Str,
                                             @Query("device") String deviceId);

    @POST
    l_2<AuthResponse> authorizeUser(@Url String url, @Body RequestBody body);

    @POST
    l_2<AuthResponse> deauthorizeUser(@Url String url, @Body RequestBody body);

    @POST
    l_2<MCGameDataResponse> updateMCGameData(@Url String url, @Body RequestBody body);

    @POST
    l_2<KBGameDataResponse> updateKBGameData(@Url String url, @Body RequestBody body);

    @POST
    l_2<Object> sendEvents(@Url String url, @Body RequestBody body);

    @POST
    l_2<Object> updateFriendsData(@Url String url, @Body RequestBody body);

    @POST
    l_2<Object> resetUserAccountFromServer(@Url String url, @Body RequestBody body);

    @GET
    Call<FriendsResponse> getFriendsSPStats(@Url String url,
                                            @Query("device") String deviceId,
                                            @Query("authToken") String authToken);
}
