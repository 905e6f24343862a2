package com.obvizo.v2.core.data.links;

import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

public class GBLinksManager {

    private static final GBLinksManager sInstance = new GBLinksManager();

    public static GBLinksManager instance() {
        return sInstance;
    }

    /** Opens an internal link in the app and returns true; returns false for any other URL. */
    public boolean processInternalLink(String url, GBLinkContextBundle bundle) {
        if (url == null || !url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            return false;
        }
        bundle.context.startActivity(new Intent(bundle.context, SplashscreenActivity.class).setData(Uri.parse(url)));
        return true;
    }

    /** The section of an internal link, or null. */
    public String getSectionId(Uri link) {
        if (link == null || link.getFragment() == null) {
            return null;
        }
        return Uri.parse("?" + link.getFragment().replaceFirst("^!", "")).getQueryParameter("section");
    }
}
