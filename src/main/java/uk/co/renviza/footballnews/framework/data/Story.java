package uk.co.renviza.footballnews.framework.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

import uk.co.renviza.footballnews.framework.managers.PostManager;

public class Story {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("feedtitle")
    private String feedTitle;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("author")
    private String author;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;
    @Expose
    @SerializedName("feedthumb")
    private String feedThumbnail;
    @Expose
    @SerializedName("type")
    private String typeString;
    @Expose
    @SerializedName("deleted")
    private Integer deleted;
    @Expose
    @SerializedName("pubDate")
    private Date publishDate;
    @Expose
    @SerializedName("likes")
    private Integer likes;
    @Expose
    @SerializedName("yt_id")
    private String youtubeId;
    @Expose
    @SerializedName("hidden")
    private boolean hidden;
    @Expose
    @SerializedName("userLiked")
    private boolean userLiked;
    // Internal boolean representing whether the story is advert related or not
    private boolean advert;

    /**
     * Gets the title to display
     *
     * @return Sanitised title
     */
    public String getTitle() {
        // A null title comes back as "" because escape() maps null to an empty string.
        return escape(title);
    }

    /**
     * Sets the title of the story
     *
     * @param title New value for the title
     * @return The story to apply further methods to
     */
    public Story setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Gets the feed title to display
     *
     * @return Sanitised feed title
     */
    public String getFeedTitle() {
        return escape(feedTitle);
    }

