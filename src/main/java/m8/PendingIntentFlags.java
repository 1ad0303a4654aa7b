/*
 * Returns the same fixed flag value on every call, for callers to add to their intents.
 */
package m8;

/** Intent flags for the app's own broadcasts: reach receivers of background apps too. */
public final class PendingIntentFlags {
    private PendingIntentFlags() {
    }

    public static int getFlags() {
        return 0x01000000;
    }
}
