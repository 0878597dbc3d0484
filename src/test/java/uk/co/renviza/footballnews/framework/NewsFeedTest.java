/*
 * Robolectric tests of the news feed as the user sees it. They check which served stories are
 * shown, in what order and with which row kinds and backgrounds, and where the advert row sits.
 * They also check the no-posts message, stored stories shown when the server is gone, image
 * loading, and refresh by pull and by resume. Further tests open, like and share a story, check
 * the interstitial after the fourth opened story, and check that a restarted app lets go of the
 * old activity. Each test serves JSON stories, starts the app, reads rows through row or the
 * list's displayed holders, and waits on the main looper for network replies.
 */
package uk.co.renviza.footballnews.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

import uk.co.renviza.footballnews.framework.data.Story;
import uk.co.renviza.footballnews.framework.managers.PostManager;
import uk.co.renviza.footballnews.framework.views.AdStoryItemViewHolder;
import uk.co.renviza.footballnews.framework.views.FeaturedStoryItemViewHolder;
import uk.co.renviza.footballnews.framework.views.StandardStoryItemViewHolder;
import uk.co.renviza.footballnews.framework.views.StoryViewHolder;
import uk.co.renviza.footballnews.framework.views.VideoStoryItemViewHolder;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest extends AppTestBase {

    @Test
    public void feedShowsServedStoriesFilteredNewestFirstWithRowKindsAndAdverts() throws Exception {
        JsonObject deleted = story("Deleted", "blog", 1);
        // Setting deleted to 1 must drop the story from the feed.
        deleted.addProperty("deleted", 1);
        JsonObject video = story("Highlights", "video", 3);
        video.addProperty("yt_id", "abc123");
        // Five stories are served in mixed order, one of them dated five hours in the future.
        serve(story("Older", "blog", 5), deleted, story("Future", "local", -5), video, story("Newest", "national", 2));
        FNActivity activity = startApp(true);

        // The deleted and future stories are dropped, leaving three, and an advert row makes four.
        // Newest (2 h) is first as the featured row, Highlights (3 h) second as a video row, the
        // advert third and Older (5 h) last.
        assertEquals(4, feed(activity).getAdapter().getItemCount());
        StoryViewHolder featured = row(activity, 0);
        assertTrue(featured instanceof FeaturedStoryItemViewHolder);
        assertEquals("Newest", featured.postTitle.getText().toString());
        // details begins with the feed title; what follows the dash depends on the clock, so only
        // the prefix is checked.
        assertTrue(featured.details.getText().toString().startsWith("Newest Feed - "));
        // Every story is served with 5 likes, shown as "5 Likes".
        assertEquals("5 Likes", featured.likes.getText().toString());
        StoryViewHolder videoRow = row(activity, 1);
        assertTrue(videoRow instanceof VideoStoryItemViewHolder);
        // The video row at position 1 takes the featured background, while the standard row at
        // position 3 takes the odd-row colour.
        assertEquals(color(activity, R.color.listFeatured), ((ColorDrawable) videoRow.view.getBackground()).getColor());
        assertTrue(row(activity, 2) instanceof AdStoryItemViewHolder);
        StoryViewHolder standard = row(activity, 3);
        assertTrue(standard instanceof StandardStoryItemViewHolder);
        assertEquals("Older", standard.postTitle.getText().toString());
        assertEquals(color(activity, R.color.listItemOdd), ((ColorDrawable) standard.view.getBackground()).getColor());
    }

    @Test
    public void emptyFeedSaysNoPosts() throws Exception {
        serve();
        FNActivity activity = startApp(true);
        TextView status = activity.findViewById(R.id.news_feed_status);
        // With nothing served, the status stays visible and carries the no-posts text.
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.news_feed_no_posts), status.getText().toString());
    }

    @Test
    public void storedStoriesAreShownWhenTheServerFails() throws Exception {
        serve(story("Stored", "blog", 1));
        startApp(true);
        // The first start fetches and stores the story. The server is then stopped and nulled so
        // teardown skips it, and the singletons are cleared as if the process restarted.
        controller.pause().stop().destroy();
        server.stop();
        server = null;
        clearProcessState();

        // No server runs now, so the story can only come from storage; the extra wait lets the
        // stored list reach the adapter.
        FNActivity activity = startApp(true);
        waitFor(() -> feed(activity).getAdapter().getItemCount() > 0);
        assertEquals("Stored", row(activity, 0).postTitle.getText().toString());
        // The status is INVISIBLE, not GONE, once stored posts are shown.
        assertEquals(View.INVISIBLE, ((TextView) activity.findViewById(R.id.news_feed_status)).getVisibility());
    }

    @Test
    public void rowsShowTheirDownloadedImagesAndKeepThePlaceholderWhenOneFails() throws Exception {
        // The decoded bytes go to a temp file removed at JVM exit; its file: URI is served both as
        // a featured image and as a thumbnail.
        File image = File.createTempFile("thumbnail", ".png");
        image.deleteOnExit();
        Files.write(image.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        JsonObject featured = story("Featured", "blog", 1);
        featured.addProperty("image", image.toURI().toString());
        JsonObject standard = story("Standard", "blog", 2);
        standard.addProperty("thumbnail", image.toURI().toString());
        JsonObject broken = story("Broken", "blog", 3);
        // Nothing is served at this path, so this download fails.
        broken.addProperty("thumbnail", "http://localhost:8089/missing.png");
        serve(featured, standard, broken);
        FNActivity activity = startApp(true);

        // Featured (1 h) is at 0, Standard (2 h) at 1, the advert at 2, so Broken (3 h) is read at
        // position 3.
        StoryViewHolder[] rows = {row(activity, 0), row(activity, 1), row(activity, 3)};
        // The placeholder is captured before any download finishes; a failed download leaves the
        // view as it is, so the broken row must still hold this exact drawable.
        Drawable placeholder = rows[2].postThumbnail.getDrawable();
        // Row 0 takes its picture from the image field and row 1 from the thumbnail field; the
        // wait ends when both have a decoded bitmap.
        waitFor(() -> rows[0].postThumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) rows[1].postThumbnail.getDrawable()).getBitmap().getWidth() == 1);
        assertEquals(1, ((BitmapDrawable) rows[0].postThumbnail.getDrawable()).getBitmap().getWidth());
        assertEquals(1, ((BitmapDrawable) rows[1].postThumbnail.getDrawable()).getBitmap().getWidth());
        assertSame(placeholder, rows[2].postThumbnail.getDrawable());
    }

    @Test
    public void pullToRefreshAndTheTimerFetchUnlessAutoUpdatesAreOff() throws Exception {
        serve(story("First", "blog", 2), story("Second", "blog", 3));
        FNActivity activity = startApp(true);

        // Serving again replaces the server; Pulled, an hour old, should become row 0 after the
        // refresh.
        serve(story("First", "blog", 2), story("Second", "blog", 3), story("Pulled", "blog", 1));
        // The refresh listener sits in SwipeRefreshLayout's private mListener field; calling it
        // directly does what a pull would start.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.news_feed_refresher))).onRefresh();
        waitFor(() -> row(activity, 0).postTitle.getText().toString().equals("Pulled"));
        assertEquals("Pulled", row(activity, 0).postTitle.getText().toString());
        // Row 1 was the advert and now holds a story, so the list must not reuse the advert's row.
        StoryViewHolder moved = (StoryViewHolder) feed(activity).findViewHolderForAdapterPosition(1);
        assertTrue(moved instanceof StandardStoryItemViewHolder);
        // First (2 h) moves to position 1, where the advert stood before the refresh.
        assertEquals("First", moved.postTitle.getText().toString());

        serve(story("Timed", "blog", 0));
        // Pausing and resuming makes the feed fetch again, which is how the test drives the timed
        // update.
        controller.pause().resume();
        waitFor(() -> row(activity, 0).postTitle.getText().toString().equals("Timed"));
        assertEquals("Timed", row(activity, 0).postTitle.getText().toString());

        // With auto updates off, the same pause and resume must not fetch, so after a second of
        // looping row 0 still reads Timed.
        Settings.getInstance().setAutoFeedUpdates(false);
        serve(story("Unfetched", "blog", 0));
        controller.pause().resume();
        runForASecond();
        assertEquals("Timed", row(activity, 0).postTitle.getText().toString());
    }

    @Test
    public void tappingARowOpensItsLinkAndCountsTheSeenPost() throws Exception {
        JsonObject video = story("Clip", "video", 1);
        video.addProperty("link", "https://www.youtube.com/watch?v=abc123");
        serve(video, story("Article", "blog", 2));
        FNActivity activity = startApp(true);

        // Child 0 is the video story Clip; its link must open in the package the intent names
        // rather than a browser.
        feed(activity).getChildAt(0).performClick();
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("https://www.youtube.com/watch?v=abc123", youtube.getDataString());

        // Child 1 is the advert row, so Article, the second story, is child 2; its intent names no
        // package, leaving the choice of viewer to the system.
        feed(activity).getChildAt(2).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertNull(tab.getPackage());
        assertEquals("http://localhost:8089/stories/Article", tab.getDataString());
        assertTrue(ShadowLog.getLogsForTag("[Analytics]").toString()
                .contains("Open story - http://localhost:8089/stories/Article"));
    }

    @Test
    public void heartLikesAndUnlikesAtTheServerAndFollowsItsCount() throws Exception {
        serve(story("Liked", "blog", 1));
        FNActivity activity = startApp(true);
        StoryViewHolder row = row(activity, 0);

        // Each tap sends the like or unlike to the server, and the shown count follows: 5 to 6,
        // then back to 5.
        row.likeButton.performClick();
        waitFor(() -> row.likes.getText().toString().equals("6 Likes"));
        assertEquals("6 Likes", row.likes.getText().toString());
        assertTrue(PostManager.getInstance().getLikedStatus(row.story));
        // The heart switches between the liked and unliked drawables, checked by the resource each
        // was made from.
        assertEquals(R.drawable.liked, shadowOf(row.likeButton.getDrawable()).getCreatedFromResId());

        row.likeButton.performClick();
        waitFor(() -> row.likes.getText().toString().equals("5 Likes"));
        assertEquals("5 Likes", row.likes.getText().toString());
        assertFalse(PostManager.getInstance().getLikedStatus(row.story));
        assertEquals(R.drawable.unliked, shadowOf(row.likeButton.getDrawable()).getCreatedFromResId());

        // shown is the holder the list displays, unlike the detached ones row builds, so later
        // refreshes rebind it.
        StoryViewHolder shown = (StoryViewHolder) feed(activity).findViewHolderForAdapterPosition(0);
        shown.likeButton.performClick();
        waitFor(() -> shown.likes.getText().toString().equals("6 Likes"));
        // Newer is served first, so after the resume the displayed holder at position 0 is rebound
        // to Newer.
        serve(story("Newer", "blog", 0), story("Liked", "blog", 1));
        controller.pause().resume();
        waitFor(() -> shown.story.getTitle().equals("Newer"));
        // Newer has not been liked, and its heart must carry a white SRC_ATOP filter.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), shown.likeButton.getColorFilter());

        // The reply to a like comes after the row was rebound to the liked story below it.
        Story newer = shown.story;
        shown.likeButton.performClick();
        // Position 2 holds Liked (Newer at 0, advert at 1), so shown is rebound before the like
        // reply for Newer arrives.
        feed(activity).getAdapter().onBindViewHolder(shown, 2);
        waitFor(() -> PostManager.getInstance().getLikedStatus(newer));
        // The reply updates Newer itself to 6 likes and its liked state, while the row now shows
        // Liked with its served count of 5.
        assertEquals(6, (int) newer.getLikes());
        assertTrue(PostManager.getInstance().getLikedStatus(shown.story));
        assertEquals("5 Likes", shown.likes.getText().toString());
    }

    @Test
    public void shareOpensAChooserWithTheFeedAndLink() throws Exception {
        serve(story("Shared", "blog", 1));
        FNActivity activity = startApp(true);
        StoryViewHolder row = row(activity, 0);

        row.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent under EXTRA_INTENT; its text names the story's feed
        // title and link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out this article by Shared Feed\nhttp://localhost:8089/stories/Shared",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void advertRowsShowAndTheInterstitialFollowsEveryFourthOpenedStory() throws Exception {
        serve(story("One", "blog", 1), story("Two", "blog", 2));
        FNActivity activity = startApp(true);
        // With two stories the advert row sits at position 1; under this test environment its
        // adView reads "Advert".
        AdStoryItemViewHolder advert = (AdStoryItemViewHolder) row(activity, 1);
        assertEquals("Advert", ((TextView) advert.view.findViewById(R.id.adView)).getText().toString());

        // Each round opens the first story and pauses and resumes, as returning from it would. The
        // interstitial log line must be absent after openings 1 to 3 and present after the fourth.
        for (int opened = 1; opened <= 4; opened++) {
            feed(activity).getChildAt(0).performClick();
            controller.pause().resume();
            assertEquals(opened == 4, ShadowLog.getLogsForTag("Ads").toString().contains("Showing interstitial"));
        }

        // Once the app is started again, nothing keeps the first screen alive.
        WeakReference<FNActivity> first = new WeakReference<>(activity);
        // The test's own strong references are dropped, so only the app could keep the old
        // activity reachable.
        activity = null;
        advert = null;
        controller.pause().stop().destroy();
        startApp(true);
        // System.gc is retried on each round for up to 5 s, since a single call need not collect
        // the activity.
        waitFor(() -> {
            System.gc();
            return first.get() == null;
        });
        assertNull(first.get());
    }

    /**
     * Resolves the colour resource to the ARGB int that ColorDrawable.getColor returns, so the two
     * compare directly.
     */
    private static int color(FNActivity activity, int id) {
        return ContextCompat.getColor(activity, id);
    }
}
