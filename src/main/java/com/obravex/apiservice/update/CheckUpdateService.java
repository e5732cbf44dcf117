/*
 * Declares the update check entry point: configure it with an UpdateConfigProvider, optionally
 * turn on automatic checks, then call checkUpdate and read hasNewVersion or getNewVersion.
 */
package com.obravex.apiservice.update;

import android.support.v4.app.FragmentActivity;

/**
 * @hide
 */
public interface CheckUpdateService {

    public void initConfig(UpdateConfigProvider configProvider);

    public void enableAutoCheck(boolean enable);

    public void checkUpdate(FragmentActivity activity);

    public void checkUpdate(FragmentActivity activity, boolean isSilent, Callback callback);

    public boolean hasNewVersion();

    public String getNewVersion();

    public interface Callback {

        /**
         * Distinct codes 1 to 6 given to onResult as resultCode, together with a message.
         */
        public static final int RESULT_WRONG_PARAM = 1;
        public static final int RESULT_CHECKING = 2;
        public static final int RESULT_CHECK_TOO_OFTEN = 3;
        public static final int RESULT_NO_UPDATE = 4;
        public static final int RESULT_NEW_UPDATE = 5;
        public static final int RESULT_NETWORK_ERR = 6;

        public void onResult(int resultCode, String msg);
    }

}
