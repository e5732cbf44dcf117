// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: the members
// the live viewer calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, DataSource.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public HttpURLConnection open(URL url) throws IOException {
        return baseFactory.open(url);
    }
}
