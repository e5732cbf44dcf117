// Stand-in for the ARUP uploader SDK (com.uploader): bundles the environment, log and statistics parts.
package com.uploader.portal;

import android.content.Context;

public class UploaderDependencyImpl {
    final Context context;
    final UploaderEnvironmentImpl2 environment;
    final UploaderLogImpl log;
    final UploaderStatisticsImpl statistics;

    public UploaderDependencyImpl(Context context, UploaderEnvironmentImpl2 environment, UploaderLogImpl log,
                                  UploaderStatisticsImpl statistics) {
        this.context = context;
        this.environment = environment;
        this.log = log;
        this.statistics = statistics;
    }
}
