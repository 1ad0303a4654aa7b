/*
 * Shows a row of chips that act as mutually exclusive tabs, builds them from a title array given
 * in XML and reports each change of selection to one listener. init inflates the container and
 * builds the tabs through populateTabs, which calls addTab for each title and then marks one chip
 * as selected. Clicks go through onClick, which moves the checked state and notifies the listener.
 * The first measure pass rebuilds every tab so the chips fill the measured height. The selected
 * index survives recreation through SavedState.
 */
package com.oplus.alarmclock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.coui.appcompat.chip.COUIChip;
import com.google.android.material.chip.Chip;
import com.oplus.alarmclock.R;

import config.ConfigurationUtils;

import log.Logger;

public class AlarmTypeTab extends FrameLayout implements View.OnClickListener {
    /**
     * Copies the system configuration into a fresh Configuration, so a null result or a thrown
     * exception leaves fontScale at the fresh object's own value instead of failing.
     */
    @SuppressLint("NewApi")
    public static float getFontSize() {
        float fontScale;
        Configuration configuration = new Configuration();
        try {
            Configuration systemConfiguration = ConfigurationUtils.getConfiguration();
            if (systemConfiguration != null) {
                configuration.updateFrom(systemConfiguration);
            }
        } catch (Exception e) {
            Logger.error("AlarmTypeTab", "Unable to retrieve font size");
        }
        fontScale = configuration.fontScale;
        Logger.info("AlarmTypeTab", "getFontSize(), Font size is " + fontScale);
        return fontScale;
    }

    /**
     * Position of the selected chip inside tabContainer, or -1 until one is selected; it is kept
     * in step with selectedChip by setSelectedOnView.
     */
    public int selectedIndex = -1;
    public COUIChip selectedChip = null;
    public LinearLayout tabContainer;
    /**
     * One params object per tab role, so a change to it, such as the height change in onMeasure,
     * applies to every tab built with it later.
     */
    public LinearLayout.LayoutParams firstParams;
    public LinearLayout.LayoutParams lastParams;
    public LinearLayout.LayoutParams middleParams;
    /**
     * Stays 0 until the first onMeasure, which records the container's height and rebuilds the
     * tabs once.
     */
    public int tabHeight;
    public OnTabSelectedListener listener = null;

    public AlarmTypeTab(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    /**
     * Inflates a chip for the given title. Position 1 marks the first tab,
     * -1 the last one and 0 any tab in between.
     */
    public final void addTab(Context context, CharSequence title, int position) {
        COUIChip chip = (COUIChip) LayoutInflater.from(context).inflate(R.layout.alarm_tab_item, this.tabContainer, false);
        // Above a 1.25 font scale the size is a fixed 16.25dp (13 × 1.25), so at a scale of 1.5
        // the text stays at 16.25dp rather than growing to 19.5dp.
        if (getFontSize() >= 1.25f) {
            chip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.25f);
        } else {
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        }
        chip.setText(title);
        // Any position other than 1, 0 or -1 inflates the chip without adding it to the container.
        if (position != -1) {
            if (position != 0) {
                if (position == 1) {
                    this.tabContainer.addView(chip, this.firstParams);
                }
            } else {
                this.tabContainer.addView(chip, this.middleParams);
            }
        } else {
            this.tabContainer.addView(chip, this.lastParams);
        }
        // Every chip reports to this view, so onClick is the single place where selection changes.
        chip.setOnClickListener(this);
    }

