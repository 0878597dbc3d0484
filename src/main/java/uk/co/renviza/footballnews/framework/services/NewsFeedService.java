/*
 * A Retrofit interface that fetches a team's stories. It sends a GET to news with the team id as
 * the id query parameter and the token in the Authorization header, and parses the JSON reply into
 * a list of Story.
 */
package uk.co.renviza.footballnews.framework.services;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import uk.co.renviza.footballnews.framework.data.Story;

public interface NewsFeedService {

    @Headers("Accept: application/json;versions=1")
    @GET("news")
    Call<List<Story>> getStories(@Query("id") String teamId, @Header("Authorization") String authorizationToken);

}
