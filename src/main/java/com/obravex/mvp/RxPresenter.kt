/*
 * Base presenter that holds its view only weakly and collects RxJava subscriptions in one
 * CompositeDisposable, which onDestroy disposes together with dropping the view.
 */
package com.obravex.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

open class RxPresenter<V> {

    var weakView: WeakReference<V>? = null

    private val disposables = CompositeDisposable()

    open fun attachView(v: V) {
        weakView = WeakReference(v)
    }

    open fun onDestroy() {
        weakView = null
        disposables.dispose()
    }

    fun addDisposable(disposable: Disposable?) {
        if (disposable != null) {
            disposables.add(disposable)
        }
    }

    /**
     * CompositeDisposable.remove also disposes the disposable it removes; null is ignored.
     */
    fun removeDisposable(disposable: Disposable?) {
        if (disposable != null) {
            disposables.remove(disposable)
        }
    }

    val view: V? get() = weakView?.get()
}
