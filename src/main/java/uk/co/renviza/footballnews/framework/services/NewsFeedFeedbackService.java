/*
 * A Retrofit interface for story feedback. Each call sends a GET to a relative path, resolved
 * against the base URL the caller picked, with the story link as the url query parameter and the
 * token as the Authorization header. The versioned JSON reply is parsed into StoryFeedback.
 */
package uk.co.renviza.footballnews.framework.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import uk.co.renviza.footballnews.framework.data.StoryFeedback;

public interface NewsFeedFeedbackService {

    @GET("like")
    @Headers("Accept: application/json;versions=1")
    Call<StoryFeedback> likeStory(@Query("url") String storyLink, @Header("Authorization") String authorizationToken);

    @GET("unlike")
    @Headers("Accept: application/json;versions=1")
    Call<StoryFeedback> unlikeStory(@Query("url") String storyLink, @Header("Authorization") String authorizationToken);

}
