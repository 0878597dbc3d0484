package uk.co.renviza.footballnews.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.renviza.footballnews.framework.views.StoryViewHolder;

/**
 * Starts the app in Robolectric, its host here, against the backend named by the string
 * resources (the stand-in server in stubs/), and prints what the screen shows once the feed has
 * loaded. With a row number as its argument it taps that row's like button first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // A system property reaches the test, which Robolectric loads anew in its own class loader.
        if (args.length > 0) {
            System.setProperty("likeRow", args[0]);
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads behind that would keep the JVM up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        String likeRow = System.getProperty("likeRow");
        FNActivity activity = Robolectric.buildActivity(FNActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.news_feed_list);
        TextView status = activity.findViewById(R.id.news_feed_status);
        String noPosts = activity.getString(R.string.news_feed_no_posts);
        for (int wait = 0; wait < 200 && status.getVisibility() == View.VISIBLE && !status.getText().toString().equals(noPosts); wait++) {
            runMainLooperFor(50);
        }

        System.out.println("Page title: " + activity.getTitle());
        System.out.println("Welcome screen opened: " + (shadowOf(activity).getNextStartedActivity() != null));
        if (status.getVisibility() == View.VISIBLE) {
            System.out.println("Feed: " + status.getText());
        }
        RecyclerView.Adapter<StoryViewHolder> adapter = list.getAdapter();
        for (int row = 0; row < adapter.getItemCount(); row++) {
            StoryViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(row));
            adapter.onBindViewHolder(holder, row);
            if (likeRow != null && row == Integer.parseInt(likeRow)) {
                String before = holder.likes.getText().toString();
                holder.likeButton.performClick();
                for (int wait = 0; wait < 100 && holder.likes.getText().toString().equals(before); wait++) {
                    runMainLooperFor(50);
                }
                System.out.println("Liked row " + row + ": " + before + " -> " + holder.likes.getText());
            }
            System.out.println(row + " " + (holder.isAdvert ? "advert" : holder.getClass().getSimpleName().replace("StoryItemViewHolder", "").toLowerCase())
                    + (holder.isAdvert ? "" : " | " + holder.postTitle.getText() + " | " + holder.details.getText() + " | " + holder.likes.getText()));
        }
    }

    private static void runMainLooperFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }
}
