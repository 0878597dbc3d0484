/*
 * Checks two singleton managers under Robolectric. NotificationManager maps each setting to a
 * channel name and must send no subscription when the name or the device token is empty; a
 * StandInServer on its default port records what arrives, so the test can look at it.
 * AnalyticManager builds a display name from the app name and logs clicks and screen changes under
 * the "[Analytics]" tag, skipping empty names. Its singleton is cleared by reflection first, so
 * state from earlier tests cannot leak in.
 */
package uk.co.renviza.footballnews.framework.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.StringReader;
import java.lang.reflect.Field;

import backend.StandInServer;
import uk.co.renviza.footballnews.framework.FNApplication;
import uk.co.renviza.footballnews.framework.SettingsType;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    @Test
    public void channelsAreNamedForTheirSettingAndNoneIsCalledWithoutANameOrToken() throws Exception {
        NotificationManager manager = NotificationManager.getInstance();
        assertEquals("news", manager.getChannelNameFromSetting(SettingsType.LATEST_NEWS));
        assertEquals("lineups", manager.getChannelNameFromSetting(SettingsType.CONFIRMED_LINEUPS));
        assertEquals("scores", manager.getChannelNameFromSetting(SettingsType.SCORES));
        // FAN_BLOGS has no channel, so its name is empty.
        assertEquals("", manager.getChannelNameFromSetting(SettingsType.FAN_BLOGS));

        // The server keeps the subscriptions it receives, so an empty list at the end shows that
        // neither addChannel call below reached it.
        StandInServer server = new StandInServer(new StringReader("{}")).start(StandInServer.DEFAULT_PORT);
        try {
            // FAN_BLOGS has no channel name, so nothing may be sent for it.
            manager.addChannel(SettingsType.FAN_BLOGS);
            // The device token is private, so reflection blanks it and SCORES, which does have a
            // name, is then tried without a token.
            Field token = NotificationManager.class.getDeclaredField("deviceToken");
            token.setAccessible(true);
            token.set(manager, "");
            manager.addChannel(SettingsType.SCORES);
            // Waits a second so that a request sent off the test thread would have arrived before
            // the check.
            Thread.sleep(1000);
            assertTrue(server.getSubscriptions().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void analyticsNamesCarryTheAppNameAndEmptyNamesAreNotRecorded() throws Exception {
        // Setting the private static _instance to null makes getInstance build a new manager with
        // the default app name.
        Field instance = AnalyticManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AnalyticManager analytics = AnalyticManager.getInstance()
                .setTracker(((FNApplication) RuntimeEnvironment.getApplication()).getDefaultTracker());

        // An empty name keeps the default "Football News App", which is shown with its " - "
        // suffix.
        analytics.setAppName("");
        assertEquals("Football News App - ", analytics.getAppName());
        // Surrounding spaces are trimmed, and the null that follows leaves "Club News" in place.
        analytics.setAppName("  Club News ");
        analytics.setAppName(null);
        assertEquals("Club News - ", analytics.getAppName());

        // Clearing the log means only the calls on the next line are counted.
        ShadowLog.clear();
        // The empty click and the null screen change log nothing. " Tap " is trimmed and logged
        // once, with the app name in front and "(Android)" after it.
        analytics.recordClick("").recordScreenChange(null).recordClick(" Tap ");
        assertEquals(1, ShadowLog.getLogsForTag("[Analytics]").size());
        assertEquals("Recording click: Club News - Tap (Android)", ShadowLog.getLogsForTag("[Analytics]").get(0).msg);
    }
}
