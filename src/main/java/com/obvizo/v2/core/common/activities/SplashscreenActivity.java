/*
 * Initialises DataManager and then shows a NavbarBig for a section as the only content view. The
 * section comes from the deep link in the activity's intent, or is the first section in the
 * settings when the link names none.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.data.Settings;

/** The launcher. It shows the section of its deep link, or the first section, at its first subsection. */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.init(this);
        showSection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent keeps returning the first launch intent, so a new link
        // would show the old section again.
        setIntent(intent);
        showSection();
    }

    private void showSection() {
        String sectionId = GBLinksManager.instance().getSectionId(getIntent().getData());
        NavbarBig navbar = new NavbarBig(this);
        navbar.initNavbar(sectionId != null ? sectionId : Settings.getFirstSectionId(), 0);
        ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
        addContentView(navbar, navbar.getLayoutParams());
    }
}
