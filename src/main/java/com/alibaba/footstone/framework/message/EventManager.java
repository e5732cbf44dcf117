/*
 * Routes events to receivers registered for their exact class and chooses the thread each receiver
 * runs on. sendEvent queues the event on a per-thread list and drains it, and postSingleEvent
 * looks up the receivers. postToReceiver either calls onEvent directly or hands a PendingPost to
 * the main-thread, background or async poster, which later return through callbackReceiver.
 * Registration and lookup share receiverMap under the instance lock.
 */
package com.alibaba.footstone.framework.message;

import android.os.Looper;

import com.alibaba.footstone.framework.Event;
import com.alibaba.footstone.framework.EventReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {

    /**
     * Receiver lists are CopyOnWriteArrayList so delivery can iterate a list while another thread
     * registers or unregisters on it.
     */
    private final Map<Class<?>, List<EventReceiver>> receiverMap;

    private final ThreadLocal<PostingThreadState> curPostingState;

    private final HandlePoster handlePoster;

    private final BackgroundPoster backgroundPoster;

    private final AsyncPoster asyncPoster;

    public EventManager() {
        this.receiverMap = new HashMap<>();
        this.curPostingState = new ThreadLocal<PostingThreadState>() {
            @Override
            protected PostingThreadState initialValue() {
                return new PostingThreadState();
            }
        };
        // Main-thread deliveries run in batches of about 100 ms before yielding the looper.
        this.handlePoster = new HandlePoster(this, Looper.getMainLooper(), 100);
        this.backgroundPoster = new BackgroundPoster(this);
        this.asyncPoster = new AsyncPoster(this);
    }

    public <T extends Event> void registerEventReceiver(Class<T> msgType, EventReceiver<T> receiver) {
        if (msgType == null || receiver == null) {
            return;
        }
        synchronized (this) {
            List<EventReceiver> queue = receiverMap.get(msgType);
            if (queue == null) {
                queue = new CopyOnWriteArrayList<>();
                receiverMap.put(msgType, queue);
            }
            if (!queue.contains(receiver)) {// 避免出现多次订阅的情况
                queue.add(receiver);
            }
        }
    }

    public <T extends Event> void unregisterEventReceiver(Class<T> msgType, EventReceiver<T> receiver) {
        if (msgType == null || receiver == null) {
            return;
        }
        synchronized (this) {
            List<EventReceiver> queue = receiverMap.get(msgType);
            if (queue != null) {
                queue.remove(receiver);
            }
        }
    }

    public <T extends Event> void sendEvent(T event) {
        if (event == null) {
            return;
        }
        // Each thread has its own queue and flag. Events sent from inside an onEvent call on the
        // same thread are appended here and delivered by the outer loop after the current event,
        // in send order, rather than by recursion.
        PostingThreadState curThreadState = curPostingState.get();
        List<Event> eventQueue = curThreadState.eventQueue;
        eventQueue.add(event);

        if (!curThreadState.isPosting) {
            boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
            curThreadState.isPosting = true;
            try {
                // 发送消息队列里的所有消息，包括递归调用消息
                while (!eventQueue.isEmpty()) {
                    postSingleEvent(eventQueue.remove(0), isMainThread);
                }
            } finally {
                // Resetting in finally keeps the thread able to post again if a receiver throws;
                // events still queued stay for the next sendEvent on this thread.
                curThreadState.isPosting = false;
            }
        }
    }

    private boolean postSingleEvent(Event e, boolean isMainThread) {
        List<EventReceiver> receivers;
        synchronized (this) {
            // Lookup uses the concrete class, so a receiver registered for a supertype of the
            // event does not get it.
            receivers = receiverMap.get(e.getClass());
        }

        if (receivers == null || receivers.isEmpty()) {
            return false;
        }
        for (EventReceiver receiver : receivers) {
            postToReceiver(receiver, e, isMainThread);
        }
        return true;
    }


    private void postToReceiver(EventReceiver receiver, Event e, boolean isMainThread) {
        // A main-thread event sent from the main thread and a background event sent from another
        // thread run inline. Async events always go to the executor, and any other mode runs
        // inline on the sender.
        switch (e.getThreadMode()) {
            case 2: // 主线程
                if (isMainThread) {
                    receiver.onEvent(e);
                }
                else {
                    handlePoster.post(receiver, e);
                }
                break;
            case 3: // 后台线程
                if (isMainThread) {
                    backgroundPoster.post(receiver, e);
                }
                else {
                    receiver.onEvent(e);
                }
                break;
            case 4: // 异步线程
                asyncPoster.post(receiver, e);
                break;
            default:
                receiver.onEvent(e);
        }
    }

    void callbackReceiver(PendingPost pendingPost) {
        Event mEvent = pendingPost.mEvent;
        EventReceiver receiver = pendingPost.receiver;
        // The fields are read into locals before the wrapper returns to the pool, because release
        // clears them and another thread may reuse the wrapper right away.
        PendingPost.release(pendingPost);
        receiver.onEvent(mEvent);
    }

    synchronized int getMsgTypeCount() {
        return receiverMap.size();
    }

    private static final class PostingThreadState {

        final List<Event> eventQueue;

        boolean isPosting;

        PostingThreadState() {
            eventQueue = new ArrayList<Event>(0);
        }
    }
}
