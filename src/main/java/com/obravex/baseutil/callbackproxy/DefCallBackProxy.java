/*
 * Uses an invisible, frameless dialog fragment to start an activity for a result and pass the
 * outcome to a callback. activtyForResult shows the fragment and stores the request, onResume
 * launches it once, and onActivityResult dismisses the fragment and routes the result.
 */
package com.obravex.baseutil.callbackproxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.silo.core.R;

/**
 * Sample
 * 1.call activity result of class AContext, which is subclass of FragmentActivity
 *   AContext aContext=new AContext
 *   CallBackProxy callBackProxy=CallBackProxyFactory.create();
 *   callBackProxy.activtyForResult(aContext,callback,intent, requestCode);
 */
public class DefCallBackProxy extends DialogFragment implements CallBackProxy  {

    CallBackProxy.ActivityCallBack mCallBacks=null;
    private Intent mIntent = null;
    private int mRequestCode = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with theme 0 drops the dialog window frame, so only the transparent
        // layout shows.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.activity_transparent, null);

        setCancelable(true);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mIntent) {
            // Launching here waits until the fragment is attached. Clearing the intent stops a
            // later resume, such as returning from the launched activity, from starting it again.
            startActivityForResult(mIntent, mRequestCode);
            mIntent = null;
            mRequestCode = 0;
        }
    }
    @Override
    public Activity getProxyActivity() {
        return getActivity();
    }

    @Override
    public void activtyForResult( FragmentActivity activity, CallBackProxy.ActivityCallBack callBacks,  Intent intent, int requestCode) {
        if (!isVisible()) {
            // show() only commits a transaction, so the fields set below are in place before
            // onResume runs.
            show(activity.getSupportFragmentManager(), "callback_dialog");
        }
        this.mIntent = intent;
        this.mRequestCode = requestCode;
        this.mCallBacks=callBacks;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment is dismissed before dispatch. super gets the result only when no callback
        // is set or the callback returns false.
        dismiss();
        if (mCallBacks!=null ) {
            if(!mCallBacks.onActivityResult(this, requestCode, resultCode, data)){
                super.onActivityResult(requestCode, resultCode, data);
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void dismiss() {
        if (isVisible()) {
            dismissAllowingStateLoss();
        }
    }
}
