/*
 * Declares the presenter lifecycle: attaching and detaching a view of type V, querying it, and a
 * final destruction callback.
 */
package com.obravex.uiskeleton.presenter;

import android.support.annotation.Nullable;

/**
 * Presenter基类，不关心具体的view类型，可用于很灵活地写很多针对View或其子类的方法写通用的Presenter。
 * 比如一个新闻列表的Presenter，不关心它是在fragment或是activity或是其他的view上面，可以通用。
 */
public interface Presenter<V> {
    void onViewAttached(V newView);
    void onViewDetached();
    @Nullable
    V getView();
    boolean isViewAttached();
    void onDestroyed();
}
