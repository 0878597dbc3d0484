/*
 * A Retrofit interface that subscribes or unsubscribes a device token on a team's notification
 * channel. Both calls put the team, channel and token into the URL path and add a source query
 * parameter. They return the raw response body without parsing it.
 */
package uk.co.renviza.footballnews.framework.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NotificationService {

    /**
     * Retrofit URL-encodes path values by default, so a token that contains a slash stays one path
     * segment.
     */
    @GET("addChannel/{teamId}/{channel}/{deviceToken}")
    Call<ResponseBody> addChannel(@Path("teamId") String teamId,
                                  @Path("channel") String channel,
                                  @Path("deviceToken") String deviceToken,
                                  @Query("source") String source);

    @GET("removeChannel/{teamId}/{channel}/{deviceToken}")
    Call<ResponseBody> removeChannel(@Path("teamId") String teamId,
                                     @Path("channel") String channel,
                                     @Path("deviceToken") String deviceToken,
                                     @Query("source") String source);

}
