/*
 * Holds the ordered interceptor list that toSourceUri consults. Builder always passes a fresh
 * empty list, and getInterceptors returns that same list object.
 */
package com.obravex.imgcache.config;

import java.util.ArrayList;
import java.util.List;

public class ImageConfig {
    List<ImageShowInterceptor> interceptors;

    ImageConfig(List<ImageShowInterceptor> pathRedirectors) {
        interceptors = pathRedirectors;
    }

    public List<ImageShowInterceptor> getInterceptors() {
        return interceptors;
    }

    public static class Builder {
        private ArrayList<ImageShowInterceptor> interceptors = new ArrayList<>();

        public ImageConfig build() {
            return new ImageConfig(interceptors);
        }
    }

}
