// Local stand-in for com.google.firebase:firebase-dynamic-links (PendingDynamicLinkData). The real
// library is not served here and resolves links on Google's servers.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    /** The deep link the dynamic link carries. */
    public Uri getLink() {
        return link;
    }
}
