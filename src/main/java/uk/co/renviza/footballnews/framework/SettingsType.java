/*
 * Names each setting; NULL marks a switch label that matched none.
 */
package uk.co.renviza.footballnews.framework;

public enum SettingsType {
    FAN_BLOGS,
    LOCAL_PRESS,
    NATIONAL_PRESS,
    VIDEOS,
    LATEST_NEWS,
    CONFIRMED_LINEUPS,
    SCORES,
    AUTO_UPDATE_FEEDS,
    PREMIUM_UPGRADE,
    NULL
}
