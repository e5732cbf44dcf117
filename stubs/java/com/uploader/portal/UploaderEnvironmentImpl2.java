// Stand-in for the ARUP uploader SDK (com.uploader): the upload environment; a(int) sets it (0 online, 1 pre-release, 2 test).
package com.uploader.portal;

import android.content.Context;

public class UploaderEnvironmentImpl2 {
    final Context context;
    volatile int environment;

    public UploaderEnvironmentImpl2(Context context) {
        this.context = context;
    }

    public void a(int environment) {
        this.environment = environment;
    }
}