    public final void init(Context context, AttributeSet attributeSet) {
        FrameLayout.inflate(context, R.layout.alarm_type_tab_layout, this);
        this.tabContainer = (LinearLayout) getChildAt(0);
        // Zero width with equal weights gives each chip the same share of the row, whatever the
        // length of its title.
        this.middleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        this.firstParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        this.lastParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams middle = this.middleParams;
        middle.weight = 2.0f;
        LinearLayout.LayoutParams first = this.firstParams;
        first.weight = 2.0f;
        LinearLayout.LayoutParams last = this.lastParams;
        last.weight = 2.0f;
        if (attributeSet != null) {
            try {
                TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AlarmTypeTab);
                // Half the spacing goes on each facing side: with a 20px spacing, two neighbours
                // get 10px each, a 20px gap. The first tab has only an end margin and the last
                // only a start margin, so the outer edges stay flush.
                int margin = typedArray.getDimensionPixelSize(R.styleable.AlarmTypeTab_alarmTabSpacing, context.getResources().getDimensionPixelSize(R.dimen.layout_dp_10)) / 2;
                middle.setMargins(margin, 0, margin, 0);
                first.setMarginEnd(margin);
                last.setMarginStart(margin);
                CharSequence[] textArray = typedArray.getTextArray(R.styleable.AlarmTypeTab_alarmTabTitles);
                if (textArray != null && textArray.length > 0) {
                    populateTabs(textArray);
                } else {
                    // A missing or empty title list still shows one tab, laid out with the middle
                    // params.
                    addTab(context, context.getText(R.string.alert_no_ring), 0);
                }
                // Recycling only runs when no exception was thrown; a failure is only logged, and
                // the view keeps whatever tabs were added before it.
                typedArray.recycle();
            } catch (Exception e) {
                Logger.error("AlarmTypeTab", "init " + e.getMessage());
            }
        }
    }

    /**
     * Making the chip non-checkable after checking it keeps a second tap from unchecking the
     * current tab.
     */
    private void setSelectedOnView(COUIChip chip) {
        chip.setChecked(true);
        chip.setCheckable(false);
        this.selectedChip = chip;
        this.selectedIndex = this.tabContainer.indexOfChild(chip);
    }

    public int getCurrentSelectedItem() {
        return this.selectedIndex;
    }

    public View getTabAt(int index) {
        if (this.tabContainer != null) {
            return this.tabContainer.getChildAt(index);
        }
        return null;
    }

    /**
     * A tap on the chip that is already selected does nothing and triggers no callback.
     */
    @Override
    public void onClick(View view) {
        int previousIndex = this.selectedIndex;
        Chip chip = this.selectedChip;
        if (view != chip) {
            if (chip != null) {
                // The old chip is made checkable again before it is unchecked, undoing what
                // setSelectedOnView did to it.
                chip.setCheckable(true);
                this.selectedChip.setChecked(false);
            }
            setSelectedOnView((COUIChip) view);
            // previousIndex was read before setSelectedOnView overwrote selectedIndex, so the
            // listener gets both the new and the old position.
            if (this.listener != null) {
                this.listener.onTabSelected(this.selectedIndex, previousIndex);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so the container's measured height can be read just below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (this.tabHeight == 0) {
            this.tabHeight = getChildAt(0).getMeasuredHeight();
            // Rebuild the tabs so they fill the measured height
            int childCount = this.tabContainer.getChildCount();
            CharSequence[] titles = new CharSequence[childCount];
            // Each pass takes child 0 because removing it moves the next tab to index 0, so with
            // three tabs the titles come out in their original order.
            for (int index = 0; index < childCount; index++) {
                TextView tab = (TextView) this.tabContainer.getChildAt(0);
                titles[index] = tab.getText();
                this.tabContainer.removeView(tab);
            }
            this.middleParams.height = LayoutParams.MATCH_PARENT;
            this.firstParams.height = LayoutParams.MATCH_PARENT;
            this.lastParams.height = LayoutParams.MATCH_PARENT;
            // Rebuilding keeps selectedIndex, so populateTabs selects the same position again
            // without calling the listener.
            populateTabs(titles);
        }
        // In the remaining UNSPECIFIED case, the stored pixel height is passed directly as the
        // spec.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, this.tabHeight);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restoring goes through callOnClick, so the listener hears about the restored selection
        // as if it were a tap.
        setSelectedIndex(SavedState.getSelectedIndex(savedState));
    }

    @Override
    @Nullable
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // With nothing selected, the plain superclass state is saved and restore takes the
        // superclass path.
        if (this.selectedIndex == -1) {
            return superState;
        }
        SavedState savedState = new SavedState(superState);
        SavedState.setSelectedIndex(savedState, this.selectedIndex);
        return savedState;
    }

    /**
     * With a single title it becomes the first tab; with two, one first and one last; only titles
     * between the ends get the middle params.
     */
    public void populateTabs(CharSequence[] titles) {
        this.tabContainer.removeAllViews();
        Context context = getContext();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            int position = 0;
            if (i == 0) {
                position = 1;
            } else if (i == length - 1) {
                position = -1;
            }
            addTab(context, titles[i], position);
        }
        int index = this.selectedIndex;
        // A stored index still in range is kept; otherwise the first chip is chosen, as after
        // init, where selectedIndex is still -1.
        setSelectedOnView(index >= 0 && index < this.tabContainer.getChildCount() ? (COUIChip) this.tabContainer.getChildAt(this.selectedIndex) : (COUIChip) this.tabContainer.getChildAt(0));
    }

    public void setListener(OnTabSelectedListener onTabSelectedListener) {
        this.listener = onTabSelectedListener;
    }

    /**
     * Selects by simulating a click on that chip, which runs onClick and notifies the listener;
     * the current index is a no-op.
     */
    public void setSelectedIndex(int index) {
        if (index != this.selectedIndex) {
            this.tabContainer.getChildAt(index).callOnClick();
        }
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * Stays -1 until set, mirroring the view's own default.
         */
        public int selectedIndex = -1;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public static int getSelectedIndex(SavedState state) {
            return state.selectedIndex;
        }

        /**
         * Returns the index it stored.
         */
        public static int setSelectedIndex(SavedState state, int index) {
            state.selectedIndex = index;
            return index;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            // Written after the superclass state, the same order in which the Parcel constructor
            // reads it back.
            parcel.writeInt(this.selectedIndex);
        }

        public SavedState(Parcel parcel) {
            super(parcel);
            this.selectedIndex = parcel.readInt();
        }
    }

    public interface OnTabSelectedListener {
        /**
         * Both values are chip positions in the container; oldIndex is -1 if no chip was selected
         * before.
         */
        void onTabSelected(int newIndex, int oldIndex);
    }
}
