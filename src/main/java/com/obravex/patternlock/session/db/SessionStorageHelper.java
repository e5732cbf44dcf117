/*
 * Keeps pattern lock data in secure Storage for module "patternlock" at version 1: the password,
 * error count, fingerprint flag and line flag, each under a fixed key. The first time this storage
 * is opened with no saved version, onCreate copies any legacy password and error count into it and
 * then deletes the legacy keys. Every value is stored as a string and parsed when loaded.
 */
package com.obravex.patternlock.session.db;

import android.content.Context;

import com.obravex.patternlock.storage.Storage;
import com.obravex.patternlock.storage.StorageHelper;

/**
 * patternlock数据信息存储,首次创建时检查legacy存储中是否有数据,有则复制并迁移.
 */
public class SessionStorageHelper extends StorageHelper {

    public SessionStorageHelper(Context context) {
        super(context, "patternlock", 1, TYPE_SECURE);
    }

    @Override
    protected void onCreate(Storage storage) {
        // do data migration

        final LegacyLocusStorage legacyLocusStorage = new LegacyLocusStorage(context);
        // Migration runs only when a legacy password exists, so a lone legacy error count is
        // neither copied nor cleared.
        if (legacyLocusStorage.hasLegacyPassword()) {
            // savePassword goes back through getStorage. It gets the storage already being set up,
            // because the base class marks itself initialized before calling onCreate.
            savePassword(legacyLocusStorage.loadLegacyPassword());
            saveErrorCount(legacyLocusStorage.loadLegacyErrorCount());
            legacyLocusStorage.clearLegacyData();
        }
    }

    @Override
    protected void onUpgrade(Storage storage, int oldVersion, int newVersion) {

    }

    @Override
    protected void onDowngrade(Storage storage, int oldVersion, int newVersion) {

    }

    /**
     * Only the password and error count are removed. The fingerprint flag, the line flag and the
     * version key stay.
     */
    public void clearData() {
        final Storage storage = getStorage();
        storage.remove("storage_key_lock_password");
        storage.remove("storage_key_error_num");
    }

    public void savePassword(String password) {
        getStorage().putString("storage_key_lock_password", password);
    }

    public String loadPassword() {
        return getStorage().getString("storage_key_lock_password", "");
    }

    public void saveErrorCount(int count) {
        getStorage().putString("storage_key_error_num", String.valueOf(count));
    }

    public int loadErrorCount() {
        // A missing key yields "0", and unparsable text also ends up as 0.
        final String errorCountStr = getStorage().getString("storage_key_error_num", "0");
        int result = 0;
        try {
            result = Integer.parseInt(errorCountStr);
        } catch (NumberFormatException e) {

        }
        return result;
    }

    public boolean isFingerprintEnabled() {
        // This defaults to true when unset. Any stored text other than "true", ignoring case,
        // gives false. No method here writes this key.
        final String result = getStorage().getString("storage_key_use_fingerprint", "true");
        return Boolean.valueOf(result);
    }

    public boolean isLineShown() {
        final String result = getStorage().getString("storage_key_show_line", "true");
        return Boolean.valueOf(result);
    }

}
