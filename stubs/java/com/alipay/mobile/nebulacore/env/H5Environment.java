// Stand-in for the Nebula H5 container (com.alipay.mobile.nebulacore.env): the context the container
// runs in, the application set through H5GlobalApplication.
package com.alipay.mobile.nebulacore.env;

import android.content.Context;

import com.alipay.mobile.context.H5GlobalApplication;

public class H5Environment {
    public static Context getContext() {
        return H5GlobalApplication.getApplication();
    }
}
