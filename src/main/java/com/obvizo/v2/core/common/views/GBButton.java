/*
 * A Button styled from settings: the text comes from a GBSettingsFont, the background from a
 * gradient or a flat colour.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBButton extends Button {

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        font.applyTo(this);
    }

    /** An enabled gradient takes the place of the background colour. */
    public void styleButton(int backgroundColor, GBSettingsGradient backgroundGradient, int textColor) {
        // A null or disabled gradient falls back to a ColorDrawable. The text colour is set last,
        // so it overrides any colour the font applied earlier.
        setBackground(backgroundGradient != null && backgroundGradient.isEnabled()
                ? backgroundGradient.toDrawable() : new ColorDrawable(backgroundColor));
        setTextColor(textColor);
    }
}
