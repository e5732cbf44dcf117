// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: the members
// the live viewer calls.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens an HttpURLConnection with these settings; false here stops every redirect, while ExoPlayer
 * still follows same-protocol ones.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        connection.setInstanceFollowRedirects(allowCrossProtocolRedirects);
        return connection;
    }
}
