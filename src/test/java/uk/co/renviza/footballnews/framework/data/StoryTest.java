/*
 * Checks three rules of Story: its type is read case-sensitively and falls back to UNKNOWN, a
 * YouTube id is cut out of watch, embed and videos links, and title and author text has HTML
 * entities unescaped while text never set reads as an empty string. Stories are built through
 * chained setters or, for the type, by Gson from JSON.
 */
package uk.co.renviza.footballnews.framework.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class StoryTest {

    @Test
    public void typeIsReadOnlyFromItsExactLowerCaseSpelling() {
        // Every enum value, UNKNOWN included, must come back unchanged from a set and get.
        for (StoryType type : StoryType.values()) {
            assertEquals(type, new Story().setType(type).getType());
        }
        assertEquals(StoryType.VIDEO, new Gson().fromJson("{\"type\": \"video\"}", Story.class).getType());
        // Only the exact lower-case spelling matches, so "Video" from JSON reads as UNKNOWN, as
        // does a Story with no type at all.
        assertEquals(StoryType.UNKNOWN, new Gson().fromJson("{\"type\": \"Video\"}", Story.class).getType());
        assertEquals(StoryType.UNKNOWN, new Story().getType());
    }

    @Test
    public void youtubeIdIsTakenFromWatchEmbedAndVideoLinks() {
        // In each link the id stops at the first query or fragment character, so &t=5, ?autoplay=1
        // and #top are dropped.
        assertEquals("abc123", Story.getYoutubeIdFromLink("https://www.youtube.com/watch?v=abc123&t=5"));
        assertEquals("def456", Story.getYoutubeIdFromLink("https://www.youtube.com/embed/def456?autoplay=1"));
        assertEquals("ghi789", Story.getYoutubeIdFromLink("https://www.youtube.com/videos/ghi789#top"));
        // A link to any other site gives an empty string rather than null.
        assertEquals("", Story.getYoutubeIdFromLink("https://www.example.com/story"));
    }

    @Test
    public void textIsUnescapedAndMissingTextReadsEmpty() {
        Story story = new Story().setTitle("Fish &amp; chips &quot;at&quot; the ground").setAuthor("O&#39;Neill");
        assertEquals("Fish & chips \"at\" the ground", story.getTitle());
        assertEquals("O'Neill", story.getAuthor());
        // The feed title was never set, yet it reads as "" rather than null.
        assertEquals("", story.getFeedTitle());
    }
}
