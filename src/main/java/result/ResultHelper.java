/*
 * Base for result helpers: it holds a result callback and a saved bundle, and offers empty
 * activity-result and permission-result hooks for subclasses to override.
 */
package result;

import android.content.Intent;
import android.os.Bundle;

/** Carries a screen's result back to the page that opened it. */
public class ResultHelper {
    public interface ResultCallback {
        void onResult(Object object);
    }

    protected ResultCallback resultCallback;
    protected Bundle savedBundle;

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    public Bundle getSavedBundle() {
        return savedBundle;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Clearing the callback means a result that arrives late reaches no page.
     */
    public void release() {
        resultCallback = null;
        savedBundle = null;
    }
}
