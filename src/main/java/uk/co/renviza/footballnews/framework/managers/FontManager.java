/*
 * Holds three typefaces in one shared instance. They are set from outside and read back wherever
 * text is styled, and each getter returns null until its setter has run.
 */
package uk.co.renviza.footballnews.framework.managers;

import android.graphics.Typeface;

public class FontManager {

    /**
     * Created when the class loads, so getInstance hands back this object and all setters and
     * getters share its fields.
     */
    private static FontManager fontManager = new FontManager();

    private Typeface fjallaOne;
    private Typeface openSans;
    private Typeface roboto;

    private FontManager() {

    }

    public static FontManager getInstance() {
        if (fontManager == null) {
            fontManager = new FontManager();
        }

        return fontManager;
    }

    public Typeface getFjallaOne() {
        return fjallaOne;
    }

    public FontManager setFjallaOne(Typeface fjallaOne) {
        this.fjallaOne = fjallaOne;

        return this;
    }

    public Typeface getOpenSans() {
        return openSans;
    }

    public FontManager setOpenSans(Typeface openSans) {
        this.openSans = openSans;

        return this;
    }

    public Typeface getRoboto() {
        return roboto;
    }

    public FontManager setRoboto(Typeface roboto) {
        this.roboto = roboto;

        return this;
    }

}
