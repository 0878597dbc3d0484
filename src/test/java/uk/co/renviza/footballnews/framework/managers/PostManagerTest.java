/*
 * Checks how PostManager.getStoriesSorted filters and orders a feed and where it puts adverts.
 * Before each test the Settings singleton and the hidden-story map are reset, so one test's source
 * switches or hidden stories cannot affect another. Test stories come from a helper that dates
 * each one a given number of hours back and builds its link from its title. Results are compared
 * as lists of titles, with adverts written as "advert".
 */
package uk.co.renviza.footballnews.framework.managers;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.renviza.footballnews.framework.Settings;
import uk.co.renviza.footballnews.framework.data.Story;
import uk.co.renviza.footballnews.framework.data.StoryType;

@RunWith(RobolectricTestRunner.class)
public class PostManagerTest {

    @Before
    public void freshSettingsAndStories() throws Exception {
        // Drops the Settings left by any earlier test and builds fresh ones, then empties the
        // hidden stories.
        Settings.setInstance(null);
        new Settings();
        PostManager.getInstance().setHiddenStories(new HashMap<String, Boolean>(), false);
    }

    @Test
    public void sortingDropsDeletedFutureHiddenDisabledSourcesAndOldAdvertsNewestFirst() {
        // Local press and videos are switched off, and premium keeps adverts out of the result, so
        // the bare advert in the list can only disappear by being dropped.
        Settings.getInstance().setLocalPressSourceEnabled(false).setVideosSourceEnabled(false).setPremium(true);
        // Of the eight, only "New national" (3 hours old) and "Old blog" (9 hours old) should
        // remain. "Deleted" is flagged for deletion, "Future" is dated an hour ahead, "Local" and
        // "Video" come from disabled sources, and the advert is dropped.
        List<Story> stories = new ArrayList<>(Arrays.asList(
                story("Old blog", StoryType.BLOG, 9), story("Deleted", StoryType.NATIONAL, 2).setDelete(true),
                story("Future", StoryType.NATIONAL, -1), story("Hidden", StoryType.BLOG, 1),
                story("Local", StoryType.LOCAL, 1), story("Video", StoryType.VIDEO, 1),
                new Story().setAdvert(true), story("New national", StoryType.NATIONAL, 3)));
        // Index 3 is "Hidden", which must be left out once it is marked hidden.
        stories.get(3).setHidden(true);

        // The newer national story comes first even though it was added last.
        assertEquals(Arrays.asList("New national", "Old blog"), titles(PostManager.getInstance().getStoriesSorted(stories)));
    }

    @Test
    public void nonPremiumFeedsGetAnAdvertEverySixthRowOrBeforeTheLastOfAShortList() {
        // With eight stories the advert follows the sixth row. With three it goes before the last
        // one, and a single story gets none.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "advert", "6", "7"), titles(sortedCount(8)));
        assertEquals(Arrays.asList("0", "1", "advert", "2"), titles(sortedCount(3)));
        assertEquals(Arrays.asList("0"), titles(sortedCount(1)));
    }

    private static List<Story> sortedCount(int count) {
        List<Story> stories = new ArrayList<>();
        // Story i is i+1 hours old, so sorting newest first keeps the titles in index order.
        for (int i = 0; i < count; i++) {
            stories.add(story(String.valueOf(i), StoryType.BLOG, i + 1));
        }
        return PostManager.getInstance().getStoriesSorted(stories);
    }

    private static Story story(String title, StoryType type, int hoursAgo) {
        // Each story gets a link that is unique to its title and a publish date hoursAgo hours
        // before now. For example, 3 gives now minus 10,800,000 ms, and a negative value dates the
        // story in the future. The long literal makes the product long, so it cannot overflow int.
        return new Story().setTitle(title).setLink("http://localhost/" + title).setType(type).setDeleted(0)
                .setPublishDate(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
    }

    private static List<String> titles(List<Story> stories) {
        List<String> titles = new ArrayList<>();
        for (Story story : stories) {
            // Adverts are written as "advert" rather than by title, so lists can be compared
            // directly.
            titles.add(story.isAdvert() ? "advert" : story.getTitle());
        }
        return titles;
    }
}
