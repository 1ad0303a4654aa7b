// Stand-in for the COUI SDK's COUIPanelFragment (vendor UI library): the content fragment of a bottom
// sheet, with a drag handle, a title, a toolbar and a container (getContentResId) for the panel's content.
// Subclasses fill it in initView(panelView).
package com.coui.appcompat.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class COUIPanelFragment extends Fragment {
    /** Asked when the user drags the panel down; false keeps it open. */
    public interface PanelDragListener {
        boolean onDragWhileEditing();
    }

    private View dragView;
    private TextView titleView;
    private Toolbar toolbar;
    private int contentResId = View.NO_ID;
    private DialogInterface.OnKeyListener dialogOnKeyListener;
    private PanelDragListener panelDragListener;
    private View.OnTouchListener outSideViewOnTouchListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        dragView = new View(inflater.getContext());
        dragView.setBackgroundColor(0x33000000);
        LinearLayout.LayoutParams dragLp = new LinearLayout.LayoutParams((int) (32 * density), (int) (4 * density));
        dragLp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        dragLp.topMargin = (int) (8 * density);
        root.addView(dragView, dragLp);
        titleView = new TextView(inflater.getContext());
        root.addView(titleView);
        toolbar = new Toolbar(inflater.getContext());
        root.addView(toolbar);
        FrameLayout content = new FrameLayout(inflater.getContext());
        contentResId = View.generateViewId();
        content.setId(contentResId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof androidx.fragment.app.DialogFragment) {
            android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) getParentFragment()).getDialog();
            if (dialog != null) {
                dialog.setOnKeyListener((d, keyCode, event) ->
                        dialogOnKeyListener != null && dialogOnKeyListener.onKey(d, keyCode, event));
            }
        }
        initView(view);
    }

    /** Fills the panel; called once its view exists. */
    public void initView(View panelView) {
    }

    public void hideDragView() {
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
        }
    }

    @Nullable
    public View getTitleView() {
        return titleView;
    }

    @Nullable
    public View getToolbar() {
        return toolbar;
    }

    public int getContentResId() {
        return contentResId;
    }

    public void setDialogOnKeyListener(@Nullable DialogInterface.OnKeyListener listener) {
        dialogOnKeyListener = listener;
    }

    public void setPanelDragListener(@Nullable PanelDragListener listener) {
        panelDragListener = listener;
    }

    @Nullable
    public PanelDragListener getPanelDragListener() {
        return panelDragListener;
    }

    public void setOutSideViewOnTouchListener(@Nullable View.OnTouchListener listener) {
        outSideViewOnTouchListener = listener;
    }

    @Nullable
    public View.OnTouchListener getOutSideViewOnTouchListener() {
        return outSideViewOnTouchListener;
    }
}
