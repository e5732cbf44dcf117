/*
 * Lazily builds a Storage backend on the first getStorage call and keeps a version number like a
 * database open helper. It reads the module's saved version from that same storage. It calls
 * onCreate when no version is stored, and onUpgrade or onDowngrade when the stored version
 * differs. It then saves the current version. Subclass callbacks may call getStorage themselves.
 */
package com.obravex.patternlock.storage;

import android.content.Context;

public abstract class StorageHelper {
    public static int TYPE_PREFERENCES = 1;
    public static int TYPE_SECURE = 2;
    protected final Context context;
    private final String moduleName;
    private final int version;
    private final int storageType;
    private Storage storage;

    private boolean initialized = false;

    protected StorageHelper(final Context context, final String moduleName, final int version,
                            final int type) {
        this.context = context;
        this.moduleName = moduleName;
        this.version = version;
        this.storageType = type;
    }

    public Storage getStorage() {
        ensureInitialized();
        return storage;
    }

    private synchronized void ensureInitialized() {
        // The flag is set before the callbacks run. A callback calling getStorage re-enters this
        // synchronized method on the same thread and returns at once instead of repeating setup.
        if (!initialized) {
            initialized = true;
            createStorage();
            final int oldVersion = loadVersion();
            if (oldVersion != version) {
                // 0 means the version key is missing or unparsable. The first open with version 1
                // therefore runs onCreate once, and later opens find 1 and skip every callback.
                if (oldVersion == 0) {
                    onCreate(storage);
                } else if (oldVersion > version) {
                    onDowngrade(storage, oldVersion, version);
                } else {
                    onUpgrade(storage, oldVersion, version);
                }
                saveVersion(version);
            }
        }
    }

    private void createStorage() {
        // Any type other than TYPE_SECURE, not only TYPE_PREFERENCES, selects the preferences
        // backend.
        if (this.storageType == TYPE_SECURE) {
            this.storage = new SecureStorage(context, this.moduleName);
        } else {
            this.storage = new PreferencesStorage(context, this.moduleName);
        }
    }

    private void saveVersion(int version) {
        // The key contains the module name. For "patternlock" it is
        // "storage_helper_key_value_for_version_of_module_patternlock", and SecureStorage adds its
        // own namespace prefix on top.
        this.storage.putString("storage_helper" +
                "_key_value_for_version_of_module_" + this.moduleName, String.valueOf(version));
    }

    private int loadVersion() {
        final String versionStr = this.storage.getString("storage_helper" +
                "_key_value_for_version_of_module_" + moduleName, "");
        int retVal = 0;
        try {
            retVal = Integer.parseInt(versionStr);
        } catch (NumberFormatException ignored) {
        }
        return retVal;
    }

    protected abstract void onCreate(final Storage storage);

    protected abstract void onUpgrade(final Storage storage, final int oldVersion, final int newVersion);

    protected abstract void onDowngrade(final Storage storage, final int oldVersion, final int newVersion);
}
