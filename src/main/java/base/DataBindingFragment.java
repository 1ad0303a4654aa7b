/*
 * Gives each page one inflate path. onAttach stores the context and calls the no-argument hook,
 * onCreateView inflates the layout through data binding and calls onCreateContentView before
 * returning the root, and onDestroyView unbinds. Subclasses override the empty hooks for data
 * refresh, reshowing and text size. They share the toolbar setup and the layout-style checks,
 * which fall back to getContext when hostContext is not set.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import alarm.util.DeviceUtils;

/**
 * Base of the clock's pages (world clock, stopwatch): inflates getLayoutResId() through
 * DataBindingUtil into viewBinding, then calls the onCreateContentView hook. hostContext is the page's
 * context from onAttach on.
 */
public abstract class DataBindingFragment<T extends ViewDataBinding> extends Fragment {
    protected T viewBinding;
    protected Context hostContext;
    /** True while the page is the pager's current, visible page. */
    protected boolean isCurrentPage;

    /** The page's layout. */
    public abstract int getLayoutResId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostContext = context;
        onAttach();
    }

    /** Hook run once hostContext is set. */
    public void onAttach() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned root to container
        // itself.
        viewBinding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false);
        // Lets LiveData bound in the layout update the views as the fragment's lifecycle allows.
        viewBinding.setLifecycleOwner(this);
        // Runs before the root is returned, so the hook can set up views before the page shows
        // them.
        onCreateContentView(inflater, container);
        return viewBinding.getRoot();
    }

    /** Hook run right after the binding is inflated; viewBinding is set. */
    public void onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewBinding != null) {
            // Unbinding stops the binding from updating views that are being destroyed.
            viewBinding.unbind();
        }
    }

    /** The page's root view, once created. */
    @Nullable
    public View getContentView() {
        // Falls back to getView when no binding was made; it is null before onCreateView.
        return viewBinding != null ? viewBinding.getRoot() : getView();
    }

    public DeviceUtils.LayoutStyle getLayoutStyle() {
        // hostContext is used when set; before onAttach it is null and getContext is asked
        // instead.
        return DeviceUtils.getLayoutStyle(hostContext != null ? hostContext : getContext());
    }

    /** A large screen in landscape: the page shows its parts side by side. */
    public boolean isWideLayout() {
        return getLayoutStyle() == DeviceUtils.LayoutStyle.LARGE_HORIZONTAL;
    }

    /**
     * Sets up the page's own toolbar (inside coordinator, under appBar): its menu is menuRes. divider
     * is the optional line under the app bar.
     */
    public void setupToolbar(@Nullable View coordinator, @Nullable COUIToolbar toolbar, @Nullable AppBarLayout appBar,
            @Nullable View divider, int menuRes) {
        if (toolbar == null) {
            return;
        }
        // Cleared first so that calling this again does not add the menu twice; a menuRes of 0
        // leaves the menu empty.
        toolbar.getMenu().clear();
        if (menuRes != 0) {
            toolbar.inflateMenu(menuRes);
        }
    }

    /** Makes toolbar the page's action bar: its menu items go to onOptionsItemSelected. */
    public void setSupportToolbar(@Nullable COUIToolbar toolbar) {
        if (toolbar != null) {
            // Menu clicks go to the fragment's onOptionsItemSelected, whose result tells the
            // toolbar whether the click was handled.
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }
    }

    /** The page's data changed (eventType says what); subclasses reload. */
    public void onDataRefresh(int eventType) {
    }

    /** The page became visible again; subclasses reload their data. */
    public void reloadOnShow() {
    }

    /** The text-size level changed; subclasses re-measure. */
    public void onLevelChanged(int level) {
    }

    /** Settings is about to open from this page: pending UI (menus) is closed. */
    public void prepareOpenSettings() {
        if (getActivity() != null) {
            // Without an activity, as when the page is detached, nothing is closed.
            getActivity().closeOptionsMenu();
        }
    }
}
