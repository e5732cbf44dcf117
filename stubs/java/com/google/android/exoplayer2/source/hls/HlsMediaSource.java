// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: the members
// the live viewer calls. An HLS stream: its playlist is loaded through the data source factory's settings.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
