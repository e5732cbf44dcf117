/*
 * Delivers each event on its own task submitted to the shared executor from BundlePlatform, so
 * there is no ordering between posts; EventManager.callbackReceiver performs the actual delivery.
 */
package com.alibaba.footstone.framework.message;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.Event;
import com.alibaba.footstone.framework.EventReceiver;

/**
 * 异步线程清息投递器
 */
public class AsyncPoster {


    private final EventManager msgMgr;

    AsyncPoster(EventManager eventMgr) {
        this.msgMgr = eventMgr;
    }

    void post(EventReceiver receiver, Event e) {
        final PendingPost pendingPost = PendingPost.obtain(receiver, e);
        BundlePlatform.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                msgMgr.callbackReceiver(pendingPost);
            }
        });
    }

}
