package com.obravex.patternlock.mvp;

import android.support.annotation.Nullable;

/**
 * a simple presenter interface
 *
 * @param <V> The type of presenter's view
 */

public interface Presenter<V> {

    /**
     * attach to a view
     *
     * @param view attach view
     */
    void onViewAttached(V view);

    /**
     * detach from view
     */
    void onViewDetached();

    /**
     * called when view was destroyed
     */
    void onDestroyed();

    /**
     * get attached view
     *
     * @return bind view or {@code null}
     */
    @Nullable
    V getView();

    /**
     * check if the view was attached
     *
     * @return {@code true} if view was attached.
     */
    boolean isViewAttached();
}
