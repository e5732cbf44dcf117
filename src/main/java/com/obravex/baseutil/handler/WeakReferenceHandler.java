/*
 * Handler that holds its owner only weakly, so queued messages can't keep the owner alive.
 * Messages that arrive after the owner is collected or releaseRef is called are dropped silently.
 */
package com.obravex.baseutil.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Handler，用于防止Handler造成的内存泄漏
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    // 使用弱引用
    private final WeakReference<T> mParentRef;
    public WeakReferenceHandler(T parent) {
        mParentRef = new WeakReference<>(parent);
    }

    public WeakReferenceHandler(Looper looper, T parent) {
        super(looper);
        mParentRef = new WeakReference<>(parent);
    }

    @Override
    public final void handleMessage(Message msg) {
        final T parent = getParent();
        if (parent == null) {
            return;
        }
        handleMessage(msg, parent);
    }

    protected abstract void handleMessage(Message msg, T parent);

    protected T getParent() {
        return mParentRef.get();
    }

    /**
     * Every later message is ignored; messages already queued stay in the queue.
     */
    public final void releaseRef() {
        mParentRef.clear();
    }
}
