package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/** Base of the navbar templates: a template's layout is inflated into it. */
public abstract class CommonNavbar extends FrameLayout {

    protected ImageView mBackground;
    protected GBTextView mTitle;
    protected ImageView mTitleImage;
    protected LinearLayout mButtonsLeftContainer;
    protected LinearLayout mButtonsRightContainer;
    protected ImageView mCircleBandArrow;
    protected View mBottomBorder;
    protected String mSectionId;
    protected int backgroundColor;
    protected GBSettingsGradient gradientBackground;
    protected boolean titleImageMode;
    protected int navbarHeight;

    /** The logo goes back to the app's home: the launcher activity at the first section. */
    protected final OnClickListener onLogoClickListener = v -> getContext().startActivity(
            new Intent(getContext(), SplashscreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

    public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public CommonNavbar(Context context) {
        super(context);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), getLayoutID(), this);
        inflateViews();
    }

    /** Shows the navbar of a section; subsectionPosition -1 means no subsection. */
    public void initNavbar(String sectionId, int subsectionPosition) {
        navbarHeight = NavbarSettings.getGbsettingsSectionsNavbarHeight(sectionId);
        initNavbarUI(sectionId, subsectionPosition);
        // The gradient shows behind the banner image where it is transparent.
        if (gradientBackground.isEnabled()) {
            mBackground.setBackground(gradientBackground.toDrawable());
        }
    }

    /** The content scrolls under a navbar whose background colour is not opaque. */
    public boolean isNavbarTranslucent() {
        return Color.alpha(backgroundColor) < 255;
    }

    public abstract void setBackgroundOverlayColor(int color);

    protected abstract void inflateViews();

    protected abstract int getLayoutID();

    protected abstract int getTemplate();

    protected abstract void initNavbarUI(String sectionId, int subsectionPosition);

    public abstract void notifyScrollChanged(int scrollTop, int oldTop, int maxScroll);

    public abstract void refreshNavbarState(int newStateType);

    protected abstract void centerTitle();

    public abstract void notifyLeftButtonShown();
}
