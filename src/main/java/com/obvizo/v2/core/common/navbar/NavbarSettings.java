/*
 * Typed accessors for the "navbar" part of a section's settings. Each call finds the section again
 * through Settings and walks down with Settings.object, which puts an empty object in place of a
 * missing key. Absent values therefore give defaults: height 160, transparent colours, 0, empty
 * strings, showTitle true, disabled gradients and black fonts. Fonts and gradients are wrapped in
 * new model objects on every call.
 */
package com.obvizo.v2.core.common.navbar;

import android.graphics.Color;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/** The "navbar" object of a section's settings; sizes are pixels. */
public class NavbarSettings {

    /**
     * An unknown section id yields an empty section and so an empty navbar; no exception is
     * thrown.
     */
    private static JSONObject navbar(String sectionId) {
        return Settings.object(Settings.getSection(sectionId), "navbar");
    }

    private static JSONObject actionButton(String sectionId) {
        // The action button settings are nested inside "navbar", so a missing navbar also gives
        // empty button values.
        return Settings.object(navbar(sectionId), "actionButton");
    }

    public static int getGbsettingsSectionsNavbarHeight(String sectionId) {
        return navbar(sectionId).optInt("height", 160);
    }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        // Color.parseColor turns a present but malformed colour string into an
        // IllegalArgumentException; a missing key gives transparent.
        return Settings.color(navbar(sectionId), "backgroundColor", Color.TRANSPARENT);
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
        return new GBSettingsGradient(Settings.object(navbar(sectionId), "backgroundColorGradient"));
    }

    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        // Returns 0 when "effect" is absent.
        return navbar(sectionId).optInt("effect");
    }

    public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
        // The title shows unless the settings explicitly set false.
        return navbar(sectionId).optBoolean("showTitle", true);
    }

    public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
        return navbar(sectionId).optString("title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        return new GBSettingsFont(Settings.object(navbar(sectionId), "titleFont"));
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
        // The title gradient sits inside "titleFont", apart from the font's own colour.
        return new GBSettingsGradient(Settings.object(Settings.object(navbar(sectionId), "titleFont"), "colorGradient"));
    }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
        // Returns an empty string when the title image or its URL is absent.
        return Settings.object(navbar(sectionId), "titleImage").optString("imageUrl");
    }

    public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
        return navbar(sectionId).optString("baseline");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
        return new GBSettingsFont(Settings.object(navbar(sectionId), "baselineFont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
        return actionButton(sectionId).optString("title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
        return new GBSettingsFont(Settings.object(actionButton(sectionId), "titleFont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
        return actionButton(sectionId).optString("url");
    }

    public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
        return Settings.color(actionButton(sectionId), "backgroundColor", Color.TRANSPARENT);
    }

    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
        return Settings.object(navbar(sectionId), "effectBackgroundImage").optString("imageUrl");
    }

    public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
        // Returns 0 when "borderHeight" is absent, as does a missing navbar.
        return navbar(sectionId).optInt("borderHeight");
    }

    public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
        return Settings.color(navbar(sectionId), "borderColor", Color.TRANSPARENT);
    }
}
