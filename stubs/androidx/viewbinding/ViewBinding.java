// Stand-in for androidx.viewbinding:viewbinding's ViewBinding (not served by any registry here).
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A class that holds a layout's views; getRoot() gives the layout's root view. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
