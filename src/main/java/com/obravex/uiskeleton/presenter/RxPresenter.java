/*
 * Collects the presenter's Rx subscriptions in one CompositeDisposable and disposes of all of them
 * when onDestroyed runs.
 */
package com.obravex.uiskeleton.presenter;

import android.support.annotation.CallSuper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 帮助完成rxJava中的Disposable
 *
 */
public class RxPresenter<V> extends AbstractPresenter<V> {

   private CompositeDisposable disposables= new CompositeDisposable();

    @Override
    @CallSuper
    public void onDestroyed() {
        super.onDestroyed();
        // From here on, any disposable passed to addDisposable is disposed immediately by the
        // CompositeDisposable.
        disposables.dispose();
    }

    /**
     * 添加异步操作
     */
    protected void addDisposable(Disposable subscription) {
        disposables.add(subscription);
    }

    /**
     * 移除异步操作
     */
    protected void removeDisposable(Disposable subscription){
        // CompositeDisposable.remove also disposes the removed subscription rather than only
        // ceasing to track it.
        disposables.remove(subscription);
    }

}
