// Stand-in for the backup SDK's DataSizeUtils: the size the backup app shows before it moves a data type.
package com.oplus.backup.sdk.compat;

public final class DataSizeUtils {
    /** Bytes one record of an unknown type is reckoned at. */
    private static final long DEFAULT_RECORD_BYTES = 1024L;
    /** Type 288 (clock): one alarm, city, timer or repeat element of the clock's XML. */
    private static final int TYPE_CLOCK = 288;
    private static final long CLOCK_RECORD_BYTES = 512L;

    private DataSizeUtils() {
    }

    /** The estimated size in bytes of count records of the given data type (0 for none). */
    public static long estimateSize(int type, int count) {
        if (count <= 0) {
            return 0L;
        }
        long perRecord = type == TYPE_CLOCK ? CLOCK_RECORD_BYTES : DEFAULT_RECORD_BYTES;
        return perRecord * count;
    }
}
