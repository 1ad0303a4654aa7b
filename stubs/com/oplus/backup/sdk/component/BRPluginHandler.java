// Stand-in for the backup SDK's BRPluginHandler: the channel through which a plugin reports its progress to
// the backup app (phone clone / backup and restore).
package com.oplus.backup.sdk.component;

import android.os.Bundle;

public interface BRPluginHandler {
    /** A progress Bundle filled through ProgressHelper (max and completed counts). */
    void updateProgress(Bundle progress);
}
