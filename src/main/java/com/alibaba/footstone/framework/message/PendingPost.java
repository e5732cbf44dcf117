/*
 * Pools receiver-and-event wrappers so queued deliveries do not allocate a new object each time.
 * obtain reuses the most recently released wrapper, and release clears it and returns it to a list
 * capped at 2000.
 */
package com.alibaba.footstone.framework.message;

import com.alibaba.footstone.framework.Event;
import com.alibaba.footstone.framework.EventReceiver;

import java.util.ArrayList;
import java.util.List;

public class PendingPost {

    private static final List<PendingPost> pools = new ArrayList<PendingPost>(0);

    EventReceiver receiver;

    Event mEvent;

    private PendingPost(EventReceiver receiver, Event e) {
        this.receiver = receiver;
        this.mEvent = e;
    }

    static PendingPost obtain(EventReceiver receiver, Event e) {
        synchronized (pools) {
            int size = pools.size();
            if (size > 0) {
                PendingPost pendingPost = pools.remove(size - 1);
                pendingPost.mEvent = e;
                pendingPost.receiver = receiver;
                return pendingPost;
            }
        }
        return new PendingPost(receiver, e);
    }

    static void release(PendingPost pp) {
        // References are cleared so a pooled wrapper does not keep a delivered event or receiver
        // reachable.
        pp.mEvent = null;
        pp.receiver = null;
        synchronized (pools) {
            if (pools.size() < 2000) {// 保留最大池数量2000
                pools.add(pp);
            }
        }
    }
}
