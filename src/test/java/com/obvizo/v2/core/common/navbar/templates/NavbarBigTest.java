/*
 * Launches SplashscreenActivity under Robolectric, either plain for the home or with an ito2018
 * deep link for a section, and checks the NavbarBig it places first in the content view. Each
 * launch replaces mActivity, and started() takes the next activity that this activity started. So
 * a click is followed by started(), and often by launching that intent again to see where it
 * leads.
 */
package com.obvizo.v2.core.common.navbar.templates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.ito2018.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {

    /**
     * Set by each launch; started() reads the activity queue of the latest one.
     */
    private Activity mActivity;

    /** The navbar that the app shows for the intent. */
    private NavbarBig launch(Intent intent) {
        mActivity = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        // Assumes the navbar is the first child of the content view; anything else fails the cast.
        return (NavbarBig) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The navbar of a section opened by its deep link, or of the home with null. */
    private NavbarBig open(String sectionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class);
        // Null gives an intent with no data, which the app shows as the home; the item is always
        // 0.
        return launch(sectionId == null ? intent : intent.setData(Uri.parse("ito2018://#!section=" + sectionId + "&item=0")));
    }

    private static TextView text(NavbarBig navbar, int id) {
        return navbar.findViewById(id);
    }

    private static String title(NavbarBig navbar) {
        return text(navbar, R.id.template_navbar_title).getText().toString();
    }

    private Intent started() {
        // Robolectric removes the intent it returns, so each call sees the next one.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void titleWithFontAndGradient() {
        TextView title = text(open(null), R.id.template_navbar_title);
        assertEquals("Headlines", title.getText().toString());
        // The home title is 26 px and white, with a shader for its gradient. Section 3 hides the
        // text and shows a 160 px wide image instead.
        assertEquals(26f, title.getTextSize(), 0);
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertNotNull(title.getPaint().getShader());
        NavbarBig navbar = open("3");
        ImageView image = navbar.findViewById(R.id.template_navbar_title_image);
        assertEquals(View.GONE, text(navbar, R.id.template_navbar_title).getVisibility());
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void subsectionTitleOnlyForOtherTemplatesWithSubsectionsAndPosition() {
        assertEquals("Concerts", title(open("4")));
        assertEquals("Podcasts", title(open("2")));
        NavbarBig navbar = open("1");
        // Calling initNavbar again on section 1 with position 1 shows Sports, while -1 shows News.
        navbar.initNavbar("1", 1);
        assertEquals("Sports", title(navbar));
        navbar.initNavbar("1", -1);
        assertEquals("News", title(navbar));
    }

    @Test
    public void baselineOnlyWhenSet() {
        TextView baseline = text(open("1"), R.id.template_navbar_baseline);
        assertEquals(View.VISIBLE, baseline.getVisibility());
        // Section 1 shows its baseline text in 0xFFFFE082; section 2 has none and hides the view.
        assertEquals("Every day, every hour", baseline.getText().toString());
        assertEquals(0xFFFFE082, baseline.getCurrentTextColor());
        assertEquals(View.GONE, text(open("2"), R.id.template_navbar_baseline).getVisibility());
    }

    @Test
    public void actionButtonOpensInternalLinkInAppAndOtherUrlInBrowser() {
        TextView button = text(open("1"), R.id.template_navbar_action_button);
        assertEquals("Website", button.getText().toString());
        assertEquals(0xFFFF5722, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
        // Section 1's button starts a VIEW intent. Section 2's button starts an intent that, once
        // launched, gives a navbar showing its title image.
        button.performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertEquals(View.GONE, text(open("3"), R.id.template_navbar_action_button).getVisibility());
        text(open("2"), R.id.template_navbar_action_button).performClick();
        assertEquals(View.VISIBLE, launch(started()).findViewById(R.id.template_navbar_title_image).getVisibility());
    }

    @Test
    public void backgroundImageColourGradientBorderAndHeight() {
        NavbarBig navbar = open("1");
        ImageView banner = navbar.findViewById(R.id.template_navbar_banner);
        // Section 1 has a 640 px banner bitmap, a 6 px 0xFFFFC107 bottom border and a 200 px
        // navbar. Section 3 uses a plain colour, and section 2 a two-colour gradient background.
        assertEquals(640, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        View border = navbar.findViewById(R.id.bottom_border);
        assertEquals(6, border.getLayoutParams().height);
        assertEquals(0xFFFFC107, ((ColorDrawable) border.getBackground()).getColor());
        assertEquals(200, navbar.getLayoutParams().height);
        banner = open("3").findViewById(R.id.template_navbar_banner);
        assertEquals(0xFFB71C1C, ((ColorDrawable) banner.getDrawable()).getColor());
        banner = open("2").findViewById(R.id.template_navbar_banner);
        assertArrayEquals(new int[]{0xFF00897B, 0xFF004D40}, ((GradientDrawable) banner.getBackground()).getColors());
    }

    @Test
    public void translucentByColourOrEffectAndOverlayOnContainer() {
        // Sections 2 and 3 are translucent and section 1 is not; the overlay colour lands on the
        // container's background.
        assertTrue(open("2").isNavbarTranslucent());
        assertTrue(open("3").isNavbarTranslucent());
        NavbarBig navbar = open("1");
        assertFalse(navbar.isNavbarTranslucent());
        navbar.setBackgroundOverlayColor(0x80000000);
        assertEquals(0x80000000, ((ColorDrawable) navbar.getContainer().getBackground()).getColor());
    }

    @Test
    public void logoClickGoesHome() {
        text(open("2"), R.id.template_navbar_title).performClick();
        // A title click in section 2 leads back to Headlines, and section 3's title image starts
        // an intent with no data.
        assertEquals("Headlines", title(launch(started())));
        open("3").findViewById(R.id.template_navbar_title_image).performClick();
        assertNull(started().getData());
    }

    @Test
    public void unknownSectionGivesDefaults() {
        // The string "null" is a section id with no settings, not a null reference, so the navbar
        // falls back to an empty title and a hidden baseline and button.
        NavbarBig navbar = open("null");
        assertEquals("", title(navbar));
        assertEquals(View.GONE, text(navbar, R.id.template_navbar_baseline).getVisibility());
        assertEquals(View.GONE, text(navbar, R.id.template_navbar_action_button).getVisibility());
        assertNull(Settings.getGbsettingsSectionsType("null"));
    }
}
