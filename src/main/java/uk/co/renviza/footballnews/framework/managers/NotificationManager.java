/*
 * Subscribes and unsubscribes this device's Firebase token to notification channels for one team,
 * on a remote service reached through Retrofit. register adds a channel for each of the three
 * notification settings the user has enabled. It then sets the "registeredNotifications"
 * preference so later calls skip that work. Every add or remove request is sent asynchronously. An
 * unsuccessful response or a network failure clears that preference, so the next register call
 * sends the enabled channels again. The device token and team id are fetched on first use and
 * cached on the instance.
 */
package uk.co.renviza.footballnews.framework.managers;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.renviza.footballnews.framework.FNApplication;
import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.Settings;
import uk.co.renviza.footballnews.framework.SettingsType;
import uk.co.renviza.footballnews.framework.services.NotificationService;

public class NotificationManager {

    /**
     * Sent as the source value with every add and remove request.
     */
    public static final String NOTIFICATION_SOURCE = "fcm";

    private static NotificationManager _manager;

    /**
     * Maps the three notification settings to the channel names the service expects. Any other
     * SettingsType has no entry, so it yields an empty name that addChannel and removeChannel
     * ignore.
     */
    private static final HashMap<SettingsType, String> NOTIFICATIONS = new HashMap<SettingsType, String>() {

        {
            put(SettingsType.LATEST_NEWS, "news");
            put(SettingsType.CONFIRMED_LINEUPS, "lineups");
            put(SettingsType.SCORES, "scores");
        }

    };

    private String deviceToken;
    private String teamId;

    public static NotificationManager getInstance() {
        if (_manager == null) {
            _manager = new NotificationManager();
        }

        return _manager;
    }

    public NotificationManager register() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());

        boolean hasDeviceBeenRegistered = settings.getBoolean("registeredNotifications", false);

        // Without a token no channel can be added, so registration waits for a later start.
        if (!hasDeviceBeenRegistered && getDeviceToken() != null && !getDeviceToken().equals("")) {
            if (Settings.getInstance().hasLatestNewsNotificationsEnabled()) {
                addChannel(SettingsType.LATEST_NEWS);
            }
            if (Settings.getInstance().hasConfirmedLineupNotificationsEnabled()) {
                addChannel(SettingsType.CONFIRMED_LINEUPS);
            }
            if (Settings.getInstance().hasScoresNotificationsEnabled()) {
                addChannel(SettingsType.SCORES);
            }

            // The flag is written as soon as the requests are queued, before any reply arrives. A
            // failed reply later resets it through forgetRegistration.
            settings.edit()
                    .putBoolean("registeredNotifications", true)
                    .apply();
        }

        return this;
    }

    public NotificationManager addChannel(SettingsType settingsType) {
        return addChannel(getChannelNameFromSetting(settingsType));
    }

    public NotificationManager addChannel(String channel) {
        // Empty names, which unmapped settings produce, return without sending a request.
        if (channel == null || channel.equals("")) {
            return this;
        }

        return doNotificationCall(channel, true);
    }

    public NotificationManager removeChannel(SettingsType settingsType) {
        return removeChannel(getChannelNameFromSetting(settingsType));
    }

    public NotificationManager removeChannel(String channel) {
        if (channel == null || channel.equals("")) {
            return this;
        }

        return doNotificationCall(channel, false);
    }

    /**
     * Builds a new Gson and Retrofit client on every call. Without a device token, nothing is sent
     * and the manager is returned unchanged.
     */
    private NotificationManager doNotificationCall(String channel, boolean addChannel) {
        String token = getDeviceToken();

        if (token == null || token.equals("")) {
            return this;
        }

        final Gson gson = new GsonBuilder()
                .setDateFormat("EEE, dd MMM yyyy HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getNotificationUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        NotificationService service = retrofit.create(NotificationService.class);

        Call<ResponseBody> call;

        // Both requests carry the same four values: the team id from resources, the channel name,
        // the device token and the fcm source tag.
        if (addChannel) {
            call = service.addChannel(getTeamId(), channel, token, NOTIFICATION_SOURCE);
        } else {
            call = service.removeChannel(getTeamId(), channel, token, NOTIFICATION_SOURCE);
        }

        // enqueue returns at once and the callback runs later. The manager returned below
        // therefore says nothing about whether the request succeeded.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any status outside 200–299 counts as failure. This includes a failed
                // removeChannel, which also makes the next register resend every enabled channel.
                if (!response.isSuccessful()) {
                    forgetRegistration();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                error.printStackTrace();
                forgetRegistration();
            }
        });

        return this;
    }

    /**
     * Called when a channel call fails, so the next start registers the enabled channels again.
     */
    private void forgetRegistration() {
        PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit()
                .putBoolean("registeredNotifications", false)
                .apply();
    }

    public String getChannelNameFromSetting(SettingsType settingsType) {
        // Returns "" rather than null for unmapped settings, which keeps the string overloads'
        // empty check on one path.
        return (NOTIFICATIONS.containsKey(settingsType)) ? NOTIFICATIONS.get(settingsType) : "";
    }

    private String getDeviceToken() {
        // The token is cached only once Firebase returns a non-null value. Until then, every call
        // asks Firebase again.
        if (this.deviceToken == null) {
            this.deviceToken = FirebaseInstanceId.getInstance().getToken();
        }

        return this.deviceToken;
    }

    private NotificationManager setDeviceToken(String newDeviceToken) {
        this.deviceToken = newDeviceToken;

        return this;
    }

    private String getNotificationUrl() {
        return FNApplication.getAppContext().getString(R.string.notificationsUrl);
    }

    private String getTeamId() {
        // Read once from the teamId string resource and reused for every request.
        if (this.teamId == null) {
            this.teamId = FNApplication.getAppContext().getResources().getString(R.string.teamId);
        }

        return this.teamId;
    }



}
