/*
 * Keeps the feed's stories, plus per-link liked and hidden flags, in memory. Each is loaded on
 * first use from default SharedPreferences as JSON and written back whenever it changes.
 * getStoriesSorted turns a raw list into the feed to show. It drops adverts and deleted, hidden,
 * future-dated or disabled-source stories, orders the rest newest first, and inserts advert
 * placeholders for non-premium users. Adverts live only in memory, because saveStories strips them
 * before writing. Liked and hidden flags are keyed by story link, so stories that share a link
 * share one flag.
 */
package uk.co.renviza.footballnews.framework.managers;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import uk.co.renviza.footballnews.framework.FNApplication;
import uk.co.renviza.footballnews.framework.Settings;
import uk.co.renviza.footballnews.framework.data.Story;
import uk.co.renviza.footballnews.framework.data.StoryType;

public class PostManager {

    private static PostManager manager;

    private List<Story> stories;
    private HashMap<String, Boolean> likedStories;
    private HashMap<String, Boolean> hiddenStories;

    /**
     * One Gson instance both writes and reads stored JSON, so dates are parsed with the same
     * pattern they were saved in.
     */
    final Gson gson = new GsonBuilder()
            .setDateFormat("EEE, dd MMM yyyy HH:mm:ss")
            .create();

    private PostManager(){}

    public static PostManager getInstance() {
        if (manager == null) {
            manager = new PostManager();
        }
        return manager;
    }

    public List<Story> getStoriesFromDisk() {
        SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());

        // Get stories json string or empty string if possible
        String storyJson = storage.getString("stories", "");

        // If the string is empty then we may need to create an empty array list
        List<Story> storyList = gson.fromJson(storyJson, new TypeToken<List<Story>>(){}.getType());
        // With nothing stored, Gson returns null for the empty string. That case, and an empty
        // stored list, are replaced by a new empty list, which is cached and written back so
        // callers never receive null.
        if (storyList == null || storyList.size() == 0  ) {
            setStories(new ArrayList<Story>(), true);
            storyList = this.stories;
        }

