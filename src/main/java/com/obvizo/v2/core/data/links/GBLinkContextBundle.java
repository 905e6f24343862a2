package com.obvizo.v2.core.data.links;

import android.content.Context;

/** Where a link is opened from: the section's screen. */
public class GBLinkContextBundle {

    public final Context context;

    private GBLinkContextBundle(Context context) {
        this.context = context;
    }

    public static GBLinkContextBundle createSectionContext(Context context, String url, String sectionId) {
        return new GBLinkContextBundle(context);
    }
}
