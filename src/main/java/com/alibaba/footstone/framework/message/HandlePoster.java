/*
 * Runs queued event deliveries on the Looper given to it (the main looper in EventManager), using
 * an empty message as a wake-up. post queues a PendingPost and sends a message only when no batch
 * is in progress. handleMessage drains the queue through EventManager.callbackReceiver until it is
 * empty or the time budget is used, then reposts itself so other looper work can run.
 */
package com.alibaba.footstone.framework.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.alibaba.footstone.framework.BundleFrameworkException;
import com.alibaba.footstone.framework.Event;
import com.alibaba.footstone.framework.EventReceiver;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息送达主线程的Handler工具类
 */
class HandlePoster extends Handler {

    private final EventManager msgMgr;

    /**
     * Time budget in milliseconds for one handleMessage call; a delivery already started finishes
     * before the check, so a batch can run past it.
     */
    private final int maxMillisForProcessing;

    private final Queue<PendingPost> queue;

    private volatile boolean isPocessing = false;

    HandlePoster(EventManager msgMgr, Looper looper, int maxMillisForProcessing) {
        super(looper);
        this.msgMgr = msgMgr;
        this.maxMillisForProcessing = maxMillisForProcessing;
        this.queue = new ConcurrentLinkedQueue<>();
    }

    void post(EventReceiver receiver, Event e) {
        PendingPost pendingPost = PendingPost.obtain(receiver, e);
        queue.offer(pendingPost);

        synchronized (this) {
            if (!isPocessing) {
                isPocessing = true;
                if (!sendEmptyMessage(0)) {
                    throw new BundleFrameworkException("Could not send handler message");
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            long startTime = SystemClock.elapsedRealtime();
            while (true) {
                PendingPost pendingPost = queue.poll();
                if (pendingPost == null) {
                    // The second poll, under the same lock as post's flag check, covers an entry
                    // that post added after the first poll while the flag was still set; without
                    // it that entry would wait for the next post.
                    synchronized (this) {
                        pendingPost = queue.poll();
                        if (pendingPost == null) {
                            // 队列为空，退出
                            isPocessing = false;
                            return;
                        }
                    }
                }
                msgMgr.callbackReceiver(pendingPost);
                long timeInMethod = SystemClock.elapsedRealtime() - startTime;
                // 如果限制消息处理执行时间，则轮流执行
                if (timeInMethod >= maxMillisForProcessing) {
                    if (!sendEmptyMessage(0)) {
                        throw new BundleFrameworkException("Could not send handler message");
                    }
                    // 保持处理状态直接返回
                    isPocessing = true;
                    return;
                }
            }

        } catch (Throwable t) {
            // Clearing the flag before rethrowing lets the next post schedule a new message.
            isPocessing = false;
            throw t;
        }
    }
}
