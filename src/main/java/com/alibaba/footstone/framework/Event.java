package com.alibaba.footstone.framework;

/**
 * A message sent through {@link BundleContext#sendEvent}. The thread mode picks where receivers
 * get it: 2 main thread, 3 background thread, 4 async executor, anything else the posting thread.
 */
public interface Event {

    int getThreadMode();
}
