// Stand-in for Google Play services' AppIndex (play-services-appindexing is not served here, and the index is
// Google's service): it logs the actions that it is asked to start and end.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final String API = "AppIndex.API";

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {

        public void start(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "start " + action + " through " + client);
        }

        public void end(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "end " + action + " through " + client);
        }
    }
}
