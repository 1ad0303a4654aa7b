// Stand-in for the backup SDK's ProgressHelper: the keys of the Bundles a plugin and the backup app exchange.
package com.oplus.backup.sdk.host.listener;

import android.os.Bundle;

public final class ProgressHelper {
    public static final String MAX_COUNT = "max_count";
    public static final String COMPLETED_COUNT = "completed_count";
    public static final String BR_RESULT = "br_result";
    public static final String PREVIEW_DATA_SIZE = "preview_data_size";
    /** BR_RESULT values: finished, failed, cancelled. */
    public static final int BR_RESULT_SUCCESS = 1;
    public static final int BR_RESULT_FAILED = 2;
    public static final int BR_RESULT_CANCEL = 3;

    private ProgressHelper() {
    }

    public static void putMaxCount(Bundle bundle, int count) {
        bundle.putInt(MAX_COUNT, count);
    }

    public static void putCompletedCount(Bundle bundle, int count) {
        bundle.putInt(COMPLETED_COUNT, count);
    }

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(BR_RESULT, result);
    }

    public static void putPreviewDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_DATA_SIZE, size);
    }

    public static int getMaxCount(Bundle bundle) {
        return bundle == null ? 0 : bundle.getInt(MAX_COUNT, 0);
    }

    public static int getCompletedCount(Bundle bundle) {
        return bundle == null ? 0 : bundle.getInt(COMPLETED_COUNT, 0);
    }

    public static int getBRResult(Bundle bundle) {
        return bundle == null ? BR_RESULT_FAILED : bundle.getInt(BR_RESULT, BR_RESULT_FAILED);
    }
}
