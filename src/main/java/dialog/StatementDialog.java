/*
 * Holds only the callback interface; the private constructor stops instances from being made.
 */
package dialog;

/** The media-use statement the user agrees to before picking a ringtone. */
public final class StatementDialog {
    public interface StatementCallback {
        void onExit();

        void onAgree();
    }

    private StatementDialog() {
    }
}
