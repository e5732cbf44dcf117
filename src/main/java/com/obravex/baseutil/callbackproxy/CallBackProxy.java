/*
 * Contract for a helper that starts an activity for a result on behalf of a FragmentActivity and
 * routes the result to a callback.
 */
package com.obravex.baseutil.callbackproxy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public interface  CallBackProxy {
    interface ActivityCallBack {
        /**
         * Returning true consumes the result; false lets the proxy's default handling run.
         */
        boolean onActivityResult(CallBackProxy proxy, int requestCode, int resultCode, Intent data);
    }
    Activity getProxyActivity();

    void activtyForResult(FragmentActivity activity, ActivityCallBack callBacks,  Intent intent, int requestCode);

    void dismiss();
}
