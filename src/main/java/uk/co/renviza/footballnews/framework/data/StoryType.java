/*
 * Categories a story can have; Story maps unrecognised types to UNKNOWN.
 */
package uk.co.renviza.footballnews.framework.data;

public enum StoryType {
    BLOG,
    LOCAL,
    NATIONAL,
    VIDEO,
    UNKNOWN
}
