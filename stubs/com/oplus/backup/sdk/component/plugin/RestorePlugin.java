// Stand-in for the backup SDK's RestorePlugin: the base of an app's restore plugin, which the backup app
// drives onCreate, onPrepare, onPreview, onRestore (pause/continue/cancel), onDestroy.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends AbstractPlugin {
    /** Restores the prepared data; runs on the backup app's worker thread until it is done or cancelled. */
    public abstract void onRestore(Bundle extras);
}
