// Stand-in for the backup SDK's AbstractPlugin: what a backup or restore plugin gets from the backup app (its
// context, progress channel and folders) and the files it opens through the app.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlugin {
    private Context mContext;
    private BRPluginHandler mHandler;
    private BREngineConfig mConfig;
    /** The files handed out, open until the plugin is destroyed. */
    private final List<RandomAccessFile> mOpened = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        mContext = context;
        mHandler = pluginHandler;
        mConfig = config;
    }

    public abstract Bundle onPrepare(Bundle extras);

    public abstract Bundle onPreview(Bundle extras);

    public abstract void onPause(Bundle extras);

    public abstract void onContinue(Bundle extras);

    public abstract void onCancel(Bundle extras);

    public abstract Bundle onDestroy(Bundle extras);

    public Context getContext() {
        return mContext;
    }

    public BRPluginHandler getPluginHandler() {
        return mHandler;
    }

    public BREngineConfig getBREngineConfig() {
        return mConfig;
    }

    /**
     * Opens a file of the backup folder with ParcelFileDescriptor modes (MODE_CREATE also makes its folder);
     * null when it cannot be opened, for example when it does not exist and MODE_CREATE is not given.
     */
    public FileDescriptor getFileDescriptor(String path, int mode) {
        File file = new File(path);
        boolean create = (mode & ParcelFileDescriptor.MODE_CREATE) != 0;
        if (create && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        if (!create && !file.isFile()) {
            return null;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file,
                    (mode & ParcelFileDescriptor.MODE_READ_ONLY) == mode ? "r" : "rw");
            if ((mode & ParcelFileDescriptor.MODE_TRUNCATE) != 0) {
                raf.setLength(0);
            }
            mOpened.add(raf);
            return raf.getFD();
        } catch (IOException e) {
            return null;
        }
    }

    /** Closes the files the plugin opened; the backup app does it once the plugin is destroyed. */
    public void closeFileDescriptors() {
        for (RandomAccessFile raf : mOpened) {
            try {
                raf.close();
            } catch (IOException e) {
                // already closed through a stream over its descriptor
            }
        }
        mOpened.clear();
    }
}
