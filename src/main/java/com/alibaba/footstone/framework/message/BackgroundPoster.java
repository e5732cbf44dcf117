/*
 * Delivers events to receivers off the posting thread, through one queue drained by a single task
 * on the shared executor. post enqueues a PendingPost and starts the task only when none is
 * running. run hands entries in queue order to EventManager.callbackReceiver, and it ends after a
 * second with no new entries.
 */
package com.alibaba.footstone.framework.message;

import android.annotation.SuppressLint;
import android.util.Log;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.Event;
import com.alibaba.footstone.framework.EventReceiver;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 异步消息分发器
 */
public class BackgroundPoster implements Runnable {

    private final EventManager msgMgr;

    private final LinkedBlockingQueue<PendingPost> queue;

    private volatile boolean isRunning;

    BackgroundPoster(EventManager msgMgr) {
        this.msgMgr = msgMgr;
        queue = new LinkedBlockingQueue<>();
    }

    void post(EventReceiver receiver, Event e) {
        PendingPost pendingPost = PendingPost.obtain(receiver, e);
        // The offer happens before the locked check, so a draining task that is about to exit sees
        // this entry in its locked re-poll.
        queue.offer(pendingPost);
        synchronized (this) {
            if (!isRunning) {
                isRunning = true;
                BundlePlatform.getExecutorService().execute(this);
            }
        }
    }

    @SuppressLint("LogUse")
    @Override
    public void run() {
        try {
            while (true) {
                // Waiting up to 1000 ms keeps the task alive across short gaps between posts
                // instead of resubmitting it for each one.
                PendingPost pendingPost = queue.poll(1000, TimeUnit.MILLISECONDS);
                if (pendingPost == null) {
                    synchronized (this) {
                        pendingPost = queue.poll();
                        if (pendingPost == null) {
                            // 等待超时仍无消息，退出线程
                            isRunning = false;
                            break;
                        }
                    }
                }
                msgMgr.callbackReceiver(pendingPost);

            }
        } catch (InterruptedException e) {
            Log.w("Message", Thread.currentThread().getName() + " was interrupted", e);
        } finally {
            isRunning = false;
        }
    }
}
