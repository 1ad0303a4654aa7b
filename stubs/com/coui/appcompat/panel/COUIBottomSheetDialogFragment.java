// Stand-in for the COUI SDK's COUIBottomSheetDialogFragment (vendor UI library): a Material
// BottomSheetDialogFragment whose sheet holds one panel fragment (setMainPanelFragment), at a set height
// or at the maximum height.
package com.coui.appcompat.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private static final String PANEL_TAG = "coui_main_panel";

    private Fragment mainPanelFragment;
    private int height;
    private boolean showInMaxHeight;
    private FrameLayout container;

    public void setHeight(int px) {
        height = px;
        if (getDialog() instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) getDialog()).setHeight(px);
        }
    }

    public void setIsShowInMaxHeight(boolean max) {
        showInMaxHeight = max;
        if (getDialog() instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) getDialog()).setIsShowInMaxHeight(max);
        }
    }

    /** The fragment shown inside the sheet. */
    public void setMainPanelFragment(Fragment fragment) {
        mainPanelFragment = fragment;
        if (container != null && isAdded()) {
            attachPanel();
        }
    }

    @Nullable
    public Fragment getMainPanelFragment() {
        return mainPanelFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext(), getTheme());
        dialog.setHeight(height);
        dialog.setIsShowInMaxHeight(showInMaxHeight);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        container.setId(View.generateViewId());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment restored = getChildFragmentManager().findFragmentByTag(PANEL_TAG);
        if (restored != null && mainPanelFragment == null) {
            mainPanelFragment = restored;
        }
        if (mainPanelFragment != null) {
            attachPanel();
        }
    }

    private void attachPanel() {
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), mainPanelFragment, PANEL_TAG)
                .commitNowAllowingStateLoss();
    }

    /** A short shake of the sheet telling the user it cannot be closed now. */
    public void doFeedbackAnimation() {
        View view = getView();
        if (view != null) {
            float d = 12 * view.getResources().getDisplayMetrics().density;
            view.animate().translationY(d).setDuration(80).withEndAction(
                    () -> view.animate().translationY(0).setDuration(120).start()).start();
        }
    }
}
