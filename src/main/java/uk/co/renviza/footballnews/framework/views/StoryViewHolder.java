/*
 * A base view holder for story list rows, holding the views that subclasses fill and the like and
 * share behaviour they attach. A like tap builds a Retrofit client whose base URL depends on
 * whether the user is liking or unliking, then sends the matching NewsFeedFeedbackService call
 * asynchronously. On success it updates the stored like state through PostManager, takes the count
 * from the reply, refreshes the button and label, and records an analytics click. The isLiking
 * flag blocks further like taps on this holder until a reply or a failure arrives. Sharing opens a
 * system chooser with the story's feed title and link.
 */
package uk.co.renviza.footballnews.framework.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.renviza.footballnews.framework.FNActivity;
import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.data.Story;
import uk.co.renviza.footballnews.framework.data.StoryFeedback;
import uk.co.renviza.footballnews.framework.managers.AnalyticManager;
import uk.co.renviza.footballnews.framework.managers.PostManager;
import uk.co.renviza.footballnews.framework.services.NewsFeedFeedbackService;

public class StoryViewHolder extends RecyclerView.ViewHolder {

    // Set while a like/unlike request is in flight
    private boolean isLiking;

    /**
     * The row's root view; subclasses reassign it to the same itemView the superclass stores.
     */
    public View view;

    /**
     * The story currently bound to this row. The like and share listeners read it when tapped, so
     * it must be set before a like tap; the share listener ignores taps while it is null.
     */
    public Story story;

    /**
     * Set to true by AdStoryItemViewHolder, while the story holders leave it false.
     */
    public boolean isAdvert;

    public ImageView videoPlayerOverlay;

    public TextView postTitle;
    public ImageView postThumbnail;
    public TextView details;
    public TextView likes;
    public ImageView likeButton;
    /**
     * The tint used on the like button when the story is not liked. Each story subclass sets it,
     * and the unlike reply restores it.
     */
    public int regularColorFilter;
    public ImageView shareButton;

    public StoryViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
    }

    /**
     * Each call returns a new listener, but the isLiking guard is a field of the holder, so all
     * listeners from one holder share it.
     */
    public View.OnClickListener getLikeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps made while a request is pending are ignored rather than queued.
                if (!isLiking) {
                    isLiking = true;
                    final ImageView likeButton = (ImageView) v;

                    // likeAction is true when the story is not yet liked. It chooses both the base
                    // URL string resource and whether likeStory or unlikeStory is called.
                    boolean likeAction = !story.isUserLiked();
                    // The row may be rebound to another story before the reply comes, so the reply
                    // is applied to the story tapped now.
                    final Story likedStory = story;

                    Gson gson = new GsonBuilder()
                            .create();

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(v.getContext().getString((likeAction) ? R.string.likeUrl : R.string.unlikeUrl))
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();

                    NewsFeedFeedbackService newsFeedFeedbackService = retrofit.create(NewsFeedFeedbackService.class);

                    // The authorization token resource is read through the activity found for the
                    // view; if no activity is found, no request is sent.
                    Activity activity = FNActivity.getActivity(v);
                    if (null != activity) {
                        Call<StoryFeedback> storyFeedbackCall;

                        if (likeAction) {
                            storyFeedbackCall = newsFeedFeedbackService.likeStory(story.getLink(), activity.getString(R.string.authorizationToken));
                        } else {
                            storyFeedbackCall = newsFeedFeedbackService.unlikeStory(story.getLink(), activity.getString(R.string.authorizationToken));
                        }

                        storyFeedbackCall.enqueue(new Callback<StoryFeedback>() {
                            @Override
                            public void onResponse(Call<StoryFeedback> call, Response<StoryFeedback> response) {
                                // A reply that is not successful is routed to onFailure, so the
                                // flag is cleared the same way as for a network error.
                                if (!response.isSuccessful()) {
                                    onFailure(call, new Throwable("Response was not successful!"));
                                } else {
                                    StoryFeedback storyFeedback = response.body();

                                    // The new like state is passed as the opposite of the current
                                    // flag, and the branch below reads isUserLiked() after this
                                    // call.
                                    PostManager.getInstance().changeLikeOfStory(likedStory, !likedStory.isUserLiked());

                                    // The count comes from the server reply rather than from
                                    // adding or subtracting one locally.
                                    likedStory.setLikes(storyFeedback.getLikes());

                                    // A row rebound meanwhile keeps the views of the story it
                                    // shows now.
                                    boolean shown = story == likedStory;
                                    if (likedStory.isUserLiked()) {
                                        if (shown) {
                                            likeButton.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.liked));
                                            likeButton.setColorFilter(Color.RED);
                                        }
                                        AnalyticManager.getInstance().recordClick("Liked story - " + likedStory.getLink());
                                    } else {
                                        if (shown) {
                                            likeButton.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.unliked));
                                            likeButton.setColorFilter(regularColorFilter);
                                        }
                                        AnalyticManager.getInstance().recordClick("Unliked story - " + likedStory.getLink());
                                    }
                                    if (shown) {
                                        // Example: a count of 1 gives "1 Like " with a trailing
                                        // space, while 0 gives "0 Likes" and 2 gives "2 Likes".
                                        likes.setText("" + likedStory.getLikes() + " Like" + ((likedStory.getLikes() != 1) ? "s" : " "));
                                    }

                                    // The flag is cleared only after the reply has been applied.
                                    isLiking = false;
                                }
                            }

                            @Override
                            public void onFailure(Call<StoryFeedback> call, Throwable t) {
                                // A failure only logs and clears the flag. The button, count and
                                // stored like state stay as they were, so the user can tap again.
                                t.printStackTrace();
                                isLiking = false;
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Returns a listener that reads the holder's bound story at tap time; while that story is
     * null, a tap does nothing.
     */
    public View.OnClickListener getShareClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != story) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The shared text is a fixed phrase with the feed title, then a newline, then
                    // the story link.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this article by " + story.getFeedTitle() + "\n" + story.getLink());
                    // Wrapping the intent in a chooser shows the app picker each time instead of
                    // going to a default share target.
                    v.getContext().startActivity(Intent.createChooser(sendIntent, "Share"));

                    // The click is recorded only after the chooser activity has been started.
                    AnalyticManager.getInstance().recordClick("Shared story - " + story.getLink());
                }
            }
        };
    }

}
