/*
 * Declares the older attach and detach pair for a view of type T.
 */
package com.obravex.uiskeleton.presenter;

/**
 * 用onViewAttached/onViewDetached替代
 */
@Deprecated
public interface RePresenter<T> {

    void attachView(T Views);

    void detachView();

}