    /**
     * Sets the feed title
     *
     * @param feedTitle The new feed title value
     * @return The story to apply further methods to
     */
    public Story setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
        return this;
    }

    /**
     * Gets the link to the original article
     *
     * @return Link to original article
     */
    public String getLink() {
        return link;
    }

    /**
     * Sets the link to the article
     *
     * @param link The new link value
     * @return The story to apply further methods to
     */
    public Story setLink(String link) {
        this.link = link;
        return this;
    }

    /**
     * Gets the name of the author
     *
     * @return Story author
     */
    public String getAuthor() {
        return escape(author);
    }

    /**
     * Sets the author
     *
     * @param author The new author value
     * @return The story to apply further methods to
     */
    public Story setAuthor(String author) {
        this.author = author;
        return this;
    }

    /**
     * Gets the link to open the image
     *
     * @return URL to story image
     */
    public String getImage() {
        return image;
    }

    /**
     * Sets the link to the image
     *
     * @param image New value for the image
     * @return The story to apply further methods to
     */
    public Story setImage(String image) {
        this.image = image;
        return this;
    }

    /**
     * Gets the URL for the thumbnail
     *
     * @return URL to story thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Sets the thumbnail
     *
     * @param thumbnail New value for the thumbnail
     * @return The story to apply further methods to
     */
    public Story setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    /**
     * Gets the URL for the feed thumbnail
     *
     * @return URL to story feed thumbnail
     */
    public String getFeedThumbnail() {
        return feedThumbnail;
    }

    /**
     * Sets the feed thumbnail
     *
     * @param feedThumbnail New value for the feed thumbnail
     * @return The story to apply further methods to
     */
    public Story setFeedThumbnail(String feedThumbnail) {
        this.feedThumbnail = feedThumbnail;
        return this;
    }

    /**
     * Gets the Type of the story
     *
     * @return Type of story
     */
    public StoryType getType() {
        // Matching is exact and case-sensitive, so a null, misspelt or capitalised value such as
        // "Video" gives UNKNOWN.
        StoryType type;

        if (typeString == null) {
            type = StoryType.UNKNOWN;
        } else {
            switch (typeString) {
                case "blog":
                    type = StoryType.BLOG;
                    break;
                case "local":
                    type = StoryType.LOCAL;
                    break;
                case "national":
                    type = StoryType.NATIONAL;
                    break;
                case "video":
                    type = StoryType.VIDEO;
                    break;
                default:
                    type = StoryType.UNKNOWN;
                    break;
            }
        }

        return type;
    }

    /**
     * Sets the type of the story
     *
     * @param type New value for the type
     * @return The story to apply further methods to
     */
    public Story setType(StoryType type) {
        // Root-locale lower-casing turns VIDEO into "video", the spelling getType() matches,
        // whatever the device locale. UNKNOWN is stored as "unknown" and reads back as UNKNOWN. A
        // null type throws.
        typeString = type.toString().toLowerCase(Locale.ROOT);
        return this;
    }

    /**
     * Gets the published date of the story
     *
     * @return Published date of the story
     */
    public Date getPublishDate() {
        return publishDate;
    }

    /**
     * Sets the published date of the story
     *
     * @param publishDate The new value for the date published
     * @return The story to apply further methods to
     */
    public Story setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
        return this;
    }

    /**
     * Whether the story is to be deleted or not
     *
     * @return Boolean representing whether the story should be deleted or not
     */
    public boolean isDeleted() {
        // Only the value 1 counts as deleted. deleted must be set first, since unboxing a null
        // Integer throws NullPointerException.
        return deleted == 1;
    }

    /**
     * Gets the internal deleted value
     *
     * @return The internal deleted value (0 or 1)
     */
    public Integer getDeleted() {
        return deleted;
    }

    /**
     * Sets the deleted value
     *
     * @param deleted New integer value for the deleted value
     * @return The story to apply further methods to
     */
    public Story setDeleted(Integer deleted) {
        this.deleted = deleted;
        return this;
    }

    /**
     * Sets the deleted value
     *
     * @param deleted New value whether to delete this story or not
     * @return The story to apply further methods to
     */
    public Story setDelete(Boolean deleted) {
        // true is stored as 1 and false as 0. A null argument throws when unboxed.
        return setDeleted(deleted ? 1 : 0);
    }

    /**
     * Gets the amount of likes the story had received
     *
     * @return Amount of likes
     */
    public Integer getLikes() {
        return likes;
    }

    /**
     * Sets the likes value
     *
     * @param likes New amount of likes
     * @return The story to apply further methods to
     */
    public Story setLikes(Integer likes) {
        this.likes = likes;
        return this;
    }

    /**
     * Gets the YouTube ID of the video
     *
     * @return The ID of the video if this story is a video type
     */
    public String getYouTubeId() {
        return escape(youtubeId);
    }

    /**
     * Sets the YouTube ID
     *
     * @param youtubeId The new YouTube ID
     * @return The story to apply further methods to
     */
    public Story setYouTubeId(String youtubeId) {
        this.youtubeId = youtubeId;
        return this;
    }

    /**
     * Gets whether the story has been hidden or not
     *
     * @return Whether the story has been hidden or not
     */
    public boolean isHidden() {
        // The hidden field read from JSON is not consulted; the status always comes from
        // PostManager.
        return PostManager.getInstance().getHiddenStatus(this);
    }

    /**
     * Changes the hidden status of the story
     *
     * @param hidden New hidden status of the story
     * @return The story to apply further methods to
     */
    public Story setHidden(boolean hidden) {
        // This changes the status held by PostManager and leaves the local hidden field untouched.
        PostManager.getInstance().changeHiddenStatusOfStory(this, hidden);
        return this;
    }

    /**
     * Gets whether the user has liked this story or not
     *
     * @return Whether the user has liked this story or not
     */
    public boolean isUserLiked() {
        // As with hidden, the userLiked field is ignored and PostManager holds the answer.
        return PostManager.getInstance().getLikedStatus(this);
    }

    /**
     * Changes the current user's like status of the story
     *
     * @param userLiked The new like status value
     * @return The story to apply further methods to
     */
    public Story setUserLiked(boolean userLiked) {
        PostManager.getInstance().changeLikeOfStory(this, userLiked);
        return this;
    }

    /**
     * Gets whether the story is advert related or not
     *
     * @return Whether the story is advert related or not
     */
    public boolean isAdvert() {
        return advert;
    }

    /**
     * Sets the advert related status of the story
     *
     * @param advert New boolean value representing the advert related status
     * @return The story to apply further methods to
     */
    public Story setAdvert(boolean advert) {
        this.advert = advert;
        return this;
    }

    /**
     * Replaces any HTML entities in the value with their characters
     *
     * @param toEscape Value to remove the HTML entities from
     * @return The string with the HTML entities replaced, or an empty string if null
     */
    private String escape(String toEscape) {
        // unescapeHtml3 decodes HTML 3.x entities, so "&amp;" becomes "&".
        return toEscape == null ? "" : StringEscapeUtils.unescapeHtml3(toEscape);
    }

    /**
     * Gets the YouTube ID from a link regardless of its formatting
     *
     * @param link The video link to get the ID from
     * @return The YouTube ID from the link
     */
    public static String getYoutubeIdFromLink(String link) {
        // The lookbehind takes the text after "watch?v=", "/videos/" or "embed/" up to the first
        // '#', '&' or '?'. For example, "watch?v=abc123&t=5" gives "abc123".
        String pattern = "(?<=watch\\?v=|/videos/|embed/)[^#&?]*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(link);

        // A link with none of the markers gives "". A null link throws in matcher().
        return matcher.find() ? matcher.group() : "";
    }
}
