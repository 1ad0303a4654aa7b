/*
 * Matches the lower-cased manufacturer name by substring against three maker names. Locale.ROOT
 * keeps the lowering the same in every locale, and a null name counts as no match.
 */
package compat;

import android.os.Build;

import java.util.Locale;

/**
 * What the vendor platform offers.
 */
public final class DeviceCapability {
    private DeviceCapability() {
    }

    /** The vendor's wrapper API (com.oplus.wrapper) exists only on the vendor's own ROMs. */
    public static boolean hasWrapperApi() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme");
    }
}
