/*
 * Keeps the attached view behind a weak reference so the presenter does not keep it alive.
 * Detaching clears the reference, and onDestroyed is an empty hook.
 */
package com.obravex.uiskeleton.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Presenter基类，提供基本功能。保持对View的引用，访问接口。
 */
public abstract class AbstractPresenter<V> implements Presenter<V> {
    private WeakReference<V> view;

    @Override
    @CallSuper
    public void onViewAttached(V newView) {
        view = new WeakReference<V>(newView);
    }

    @Override
    @CallSuper
    public void onViewDetached() {
        view = null;
    }

    @Nullable
    @Override
    public final V getView() {
        return view == null ? null : view.get();
    }

    @Override
    public final boolean isViewAttached() {
        // A view that was attached but has since been garbage collected counts as detached,
        // because the weak reference then returns null.
        return view != null && view.get() != null;
    }

    @Override
    public void onDestroyed() {
    }
}
