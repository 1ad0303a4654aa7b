/*
 * An immutable pair of a capsule key and whether it is showing, both fixed at construction.
 */
package flashback;

/** What the system's flashback service reports about the app's capsules: which one is showing. */
public class FlashbackState {
    public final String key;
    public final boolean showing;

    public FlashbackState(String key, boolean showing) {
        this.key = key;
        this.showing = showing;
    }
}
