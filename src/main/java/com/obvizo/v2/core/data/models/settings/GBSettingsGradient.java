/*
 * An immutable two-colour gradient read from settings. Buttons and navbars use it as a drawable;
 * text views use it as a colour pair for shaders.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.drawable.GradientDrawable;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/** A vertical two-colour gradient: {"enabled", "start", "end"}. */
public class GBSettingsGradient {

    private final boolean mEnabled;
    private final int mStartColor;
    private final int mEndColor;

    public GBSettingsGradient(JSONObject json) {
        mEnabled = json.optBoolean("enabled");
        // Missing colours default to 0, which is fully transparent.
        mStartColor = Settings.color(json, "start", 0);
        mEndColor = Settings.color(json, "end", 0);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int[] getColors() {
        return new int[]{mStartColor, mEndColor};
    }

    public GradientDrawable toDrawable() {
        // A new drawable each call, so views never share one mutable GradientDrawable.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getColors());
    }
}
