/*
 * An immutable text style read from a settings object and applied to any TextView.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/** A text style: {"name" (a font family), "size" (sp), "color"}. */
public class GBSettingsFont {

    private final String mName;
    private final int mSize;
    private final int mColor;

    public GBSettingsFont(JSONObject json) {
        mName = json.optString("name");
        // Size is 0 when missing, which applyTo treats as unset.
        mSize = json.optInt("size");
        mColor = Settings.color(json, "color", Color.BLACK);
    }

    public int getColor() {
        return mColor;
    }

    /** Unset name and size leave the view's own. */
    public void applyTo(TextView view) {
        // A blank name keeps the view's typeface; a set name is created in normal style.
        if (Utils.isStringValid(mName)) {
            view.setTypeface(Typeface.create(mName, Typeface.NORMAL));
        }
        // A size of 14 becomes 14sp; 0 or a negative size keeps the view's size.
        if (mSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSize);
        }
        // The colour is always applied, and it is black when the settings omit it.
        view.setTextColor(mColor);
    }
}
