// Stand-in for the backup app (phone clone / backup and restore) that hosts app plugins: it names the folder
// a backup is written to and restored from, and drives a plugin through its life cycle in the order the app
// does (onCreate, onPrepare, onPreview, onBackup or onRestore, onDestroy), collecting the progress it reports.
package com.oplus.backup.sdk.host;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BRPluginHost implements BRPluginHandler {
    private final Context mContext;
    private final File mFolder;
    private final List<Bundle> mProgress = new ArrayList<>();
    private Bundle mPreview;

    /** folder: where backups are written and restored from (each app's data in its own sub-folder). */
    public BRPluginHost(Context context, File folder) {
        mContext = context;
        mFolder = folder;
    }

    public File getFolder() {
        return mFolder;
    }

    @Override
    public void updateProgress(Bundle progress) {
        mProgress.add(progress);
    }

    /** Every progress Bundle the last plugin reported, in order. */
    public List<Bundle> getProgress() {
        return mProgress;
    }

    /** What the last plugin's onPreview answered (count and estimated size). */
    public Bundle getPreview() {
        return mPreview;
    }

    /** Runs a backup plugin into the folder; returns its onDestroy result. */
    public Bundle backup(BackupPlugin plugin) {
        start(plugin);
        plugin.onBackup(new Bundle());
        return finish(plugin);
    }

    /** Runs a restore plugin from the folder; returns its onDestroy result. */
    public Bundle restore(RestorePlugin plugin) {
        start(plugin);
        plugin.onRestore(new Bundle());
        return finish(plugin);
    }

    private Bundle finish(AbstractPlugin plugin) {
        Bundle result = plugin.onDestroy(new Bundle());
        plugin.closeFileDescriptors();
        return result;
    }

    private void start(AbstractPlugin plugin) {
        mProgress.clear();
        String path = mFolder.getAbsolutePath();
        plugin.onCreate(mContext, this, new BREngineConfig(path, path));
        plugin.onPrepare(new Bundle());
        mPreview = plugin.onPreview(new Bundle());
    }
}