        return storyList;
    }

    public HashMap<String, Boolean> getLikedStoriesFromDisk() {
        SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());

        // Get liked stories json string or empty string if possible
        String likedStoriesJson = storage.getString("likedStories", "");

        // If the string is empty then we may need to create an empty map
        HashMap<String, Boolean> likedStories = gson.fromJson(likedStoriesJson, new TypeToken<HashMap<String, Boolean>>(){}.getType());
        // Same fallback as for stories: an empty or missing map becomes a new empty map that is
        // cached and saved.
        if (likedStories == null || likedStories.size() == 0) {
            setLikedStories(new HashMap<String, Boolean>(), true);
            likedStories = this.likedStories;
        }

        return likedStories;
    }

    public HashMap<String, Boolean> getHiddenStoriesFromDisk() {
        SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());

        // Get hidden stories json string or empty string if possible
        String hiddenStoriesJson = storage.getString("hiddenStories", "");

        // If the string is empty then we may need to create an empty map
        HashMap<String, Boolean> hiddenStories = gson.fromJson(hiddenStoriesJson, new TypeToken<HashMap<String, Boolean>>(){}.getType());
        // Same fallback as for liked stories, applied to the hidden-story map.
        if (hiddenStories == null || hiddenStories.size() == 0) {
            setHiddenStories(new HashMap<String, Boolean>(), true);
            hiddenStories = this.hiddenStories;
        }

        return hiddenStories;
    }

    public List<Story> getStories() {
        // Only the first call reads disk. Later calls return the same list object, so edits
        // callers make to it are what saveStories writes.
        if (stories == null) {
            stories = getStoriesFromDisk();
        }

        return stories;
    }

    public HashMap<String, Boolean> getLikedStories() {
        if (likedStories == null) {
            likedStories = getLikedStoriesFromDisk();
        }

        return likedStories;
    }

    /**
     * With saveLikes false, only the in-memory map is replaced. It reaches storage at the next
     * saveLikes call.
     */
    public PostManager setLikedStories(HashMap<String, Boolean> likedStories, boolean saveLikes) {
        this.likedStories = likedStories;

        if (saveLikes) {
            saveLikes();
        }

        return this;
    }

    public HashMap<String, Boolean> getHiddenStories() {
        if (hiddenStories == null) {
            hiddenStories = getHiddenStoriesFromDisk();
        }

        return hiddenStories;
    }

    public PostManager setHiddenStories(HashMap<String, Boolean> hiddenStories, boolean saveHiddenStatus) {
        this.hiddenStories = hiddenStories;

        if (saveHiddenStatus) {
            saveHiddenStories();
        }

        return this;
    }

    public PostManager setStories(List<Story> newStories) {
        return setStories(newStories, true);
    }

    public PostManager setStories(List<Story> newStories, boolean andStore) {
        // When andStore is true, the list is kept as given, including adverts, while only the
        // advert-free copy is written.
        this.stories = newStories;

        if (andStore) {
            saveStories();
        }

        return this;
    }

    public PostManager saveStory(Story requestedStory) {

        // Reads the stories field directly, so getStories or setStories must have run first. Every
        // matching non-advert entry is replaced before the whole list is saved.
        for (int i = 0; i < this.stories.size(); i++) {
            Story story = this.stories.get(i);

            // Adverts are skipped before their link is compared.
            if (!story.isAdvert() && story.getLink().equals(requestedStory.getLink())) {
                this.stories.set(i, requestedStory);
            }
        }

        return saveStories();
    }

    public List<Story> getStoriesSorted(List<Story> unsortedStories) {
        // The given list is filtered, sorted and filled with adverts in place
        List<Story> sortedStories = unsortedStories;

        // Don't allow adverts, hidden, deleted, future or disabled-source stories to pass
        for (Story story : new ArrayList<>(sortedStories)) {
            // Iterating over a copy lets remove change the original list inside the loop. Source
            // settings are read from Settings on each pass, so switching a source off drops all
            // stories of that type.
            if (
                    story.isAdvert() || (
                            story.isDeleted() ||
                            story.getPublishDate().getTime() > System.currentTimeMillis() ||
                            story.isHidden() ||
                            (!Settings.getInstance().hasFanBlogSourceEnabled() && story.getType() == StoryType.BLOG) ||
                            (!Settings.getInstance().hasLocalPressSourceEnabled() && story.getType() == StoryType.LOCAL) ||
                            (!Settings.getInstance().hasNationalPressSourceEnabled() && story.getType() == StoryType.NATIONAL) ||
                            (!Settings.getInstance().hasVideosSourceEnabled() && story.getType() == StoryType.VIDEO)
                    )
            ) {
                sortedStories.remove(story);
            }
        }

        // Sort stories into date order
        Collections.sort(sortedStories, new Comparator<Story>() {
            @Override
            public int compare(Story story1, Story story2) {
                if (story1.getPublishDate() == null || story2.getPublishDate() == null) {
                    // return zero to indicate two stories are the same
                    // if either date is empty
                    return 0;
                } else {
                    // if both dates are present return the comparison
                    return story2.getPublishDate().compareTo(story1.getPublishDate());
                }
            }
        });

        if (!Settings.getInstance().isPremium()) {
            // The bound is taken before any insert, so adverts added below do not extend the loop.
            int storyAmount = sortedStories.size();

            // Place an advert every six items, never in row 0: that row is always featured
            for (int i = 0; i < storyAmount; i++) {
                // With 13 stories, adverts go in at i = 6 and i = 12, giving five stories between
                // them on the growing list. With 4 stories, only i = 3 matches the short-list
                // case, so one advert lands just before the last story.
                if (i != 0 && (i % 6 == 0 || (i == storyAmount - 1 && i < 6))) {
                    sortedStories.add(i, new Story().setAdvert(true));
                }
            }
        }

        return sortedStories;
    }

    public boolean getLikedStatus(Story story) {
        // A link with no entry counts as not liked; otherwise the stored Boolean is returned.
        if (!getLikedStories().containsKey(story.getLink())) {
            return false;
        }

        return getLikedStories().get(story.getLink());
    }

    public boolean getHiddenStatus(Story story) {
        // A link with no entry counts as not hidden.
        if (!getHiddenStories().containsKey(story.getLink())) {
            return false;
        }

        return getHiddenStories().get(story.getLink());
    }

    public PostManager saveStories() {
        // Create new list so we don't edit the original
        List<Story> newList = new ArrayList<>(this.stories);


        // Removing from newList while looping over a separate copy leaves the in-memory list,
        // adverts included, untouched.
        for (Story story : new ArrayList<>(newList)) {
            if (story.isAdvert()) {
                // Don't store adverts
                newList.remove(story);
            }
        }

        // apply writes in the background; the in-memory list is already current when this returns.
        android.preference.PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                .edit()
                .putString("stories", gson.toJson(newList))
                .apply();

        return this;
    }

    public PostManager saveLikes() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                .edit()
                .putString("likedStories", gson.toJson(this.likedStories))
                .apply();

        return this;
    }

    public PostManager saveHiddenStories() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                .edit()
                .putString("hiddenStories", gson.toJson(this.hiddenStories))
                .apply();

        return this;
    }

    public PostManager changeLikeOfStory(Story story, boolean liked) {
        // getLikedStories loads the map if needed, so the field used below is set. The new value
        // then replaces any old entry, and the whole map is saved.
        if (getLikedStories().containsKey(story.getLink())) {
            this.likedStories.remove(story.getLink());
        }

        this.likedStories.put(story.getLink(), liked);

        return saveLikes();
    }

    public PostManager changeHiddenStatusOfStory(Story story, boolean hidden) {
        // getHiddenStories loads the map if needed. The new flag then replaces any earlier one for
        // this link before the whole map is saved.
        if (getHiddenStories().containsKey(story.getLink())) {
            this.hiddenStories.remove(story.getLink());
        }

        this.hiddenStories.put(story.getLink(), hidden);

        return saveHiddenStories();
    }

}
