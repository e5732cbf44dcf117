/*
 * Process-wide singleton that coordinates permission checks. checkPermissions answers at once when
 * nothing is denied or the device is below API 23. Otherwise it queues a PermissionRequest with a
 * fresh request code and starts PermissionCheckActivity. That activity registers itself as the
 * parent view, drains the queue through pollRequest and clears the parent view on destroy. The
 * lock guards the queue and parent view, and the rationale factory is created on first use when
 * none was set.
 */
package com.obravex.permission.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.obravex.permission.listener.PermissionListener;
import com.obravex.permission.rationale.DefaultRationaleViewFactory;
import com.obravex.permission.rationale.RationaleViewFactory;

import java.util.LinkedList;

/**
 * CheckControl 集中管理检查请求和结果的一些方法.
 */
public class CheckControl {

    private static CheckControl instance = new CheckControl();
    private CheckControl() {
    }
    public static CheckControl getInstance() {
        return instance;
    }


    private LinkedList<PermissionRequest> requestQueue = new LinkedList<PermissionRequest>();
    private CheckParentView parentView = null;


    private int requestCounter = 1;
    private final Object lock = new Object();
    private boolean isCheckActivityShown = false;
    private RationaleViewFactory rationaleViewFactory;

    public void checkPermissions(@NonNull Context context, PermissionListener listener, String...  permissions){

        CheckService.CheckAllResult checkAllResult = CheckService.checkAll(context, permissions);
        // Below API 23 permissions are settled at install time, so the listener is called right
        // away, even with denials, on the caller's thread.
        if( checkAllResult.deniedResults.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            listener.onPermissionChecked(checkAllResult.grantedResults, checkAllResult.deniedResults);
        } else {
            PermissionRequest request = new PermissionRequest(permissions, listener, getInstance().nextRequestCode());
            enqueueRequest(context, request);
        }
    }

    public void  enqueueRequest(Context context, PermissionRequest request) {
        synchronized (lock) {

            // The request is queued even when the context is null, and then waits for an activity
            // that is already running to poll it.
            requestQueue.add(request);

            if (context != null && !isCheckActivityShown) {
                final Intent i = new Intent(context, PermissionCheckActivity.class);

                // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application
                // context, start the activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        }
    }

    PermissionRequest pollRequest() {
        synchronized (lock) {
            // Requests come out oldest first, and the result is null when the queue is empty.
            return (requestQueue.isEmpty()) ? null : requestQueue.poll();
        }
    }

    public CheckParentView getParentView() {
        return parentView;
    }

    public void setParentView(CheckParentView parentView) {
        synchronized (lock) {
            // The first registration wins. Another activity cannot take over until clearParentView
            // runs.
            if (this.parentView == null) {
                this.parentView = parentView;
            }
        }
    }

    public void clearParentView() {
        synchronized (lock) {
            this.parentView = null;
        }
    }

    public void setRationaleViewFactory(RationaleViewFactory factory) {
        this.rationaleViewFactory = factory;
    }

    /**
     * This method synchronizes on the instance, not on lock, so it does not contend with queue
     * operations.
     */
    public synchronized RationaleViewFactory getRationaleViewFactory() {
        if (rationaleViewFactory == null) {
            rationaleViewFactory = new DefaultRationaleViewFactory();
        }
        return rationaleViewFactory;
    }

    private synchronized int nextRequestCode() {
        // Codes run from 1 to 65534 and then wrap. For example, at 65534 the call returns 65534
        // and leaves 65535, and the next call resets to 1. This keeps codes inside the lower 16
        // bits that FragmentActivity accepts.
        if (requestCounter >= 0xffff) {
            requestCounter = 1;
        }
        return requestCounter++;
    }
}
