/*
 * Rewrites an image Uri; a non-null result wins and stops later interceptors.
 */
package com.obravex.imgcache.config;

import android.net.Uri;

public interface ImageShowInterceptor {
    Uri handlePathUri(Uri uri);
}
