// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: the members
// the live viewer calls. A source of bytes: here an HTTP connection opened with the factory's settings.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface DataSource {
    interface Factory {
        HttpURLConnection open(URL url) throws IOException;
    }
}
