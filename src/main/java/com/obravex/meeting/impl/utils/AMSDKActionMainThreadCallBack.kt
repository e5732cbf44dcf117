/*
 * Wraps an optional AMSDKActionCallBack so that onSuccess and onFailed reach it on the main
 * thread. When already there, the call is forwarded inline. Otherwise it is posted through
 * AMSDKSchedulerUtils.scheduleOnMainThread. A null delegate turns both methods into no-ops.
 */
package com.obravex.meeting.impl.utils

import com.obravex.meeting.api.AMSDKActionCallBack

class AMSDKActionMainThreadCallBack(val callBack: AMSDKActionCallBack?) : AMSDKActionCallBack {
    override fun onSuccess() {
        // The inline branch runs the delegate before this method returns; the posted branch runs
        // it later.
        if(AMSDKSchedulerUtils.isMainThread()) {
            callBack?.onSuccess()
        }else{
            AMSDKSchedulerUtils.scheduleOnMainThread({
                callBack?.onSuccess()
            })
        }
    }

    override fun onFailed(errorMsg: String?) {
        if(AMSDKSchedulerUtils.isMainThread()){
            callBack?.onFailed(errorMsg)
        }else{
            AMSDKSchedulerUtils.scheduleOnMainThread({
                callBack?.onFailed(errorMsg)
            })
        }
    }
}
