/*
 * Declares Retrofit GET calls for multiplayer data, each taking a full request URL plus the device
 * id and auth token as query parameters. Each one returns an unexecuted Call, which the caller
 * runs with execute or enqueue.
 */
package com.telvevel.logocore.helpers.network;

import com.telvevel.logocore.models.multiplayer.responses.MPFriendsResponse;
import com.telvevel.logocore.models.multiplayer.responses.OpponentMatchesResponse;
import com.telvevel.logocore.models.responses.MatchesResponse;
import com.telvevel.logocore.models.user.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MPNetworkService {

    @GET
    Call<MatchesResponse> getMatches(@Url String url,
                                     @Query("device") String deviceId,
                                     @Query("authToken") String authToken);

    /**
     * The paging values are passed as strings, and Retrofit leaves out any query parameter whose
     * value is null, so a null offset, count or group is simply not sent.
     */
    @GET
    Call<MatchesResponse> getMatchesFindBy(@Url String url,
                                           @Query("device") String deviceId,
                                           @Query("authToken") String authToken,
                                           @Query("offset") String offset,
                                           @Query("count") String count,
                                           @Query("group") String group);

    @GET
    Call<MPFriendsResponse> getFriends(@Url String url,
                                       @Query("device") String deviceId,
                                       @Query("authToken") String authToken);

    /**
     * The response body is converted straight into a User object by the converter the Retrofit
     * instance is configured with.
     */
    @GET
    Call<User> getUser(@Url String url,
                       @Query("device") String deviceId,
                       @Query("authToken") String authToken);

    @GET
    Call<OpponentMatchesResponse> getOpponentMatches(@Url String url,
                                                     @Query("device") String deviceId,
                                                     @Query("authToken") String authToken);

}
