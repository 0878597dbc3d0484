/*
 * Holds the user's source, notification, auto-update and premium flags in a process-wide
 * singleton. save persists it as JSON under "settings" in default preferences. Setters change only
 * memory, so callers chain save after them, as setSwitchUp's handler does. setByType and getByType
 * dispatch on SettingsType, and getTypeFromName maps a switch label to a type; setSwitchUp joins
 * the three for a settings Switch. The notification setters add or remove a NotificationManager
 * channel, while setPremium and setAutoFeedUpdates notify registered listeners.
 */
package uk.co.renviza.footballnews.framework;

import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.renviza.footballnews.framework.managers.AnalyticManager;
import uk.co.renviza.footballnews.framework.managers.NotificationManager;

public class Settings {
    private static Settings _settings = null;
    /**
     * Listeners told about premium and auto-update changes; duplicates are allowed, so a listener
     * added twice is called twice.
     */
    private ArrayList<SettingChangeListener> listeners = new ArrayList<>();
    /**
     * Every flag starts true except premium, which defaults to false; these defaults are what the
     * first run saves.
     */
    private boolean fanBlogSource = true, localPressSource = true, nationalPressSource = true,
            videosSource = true, latestNewsNotifications = true, confirmedLineupNotifications = true,
            scoresNotifications = true, autoFeedUpdates = true, premium;

    /**
     * Doubles as singleton registration: the first construction becomes the shared instance, and
     * any later one throws, so new Settings() works only while getInstance() is null.
     */
    public Settings() throws Exception{
        if (_settings != null) {
            throw new Exception("Settings is already defined. Use Settings.getInstance(); instead");
        } else {
            _settings = this;
        }
    }

    public void registerChangeListener(SettingChangeListener listener) {
        listeners.add(listener);
    }

    public void unregisterChangeListener(SettingChangeListener listener) {
        // ArrayList.remove drops only the first match, so a listener registered twice stays
        // registered once.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public Settings save() {
        Gson gson = new GsonBuilder().create();
        // Serialises this whole object with Gson and writes it asynchronously with apply.
        // FNApplication.onCreate must have run first, or the app context is null.
        PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit().putString("settings", gson.toJson(this)).apply();

        return this;
    }

    public static Settings getInstance() { return _settings; }

    /**
     * Replaces the shared instance without the constructor's check, as FNActivity does when
     * restoring from JSON; listeners on the old instance do not carry over.
     */
    public static Settings setInstance(Settings settings) {
        _settings = settings;
        return settings;
    }

    /**
     * Routes to the matching setter, then records a toggle. For example, setByType(VIDEOS, true)
     * logs "Toggle Setting - VIDEOS - On " with a trailing space. PREMIUM_UPGRADE and NULL change
     * nothing but are still logged; nothing is saved here.
     */
    public Settings setByType(SettingsType type, boolean val) {
        switch (type) {
            case FAN_BLOGS:
                setFanBlogSourceEnabled(val);
                break;
            case LOCAL_PRESS:
                setLocalPressSourceEnabled(val);
                break;
            case NATIONAL_PRESS:
                setNationalPressSourceEnabled(val);
                break;
            case VIDEOS:
                setVideosSourceEnabled(val);
                break;
            case LATEST_NEWS:
                setLatestNewsNotifications(val);
                break;
            case CONFIRMED_LINEUPS:
                setConfirmedLineupNotifications(val);
                break;
            case SCORES:
                setScoresNotificationsEnabled(val);
                break;
            case AUTO_UPDATE_FEEDS:
                setAutoFeedUpdates(val);
                break;
        }

        AnalyticManager.getInstance().recordClick("Toggle Setting - " + type + " - " + (val ? "On " : "Off"));

        return this;
    }

    /**
     * PREMIUM_UPGRADE and NULL fall to the default and read false, even when premium is on.
     */
    public boolean getByType(SettingsType type) {
        boolean val;

        switch (type) {
            case FAN_BLOGS:
                val = hasFanBlogSourceEnabled();
                break;
            case LOCAL_PRESS:
                val = hasLocalPressSourceEnabled();
                break;
            case NATIONAL_PRESS:
                val = hasNationalPressSourceEnabled();
                break;
            case VIDEOS:
                val = hasVideosSourceEnabled();
                break;
            case LATEST_NEWS:
                val = hasLatestNewsNotificationsEnabled();
                break;
            case CONFIRMED_LINEUPS:
                val = hasConfirmedLineupNotificationsEnabled();
                break;
            case SCORES:
                val = hasScoresNotificationsEnabled();
                break;
            case AUTO_UPDATE_FEEDS:
                val = hasAutoFeedUpdatesEnabled();
                break;
            default:
                val = false;
                break;
        }

        return val;
    }

