/*
 * Invisible, untouchable activity that handles queued permission requests one at a time. onCreate
 * registers it with CheckControl and takes the first request, and onNewIntent tries again. Each
 * request may go through the listener's rationale before the system prompt. The result is
 * re-checked with checkAll and delivered through notifyResult. notifyResult then clears the
 * pending flag and polls the next request. The activity finishes without animation once the queue
 * is empty.
 */
package com.obravex.permission.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.obravex.permission.PermissonResult;
import com.obravex.permission.R;
import com.obravex.permission.RationaleCallBack;

import java.util.List;

public class PermissionCheckActivity extends FragmentActivity implements CheckParentView {

    /**
     * Created in onCreate on the main thread, so posted results run on the UI thread.
     */
    private Handler handler;
    private PermissionRequest currentRequest;
    /**
     * Together with a non-null currentRequest, this marks a request in flight.
     */
    boolean isRequestPending=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler=new Handler();
        CheckControl.getInstance().setParentView(this);
        // FLAG_NOT_TOUCHABLE lets touches pass through to the windows behind this activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        setContentView(R.layout.permission_check_activity);

        processNextRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNextRequest();
    }

    private void processNextRequest() {
        // A new intent during an in-flight request does nothing. The queued request is picked up
        // when notifyResult polls again.
        if (isRequestPending && currentRequest != null) {
            return;
        }
        isRequestPending = true;
        currentRequest = CheckControl.getInstance().pollRequest();
        // An empty queue ends the activity.
        if (currentRequest == null) {
            isRequestPending = false;
            finish();
        } else {
            checkAndRequest(this, currentRequest);
        }
    }

    private void checkAndRequest(final FragmentActivity activity, final PermissionRequest request) {
        final String[] permissions = request.getPermissions();

        boolean isRationale = false;
        // Any single permission that wants a rationale sends the whole array through it. For
        // [CAMERA, RECORD_AUDIO] with only RECORD_AUDIO denied before, the rationale covers both.
        for (String p : permissions) {
            if (CheckService.shouldShowRationale(activity, p)) {
                isRationale = true;
            }
        }

        if (isRationale) {
            request.getListener().onShouldShowRationale(permissions, new RationaleCallBack() {
                @Override
                public void continueCheck() {
                    // The request code sent here is the one onRequestPermissionsResult matches
                    // against currentRequest.
                    CheckService.requestPermissions(activity, permissions, request.getRequestCode());
                    setCurrentRequest(request);
                }

                @Override
                public void interruptCheck() {
                    // Interrupting skips the system prompt and reports the current state, so
                    // denied permissions stay denied.
                    CheckService.CheckAllResult result = CheckService.checkAll(activity,
                            permissions);
                    PermissionCheckActivity.this.notifyResult(result.grantedResults,
                            result.deniedResults);
                }
            });
        } else {
            CheckService.requestPermissions(activity, permissions, request.getRequestCode());
            setCurrentRequest(request);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest curCheckRequest = currentRequest;
        // A code that is not the current request's is ignored, and the request stays pending.
        if (curCheckRequest == null || curCheckRequest.getRequestCode() != requestCode) {
            return;
        }

        // This re-checks the real state instead of reading grantResults. An interrupted system
        // request delivers empty arrays, which produce two empty lists that notifyResult handles.
        CheckService.CheckAllResult checkAllResult = CheckService.checkAll(this,
                permissions);
        notifyResult(checkAllResult.grantedResults, checkAllResult.deniedResults);
    }

    public void notifyResult(final List<PermissonResult> granted,
            final List<PermissonResult> denied) {
        // Posting runs the listener and the next poll after this callback returns, on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PermissionRequest request = currentRequest;
                if (request != null) {

                    // With both lists empty, the request's own permissions are checked again so
                    // the listener still gets a result. For example, an interrupted prompt for
                    // [CAMERA] reports denied [CAMERA].
                    if ((granted == null || granted.isEmpty()) &&
                            (denied == null || denied.isEmpty())) {
                        CheckService.CheckAllResult checkAllResult = CheckService.
                                checkAll(PermissionCheckActivity.this,
                                        request.getPermissions());
                        request.getListener().onPermissionChecked(checkAllResult.grantedResults,
                                checkAllResult.deniedResults);
                    } else {
                        request.getListener().onPermissionChecked(granted, denied);
                    }

                }
                // The flag is cleared even when no request was found, so the next poll is not
                // blocked.
                isRequestPending = false;
                if (!isFinishing()) {
                    processNextRequest();
                }


            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the parent view lets the next instance register in setParentView.
        CheckControl.getInstance().clearParentView();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 suppresses the exit animation so the invisible activity leaves without a
        // visible transition.
        overridePendingTransition(0, 0);
    }

    public void setCurrentRequest(PermissionRequest currentRequest) {
        this.currentRequest = currentRequest;
    }

    @Override
    public FragmentManager getCurFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public PermissionRequest getCurRequest() {
        return currentRequest;
    }

    @Override
    public FragmentActivity getActivityContext() {
        return this;
    }
}
