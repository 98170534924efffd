// Stand-in for Google Play services' GoogleApiClient (the service behind it is Google's): it logs the APIs it
// is built with and when it is asked to connect and disconnect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    private final List<Object> apis;

    private GoogleApiClient(List<Object> apis) {
        this.apis = apis;
    }

    public void connect() {
        Log.i("GoogleApiClient", "connect " + apis);
    }

    public void disconnect() {
        Log.i("GoogleApiClient", "disconnect " + apis);
    }

    @Override
    public String toString() {
        return "GoogleApiClient" + apis;
    }

    public static final class Builder {

        private final List<Object> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
