/*
 * Reads and removes the pattern password and error count that SecureDataStore holds under fixed
 * keys. SessionStorageHelper uses it once to migrate that data.
 */
package com.obravex.patternlock.session.db;

import android.content.Context;
import android.text.TextUtils;

class LegacyLocusStorage {

    private final SecureDataStore secureStore;

    LegacyLocusStorage(final Context context) {
        secureStore = new SecureDataStore(context);
    }

    boolean hasLegacyPassword() {
        return !TextUtils.isEmpty(loadLegacyPassword());
    }

    /**
     * 获取手势密码错误次数
     *
     * @return 错误次数
     */
    int loadLegacyErrorCount() {
        final String errorNum = secureStore.getValue("SDK_LOCUS_ERROR_NUM");

        // A missing or non-numeric value leaves the count at 0, since Integer.valueOf throws
        // NumberFormatException for null as well as for bad text.
        int count = 0;
        try {
            count = Integer.valueOf(errorNum);
        } catch (NumberFormatException nfe) {

        }
        return count;
    }

    String loadLegacyPassword() {
        return secureStore.getValue("SDK_LOCUS_PASSWORD");
    }

    /**
     * This also removes a third key, which this class never reads.
     */
    void clearLegacyData() {
        secureStore.removeValue("SDK_LOCUS_PASSWORD");
        secureStore.removeValue("SDK_LOCUS_ERROR_NUM");
        secureStore.removeValue("SDK_LOCUS_NEED");
    }

}
