/*
 * Base presenter that keeps its view only through a weak reference, so a view that has been
 * garbage-collected counts as detached even if onViewDetached never ran. Subclasses that override
 * attach or detach must call super to keep this reference current.
 */
package com.obravex.patternlock.mvp;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * a simple abstract presenter
 *
 * @param <V> The type of presenter's view
 */
public abstract class AbstractPresenter<V> implements Presenter<V> {

    private WeakReference<V> viewRef;

    @Override
    @CallSuper
    public void onViewAttached(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    @CallSuper
    public void onViewDetached() {
        viewRef = null;
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    @Nullable
    public final V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public final boolean isViewAttached() {
        // Both a cleared reference and a collected view count as not attached.
        return viewRef != null && viewRef.get() != null;
    }
}
