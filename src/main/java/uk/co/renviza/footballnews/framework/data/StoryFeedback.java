package uk.co.renviza.footballnews.framework.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response body for a like change: the story's like count and a status code. Fields missing from
 * the JSON stay 0.
 */
public class StoryFeedback {
    @Expose
    @SerializedName("likes")
    private int likes;
    @Expose
    @SerializedName("status")
    private int status;

    /**
     * Gets the likes value
     *
     * @return Amount of likes currently present
     */
    public int getLikes() {
        return likes;
    }

    /**
     * Sets the amount of likes
     *
     * @param likes New like count
     * @return Feedback to apply further methods to
     */
    public StoryFeedback setLikes(int likes) {
        this.likes = likes;
        return this;
    }

    /**
     * Gets the status of the call
     *
     * @return Status of the call
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status code
     *
     * @param status New status code
     * @return Feedback to apply further methods to
     */
    public StoryFeedback setStatus(int status) {
        this.status = status;
        return this;
    }
}
