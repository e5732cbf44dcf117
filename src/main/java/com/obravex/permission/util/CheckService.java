/*
 * Static wrappers over ContextCompat and ActivityCompat, plus checkAll, which sorts permissions
 * into granted and denied PermissonResult lists. CheckControl uses checkAll to decide whether a
 * prompt is needed. PermissionCheckActivity uses it to build the results it reports.
 */
package com.obravex.permission.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obravex.permission.PermissonResult;

import java.util.ArrayList;
import java.util.List;

public class CheckService {

    public static int checkPermissionGranted(@NonNull Context context, @NonNull String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the current state.
        return ContextCompat.checkSelfPermission(context, permission);
    }
    public static void requestPermissions(@NonNull Activity activity,
                                          @NonNull String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRationale(@NonNull Activity activity,
                                              @NonNull String permission) {
        // True when the user denied earlier without choosing not to be asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }


    public static CheckAllResult checkAll(Context context, String[] permissions){
        List<PermissonResult>  grantedList=new ArrayList<PermissonResult>();
        List<PermissonResult>  deniedList=new ArrayList<PermissonResult>();
        // Each list keeps the input order. With CAMERA granted and RECORD_AUDIO denied, the result
        // is granted [CAMERA] and denied [RECORD_AUDIO]. Duplicates yield duplicate entries, an
        // empty array yields two empty lists, and a null array throws.
        for (int i=0; i < permissions.length; i++){
            String p = permissions[i];
            if(checkPermissionGranted(context, p) == PackageManager.PERMISSION_GRANTED) {
                grantedList.add(new PermissonResult(p, true));
            } else {
                deniedList.add(new PermissonResult(p, false));
            }
        }
        return new CheckAllResult(grantedList, deniedList);

    }


    public static class CheckAllResult {

        public List<PermissonResult> grantedResults;
        public List<PermissonResult> deniedResults;

        public CheckAllResult(List<PermissonResult> granted, List<PermissonResult> denied){
            // Null lists are replaced with empty ones so callers can call isEmpty without a null
            // check.
            grantedResults = granted == null ? new ArrayList<PermissonResult>() : granted;
            deniedResults = denied == null ? new ArrayList<PermissonResult>() : denied;
        }

    }
}
