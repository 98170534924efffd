// Stand-in for Google Play services' app indexing Action (play-services-appindexing is not served here):
// it holds what MainActivity describes to the index and nothing more.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    final String type;
    final String title;
    final Uri webUrl;
    final Uri appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }

    @Override
    public String toString() {
        return type + " \"" + title + "\" " + webUrl + " " + appUri;
    }
}
