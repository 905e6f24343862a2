/*
 * A TextView styled from a GBSettingsFont that can also paint its glyphs with a vertical
 * GBSettingsGradient.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBTextView extends TextView {

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        font.applyTo(this);
    }

    /** Paints the glyphs with the gradient, from the top of the text to its size below. */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        // getTextSize is read now, in pixels, so apply the font first. The shader stays as tall as
        // the old size if the size changes later, and colours clamp beyond it.
        getPaint().setShader(new LinearGradient(0, 0, 0, getTextSize(), gradient.getColors(), null, Shader.TileMode.CLAMP));
        invalidate();
    }
}