    /**
     * Binds a Switch to the setting named by its text; null and non-Switch views are ignored. The
     * listener is attached before setChecked, and setChecked fires it only when the state changes.
     * So when the stored value is true, binding re-saves and logs a toggle; when it is false,
     * nothing fires.
     */
    public void setSwitchUp(View view) {
        if (view != null && view instanceof Switch) {
            Switch item = (Switch) view;
            // An unmatched label gives NULL. Such a switch shows unchecked, and toggling it
            // changes no flag but still logs and saves.
            final SettingsType settingsType = getInstance().getTypeFromName(item.getText().toString());

            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Looks up getInstance() when the switch is toggled, so it writes to whichever
                    // instance is current at that moment.
                    getInstance().setByType(settingsType, isChecked).save();
                }
            });

            item.setChecked(getInstance().getByType(settingsType));
        }
    }

    /**
     * Matches case-insensitively on the exact label, so "Fan Blogs" or "FAN BLOGS" gives
     * FAN_BLOGS, while extra spaces or other wording give NULL; toLowerCase uses the default
     * locale.
     */
    public SettingsType getTypeFromName(String settingName) {
        SettingsType type;

        switch (settingName.toLowerCase()) {
            case "fan blogs":
                type = SettingsType.FAN_BLOGS;
                break;
            case "local press":
                type = SettingsType.LOCAL_PRESS;
                break;
            case "national press":
                type = SettingsType.NATIONAL_PRESS;
                break;
            case "videos":
                type = SettingsType.VIDEOS;
                break;
            case "latest news":
                type = SettingsType.LATEST_NEWS;
                break;
            case "confirmed lineups":
                type = SettingsType.CONFIRMED_LINEUPS;
                break;
            case "scores":
                type = SettingsType.SCORES;
                break;
            case "auto update feeds":
                type = SettingsType.AUTO_UPDATE_FEEDS;
                break;
            default:
                type = SettingsType.NULL;
                break;
        }

        return type;
    }

    /**
     * The source setters only change the field; there is no channel update, no listener call and
     * no save.
     */
    public boolean hasFanBlogSourceEnabled() { return fanBlogSource; }
    public Settings setFanBlogSourceEnabled(boolean fanBlogSource) {
        this.fanBlogSource = fanBlogSource;

        return this;
    }

    public boolean hasLocalPressSourceEnabled() { return localPressSource; }
    public Settings setLocalPressSourceEnabled(boolean localPressSource) {
        this.localPressSource = localPressSource;

        return this;
    }

    public boolean hasNationalPressSourceEnabled() { return nationalPressSource; }
    public Settings setNationalPressSourceEnabled(boolean nationalPressSource) {
        this.nationalPressSource = nationalPressSource;

        return this;
    }

    public boolean hasVideosSourceEnabled() { return videosSource; }
    public Settings setVideosSourceEnabled(boolean videosSource) {
        this.videosSource = videosSource;

        return this;
    }

    public boolean hasLatestNewsNotificationsEnabled() { return latestNewsNotifications; }
    public Settings setLatestNewsNotifications(boolean latestNewsNotifications) {
        this.latestNewsNotifications = latestNewsNotifications;

        // Adds or removes the channel on every call, even if the flag is unchanged; setting true
        // when already true calls addChannel again.
        if (latestNewsNotifications) {
            NotificationManager.getInstance().addChannel(SettingsType.LATEST_NEWS);
        } else {
            NotificationManager.getInstance().removeChannel(SettingsType.LATEST_NEWS);
        }

        return this;
    }

    public boolean hasConfirmedLineupNotificationsEnabled() { return confirmedLineupNotifications; }
    public Settings setConfirmedLineupNotifications(boolean confirmedLineupNotifications) {
        this.confirmedLineupNotifications = confirmedLineupNotifications;

        if (confirmedLineupNotifications) {
            NotificationManager.getInstance().addChannel(SettingsType.CONFIRMED_LINEUPS);
        } else {
            NotificationManager.getInstance().removeChannel(SettingsType.CONFIRMED_LINEUPS);
        }

        return this;
    }

    public Boolean hasScoresNotificationsEnabled() { return scoresNotifications; }
    public Settings setScoresNotificationsEnabled(boolean scoresNotifications) {
        this.scoresNotifications = scoresNotifications;

        if (scoresNotifications) {
            NotificationManager.getInstance().addChannel(SettingsType.SCORES);
        } else {
            NotificationManager.getInstance().removeChannel(SettingsType.SCORES);
        }

        return this;
    }

    public boolean isPremium() { return premium; }
    public Settings setPremium(boolean premium) {
        // The old value is captured before the assignment so listeners get both. They are told
        // even when nothing changes: setPremium(false) on a free user reports false, false.
        boolean hasPremium = isPremium();
        this.premium = premium;

        notifyListener(SettingsType.PREMIUM_UPGRADE, premium, hasPremium);

        return this;
    }

    public boolean hasAutoFeedUpdatesEnabled() { return autoFeedUpdates; }
    public Settings setAutoFeedUpdates(boolean autoFeedUpdates) {
        // Same pattern as setPremium; setByType(AUTO_UPDATE_FEEDS, ...) reaches listeners through
        // this setter.
        boolean hasAutoFeedUpdates = hasAutoFeedUpdatesEnabled();
        this.autoFeedUpdates = autoFeedUpdates;

        notifyListener(SettingsType.AUTO_UPDATE_FEEDS, autoFeedUpdates, hasAutoFeedUpdates);
        return this;
    }

    /**
     * Calls listeners in registration order on the caller's thread, skipping null entries.
     */
    private void notifyListener(SettingsType settingsType, Object newValue, Object oldValue) {
        for (SettingChangeListener listener : listeners) {
            if (listener != null) {
                listener.onSettingChange(settingsType, newValue, oldValue);
            }
        }
    }
}
