// Stand-in for the backup SDK's BackupPlugin: the base of an app's backup plugin, which the backup app
// drives onCreate, onPrepare, onPreview, onBackup (pause/continue/cancel), onDestroy.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class BackupPlugin extends AbstractPlugin {
    /** Writes the app's data under the backup root folder. */
    public abstract void onBackup(Bundle extras);
}
