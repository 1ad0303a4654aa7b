// Stand-in for the backup SDK's BREngineConfig: the folders the backup app hands to a plugin.
package com.oplus.backup.sdk.common.host;

public class BREngineConfig {
    private final String mBackupRootPath;
    private final String mRestoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        mBackupRootPath = backupRootPath;
        mRestoreRootPath = restoreRootPath;
    }

    /** The folder a backup plugin writes its data under. */
    public String getBackupRootPath() {
        return mBackupRootPath;
    }

    /** The folder of the backup being restored; each app's data sits in its own sub-folder. */
    public String getRestoreRootPath() {
        return mRestoreRootPath;
    }
}
