/*
 * Each apply call records the compact choice and the layout style. isCompact is false until apply
 * has run.
 */
package dial;

import alarm.util.DeviceUtils;

/**
 * Chooses the dial background of the stopwatch page: the full dial while no lap is recorded, the
 * compact one once laps take the space.
 */
public class DialBgManager {
    private boolean mCompact;
    private DeviceUtils.LayoutStyle mLayoutStyle;

    public DialBgManager() {
    }

    public void apply(boolean emptyRecord, boolean animate, DeviceUtils.LayoutStyle layoutStyle) {
        // Any recorded lap makes the dial compact.
        mCompact = !emptyRecord;
        mLayoutStyle = layoutStyle;
    }

    public boolean isCompact() {
        return mCompact;
    }
}
