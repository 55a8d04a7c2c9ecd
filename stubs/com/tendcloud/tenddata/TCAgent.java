/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which the package registry
 * here does not serve. Written from the app's call sites only.
 *
 * This is a plain stand-in that does nothing: the real SDK reports page views to a remote
 * analytics service, which is not available here. The calls are accepted and ignored.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {

    private TCAgent() {
    }

    /** Marks the start of a page view. Does nothing in this stand-in. */
    public static void onPageStart(Context context, String pageName) {
    }

    /** Marks the end of a page view. Does nothing in this stand-in. */
    public static void onPageEnd(Context context, String pageName) {
    }
}
