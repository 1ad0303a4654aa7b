/*
 * Declares the success and failure callback that the backup tasks report through.
 */
package backup;

import androidx.annotation.NonNull;

/** Callbacks of the backup tasks. */
public final class TaskCallbacks {
    private TaskCallbacks() {
    }

    public interface TaskCallback {
        void onSuccess();

        void onFailure(@NonNull Throwable throwable);
    }
}
