/*
 * Callback giving a changed setting's type, new value and old value.
 */
package uk.co.renviza.footballnews.framework;

public interface SettingChangeListener {
    void onSettingChange(SettingsType settingsType, Object newValue, Object oldValue);
}
