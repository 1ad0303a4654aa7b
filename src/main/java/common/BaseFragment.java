/*
 * The field is public and not set here, so it stays null until something assigns it.
 */
package common;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's plain fragments: keeps the application context it works with.
 */
public class BaseFragment extends Fragment {
    public Context appContext;
}
