/*
 * Static accessors over the "sections" array of settings.json, cached after the first read. Each
 * lookup scans the array by "id". object and subsectionTitles substitute empty containers for
 * absent keys, so getters fall back to defaults instead of failing. DataManager.init must have run
 * before the first call, because the file is read through it.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.v2.core.data.content.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The app settings, read once from assets/settings.json. A section id that the file lacks gives
 * an empty section, so every getter returns its default.
 */
public class Settings {

    private static JSONArray sSections;

    private static JSONArray sections() {
        if (sSections == null) {
            try {
                // A missing "sections" key is also a JSONException and ends up as the same
                // IllegalStateException.
                sSections = new JSONObject(DataManager.instance().readAsset("settings.json")).getJSONArray("sections");
            } catch (JSONException e) {
                throw new IllegalStateException("settings.json is not valid", e);
            }
        }
        return sSections;
    }

    public static JSONObject getSection(String sectionId) {
        JSONArray sections = sections();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            // The first entry with a matching id wins. A null sectionId matches nothing, since
            // equals(null) is false.
            if (section.optString("id").equals(sectionId)) {
                return section;
            }
        }
        return new JSONObject();
    }

    public static JSONObject object(JSONObject parent, String key) {
        JSONObject child = parent.optJSONObject(key);
        return child != null ? child : new JSONObject();
    }

    /** A "#RRGGBB" or "#AARRGGBB" colour, or the default when the key is missing. */
    public static int color(JSONObject parent, String key, int defaultColor) {
        // "#80FF0000" gives alpha 128, a half-transparent red; "#FF0000" is fully opaque.
        return parent.has(key) ? Color.parseColor(parent.optString(key)) : defaultColor;
    }

    public static String getFirstSectionId() {
        return sections().optJSONObject(0).optString("id");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        // "live" becomes LIVE; a missing type gives null, and an unknown name throws
        // IllegalArgumentException from Enum.valueOf.
        return option(SettingsConstants.ModuleType.class, getSection(sectionId).optString("type"));
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
        return option(SettingsConstants.CategoryTemplate.class, object(getSection(sectionId), "categories").optString("template"));
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return object(getSection(sectionId), "subsections").optBoolean("enabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        // The count is 0 when "subsections" or its "titles" is missing.
        return subsectionTitles(sectionId).length();
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int position) {
        // Returns null for a position past the end, such as position 2 when there are two titles.
        return subsectionTitles(sectionId).optString(position, null);
    }

    private static JSONArray subsectionTitles(String sectionId) {
        JSONArray titles = object(getSection(sectionId), "subsections").optJSONArray("titles");
        return titles != null ? titles : new JSONArray();
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return getSection(sectionId).optBoolean("disableNotificationPlayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return getSection(sectionId).optBoolean("liveNoBufferWhenStopped");
    }

    public static JSONObject getGbsettingsSectionsPlaylist(String sectionId) {
        return object(getSection(sectionId), "playlist");
    }

    private static <E extends Enum<E>> E option(Class<E> type, String value) {
        // Locale.ROOT keeps upper-casing independent of the device locale, so "live" always
        // becomes "LIVE".
        return value.isEmpty() ? null : Enum.valueOf(type, value.toUpperCase(Locale.ROOT));
    }
}
