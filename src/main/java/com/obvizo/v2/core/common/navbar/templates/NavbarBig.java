/*
 * Navbar template that binds the views of layout navbar_big and fills them from a section's navbar
 * settings. inflateViews must run first, since initNavbarUI writes to the views it finds, mostly
 * fields of CommonNavbar. initNavbarUI chooses between a text title and a title image, then sets
 * the optional baseline and action button, the background drawable and the bottom border. Scroll,
 * state, centering and left-button hooks do nothing in this template, and effect 2 counts as
 * translucent.
 */
package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.ito2018.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class NavbarBig extends CommonNavbar {

    private static final String       TAG = NavbarBig.class.getSimpleName();
    private GBTextView mBaseline;
    private GBButton mActionButton;
    /**
     * Read from settings in initNavbarUI; a value of 2 makes isNavbarTranslucent return true.
     */
    public  int      mNavbarEffect = 0;
    /**
     * Returned by getContainer and recolored by setBackgroundOverlayColor.
     */
    private RelativeLayout container;

    public NavbarBig(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NavbarBig(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavbarBig(final Context context) {
        super(context);
    }

    /**
     * Every id must exist in navbar_big with the type of its field.
     */
    @Override
    protected void inflateViews() {
        mBackground = findViewById(R.id.template_navbar_banner);
        mTitle = findViewById(R.id.template_navbar_title);
        mTitleImage = findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = findViewById(R.id.template_navbar_buttons_right);
        container = findViewById(R.id.containerNavBar);
        mCircleBandArrow = findViewById(R.id.template_navbar_arrow);
        mBaseline = findViewById(R.id.template_navbar_baseline);
        mActionButton = findViewById(R.id.template_navbar_action_button);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.navbar_big;
    }

    @Override
    protected int getTemplate() {
        // Big navbar template
        return 2;
    }

    @Override
    protected void initNavbarUI(final String sectionId, final int subsectionPosition) {
        mSectionId = sectionId;

        backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
        gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(sectionId);
        mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(sectionId);

        mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(sectionId));
        mTitle.setIncludeFontPadding(false);

        GBSettingsGradient titleFontGradient = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(sectionId);
        // The gradient is applied only when enabled, so a disabled one keeps the font's own color.
        if (titleFontGradient.isEnabled()) {
            mTitle.setGBSettingsGradient(titleFontGradient);
        }

        String titleImage = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionId);
        // A subsection title is used only when the category template is neither CIRCLEBAND nor
        // DROPDOWN, subsections are enabled, there are more than one, and a position is given. For
        // example, with 3 subsections and position 1, the title of subsection 1 is shown.
        // Otherwise the navbar title is used. If neither the title nor an image applies,
        // visibility is left untouched.
        if (NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId)) {
            titleImageMode = false;
            mTitle.setVisibility(View.VISIBLE);
            mTitleImage.setVisibility(View.GONE);

            String title;
            SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
            if (categoryTemplate != SettingsConstants.CategoryTemplate.CIRCLEBAND && categoryTemplate != SettingsConstants.CategoryTemplate.DROPDOWN && Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)
                    && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1
                    && subsectionPosition != -1) {
                title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionPosition);
            }
            else {
                title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
            }
            // An invalid title leaves whatever text the view already had.
            if (Utils.isStringValid(title)) {
                mTitle.setText(title);
            }
        }
        else if (titleImage != null && !"".equals(titleImage)) {
            titleImageMode = true;
            mTitle.setVisibility(View.GONE);
            mTitleImage.setVisibility(View.VISIBLE);
            mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImage));
        }

        String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);
        // The baseline font is applied only when there is text to show; otherwise the view is
        // hidden.
        if (Utils.isStringValid(baseline)) {
            mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
            mBaseline.setText(baseline);
            mBaseline.setVisibility(VISIBLE);
        }
        else {
            mBaseline.setVisibility(GONE);
        }


        String actionButtonTitle = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);

        // The button appears only with a valid title. On click, the URL is read at that moment and
        // first offered as an internal link; if it is not handled, the custom browser opens, and
        // the context must be an Activity for that cast.
        if(Utils.isStringValid(actionButtonTitle)){

             mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));

             mActionButton.setText(actionButtonTitle);

             mActionButton.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     String url = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);
                     if (!GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createSectionContext(NavbarBig.this.getContext(), url, mSectionId))) { //Check internal link
                         IntentUtils.startCustomBrowser((Activity) NavbarBig.this.getContext(), url, mSectionId);
                     }
                 }
             });

            // The background color comes from settings, and the text color reuses the title font's
            // color.
            mActionButton.styleButton(   NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId),
                                         null,
                                         NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());

            mActionButton.setVisibility(VISIBLE);
        }
        else{
             mActionButton.setVisibility(GONE);
        }

        // Height comes from navbarHeight, which is held by the superclass, and width always fills
        // the parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));

        GBLog.i(TAG, "isImage");
        String backgroundImage = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId);

        GBLog.i(TAG, "backgroundImage " + backgroundImage);
        mBackground.setImageDrawable(DataManager.getDefaultDrawableRecized(backgroundImage, backgroundColor, 0, 40, 640, 88));


        //Bottom border
        initBottomBorder();


        // Both title views get the same listener so whichever one is visible reacts to taps.
        mTitle.setOnClickListener(onLogoClickListener);
        mTitleImage.setOnClickListener(onLogoClickListener);
    }

    /**
     * The cast requires bottom_border to sit in a RelativeLayout; its height and color come from
     * the section's border settings.
     */
    private void initBottomBorder() {
        mBottomBorder = findViewById(R.id.bottom_border);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomBorder.getLayoutParams();
        layoutParams.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
        mBottomBorder.setLayoutParams(layoutParams);

        mBottomBorder.setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId));
    }

    public View getContainer() {
        return container;
    }

    @Override
    public boolean isNavbarTranslucent() {
        // Effect 2 makes the navbar translucent
        return super.isNavbarTranslucent() || mNavbarEffect == 2;
    }

    @Override
    public void setBackgroundOverlayColor(int color) {
        container.setBackgroundColor(color);
    }

    /**
     * This template does not change on scroll or state updates, so these overrides are empty.
     */
    @Override
    public void notifyScrollChanged(int scrollTop, int oldTop, int maxScroll) {
    }

    @Override
    public void refreshNavbarState(int newStateType) {
    }

    @Override
    protected void centerTitle() {
    }

    @Override
    public void notifyLeftButtonShown() {
    }
}
