// Stand-in for the Nebula H5 container (com.alipay.mobile.context): the application the container runs
// in, set once by the app before the container is used.
package com.alipay.mobile.context;

import android.app.Application;

public class H5GlobalApplication {
    private static volatile Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
