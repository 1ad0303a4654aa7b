/*
 * Feeds a RecyclerView with one row per city and, outside edit mode, one trailing filler row that
 * can pad the list down to the bottom of the view. Binding a city row sets the clock's time zone
 * and colors, fits the city name into the width left beside the clock, and lays out the check box
 * and drag button for selection mode (displayMode 1) or normal mode (2). The clock and row widths
 * are measured once after layout and cached in clockWidth and viewWidth until setCities or
 * resetClockSizes clears them. Drags go through the drag button, onItemMove and each holder's
 * enter and drop animators, which share the static draggingActive flag.
 */
package app.worldclock.citylist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.alarmclock.view.GlobalDigitalClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import alarm.util.AlarmActionDispatcher;
import alarm.util.AppStateUtils;
import alarm.util.DeviceUtils;
import alarm.util.DeviceUtils.LayoutStyle;
import alarm.util.TextSizeUtils;

import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;
import app.clock.ui.ItemDragListener;
import app.clock.ui.WorldClockBaseFragment2;

import app.theme.ThemeUtils;
import anim.AnimationHelper;
import com.oplus.alarmclock.R;
import utils.ViewUtils;
import log.Logger;

/**
 * Adapter that provides the city list data to the RecyclerView.
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of a city row; the filler row uses view type 1, returned by getItemViewType for
     * the last position.
     */
    private static final int ITEM_LIST = 0;

    private static final String CLASS_NAME = "CityListAdapter";
    /**
     * Backing list for the city rows. setCities copies entries into it, and onItemMove reorders it
     * in place.
     */
    public final List<CityInfo> cities = new ArrayList<>();
    public Context context;
    public RecyclerView recyclerView;
    /**
     * Horizontal shift handed to the animation helper when it positions the check box and clock.
     */
    public int itemOffset;
    public LayoutStyle layoutStyle;
    public float largeTextSize;

    public float smallTextSize;
    public int spacing;
    public float fontScale;
    public boolean heightFillEnabled;
    /**
     * Fallback row height for the filler calculation: the 106dp dimension plus the 12dp spacing.
     */
    public int minHeight;
    /**
     * View of the row bound at position 0; getEmptyItemHeight measures it to estimate the height
     * of one row.
     */
    public View headerView;

    public AnimationHelper animationHelper;
    public boolean dropDisabled;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    // the display mode.
    public int displayMode = 2;
    public View.OnLongClickListener longClickListener;
    /**
     * Position recorded by a normal-mode long click just before the outer long-click listener
     * runs.
     */
    public int pressedPosition;
    public boolean showOffset;
    public ItemClickListener itemClickListener;
    public ItemDragListener callback;
    public TouchHoldHelper clockListDragHelper;
    public boolean editing;
    // Whether the country suffix is left out of special city names
    public boolean suppressSuffix = false;
    /**
     * City ids that get their country appended to the displayed name.
     */
    public List<Integer> specialIds;
    /**
     * Static, so one flag is shared by every adapter and holder. onItemMove sets it, and only a
     * drop animation that ends while it is set clears it.
     */
    public static boolean draggingActive;
    /**
     * Name last built by bindCityItem; it is overwritten on each bind.
     */
    public String displayName;
    /**
     * Cached clock width; 0 means not measured yet, and updateTextLayout then waits for layout
     * before fitting the name.
     */
    public int clockWidth = 0;
    public int viewWidth = 0;

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public CityListAdapter(Context context, ItemDragListener callback, LayoutStyle layoutStyle) {
        this.context = context;
        this.layoutStyle = layoutStyle;
        // With a null context the dimensions stay 0. Item touches and releaseDragHelper rely on the
        // drag helper, so it is created either way.
        if (context != null) {
            Resources resources = context.getResources();
            itemOffset = resources.getDimensionPixelOffset(R.dimen.layout_dp_40_F);
            largeTextSize = resources.getDimension(R.dimen.text_size_sp_20);
            smallTextSize = resources.getDimension(R.dimen.text_size_sp_14);
            spacing = resources.getDimensionPixelSize(R.dimen.layout_dp_12);
            fontScale = resources.getConfiguration().fontScale;
            minHeight = resources.getDimensionPixelOffset(R.dimen.layout_dp_106) + resources.
                    getDimensionPixelSize(R.dimen.layout_dp_12);
        }
        clockListDragHelper = new TouchHoldHelper();
        this.callback = callback;
        suppressSuffix = AppStateUtils.shouldSuppressSuffix(AlarmClockApplication.getInstance());
        specialIds = Arrays.asList(SpecialCityIds.getSpecialIds());
        animationHelper = new AnimationHelper(context);
    }

    /**
     * Passes every row touch to the drag helper, with the flag true only in selection mode. It
     * returns false so the row's own click and long-click handling still run.
     */
    public final boolean onItemTouch(View view, MotionEvent event) {
        clockListDragHelper.onTouch(view, event, displayMode == 1);
        return false;
    }

    /**
     * Runs after layout, when the clock and row report real widths. It caches both widths for
     * later binds and fits the name into the rest. For example, a 1000px row, a 400px clock and a
     * 150px date offset leave 450px.
     */
    public final void updateCityNameWidth(@NonNull GlobalDigitalClock timeView, View rootView, int dateOffsetWidth,
                                     TextView cityNameView, String displayCityName) {
        clockWidth = timeView.getWidth();
        viewWidth = rootView.getWidth();
        int calculatedWidth = viewWidth - clockWidth - dateOffsetWidth;
        fitTextToWidth(cityNameView, displayCityName, calculatedWidth);
    }

    public void onItemMove(int fromPosition, int toPosition, boolean isContinues) {
        // The size is logged so a move against a list that has changed can be traced.
        Logger.debug(CLASS_NAME, "onItemMove sourcePosition : " + fromPosition + " targetPosition : " + toPosition + ";" + cities.size());
        // The shared drag flag is set before the bounds check, so even a rejected move marks a
        // drag as active.
        setDragging(true);
        boolean validFrom = fromPosition >= 0 && fromPosition < cities.size();
        boolean validTo = toPosition >= 0 && toPosition < cities.size();
        if (!validFrom || !validTo) {
            return;
        }
        // A continuous move shifts one item and keeps the others in order by swapping neighbours.
        // For [A,B,C,D], moving 0 to 2 gives [B,C,A,D], while a plain swap gives [C,B,A,D].
        // notifyItemMoved describes the shifted result; a plain swap then also moves the other
        // item from next to toPosition back to fromPosition (no move when the two are neighbours).
        if (!isContinues) {
            Collections.swap(cities, fromPosition, toPosition);
        } else if (fromPosition < toPosition) {
            for (int index = fromPosition; index < toPosition; index++) {
                Collections.swap(cities, index, index + 1);
            }
        } else {
            for (int index = fromPosition; index > toPosition; index--) {
                Collections.swap(cities, index, index - 1);
            }
        }
        // For a plain swap from 0 to 2, this call reports 0 to 2 and the call below reports 1 to
        // 0, which leaves the RecyclerView showing [C,B,A,D].
        notifyItemMoved(fromPosition, toPosition);
        if (!isContinues) {
            notifyItemMoved(fromPosition < toPosition ? toPosition - 1 : toPosition + 1, fromPosition);
        }
    }

    /**
     * Receives row taps in selection mode, with the adapter position at the time of the tap.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Sets the callback interface for {@link CompoundButton.OnCheckedChangeListener}.
     *
     * @param listener the {@link CompoundButton.OnCheckedChangeListener}
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * Sets edit mode.
     *
     * @param editing true, if it is in edit mode.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * Enable or disable offset text.
     *
     * @param showOffset true, if the offset text should be shown
     */
    public void setShowOffset(boolean showOffset) {
        this.showOffset = showOffset;
    }

    /**
     * Enables or disables drop functionality.
     *
     * @param disabled true, if drop should be ignored
     */
    public void setDropDisabled(boolean disabled) {
        this.dropDisabled = disabled;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationHelper.setEnabled(enabled);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setLayoutStyle(LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    /**
     * Tries three text sizes from largest to smallest and keeps the first whose measured width is
     * strictly less than the target. If none fits, it uses the smallest size on two lines.
     */
    public final void fitTextToWidth(TextView cityNameView, String displayCityName, int calculatedWidth) {
        // Set text first
        cityNameView.setText(displayCityName);
        ConstraintLayout.LayoutParams cityNameLayoutParams = (ConstraintLayout.LayoutParams) cityNameView.getLayoutParams();
        // The name view is given exactly the computed width, so the measurements below are
        // compared against the space it really has.
        cityNameLayoutParams.width = calculatedWidth;
        cityNameView.setLayoutParams(cityNameLayoutParams);

        float textSizeSp = context.getResources().getDimension(R.dimen.text_size_sp_19);
        float sizeHSp = context.getResources().getDimension(R.dimen.text_size_sp_18);
        float sizeVSp = context.getResources().getDimension(R.dimen.text_size_sp_16);
        // The MIDDLE style keeps the largest size but drops the two fallbacks to 14 and 12.
        if (layoutStyle == LayoutStyle.MIDDLE) {
            textSizeSp = context.getResources().getDimension(R.dimen.text_size_sp_19);
            sizeHSp = context.getResources().getDimension(R.dimen.text_size_sp_14);
            sizeVSp = context.getResources().getDimension(R.dimen.text_size_sp_12);
        }

        // Obtain the Typeface from the TextView
        Typeface typeface = cityNameView.getTypeface();

        // Each candidate goes through the same scaling call with the same argument, so the
        // measurements match the size the text would get once applied.
        float measureWithLarge = TextSizeUtils.measureTextWidth(displayCityName,
                AlarmActionDispatcher.getScaledSize(context, textSizeSp, 3), typeface);
        float measureWithHorizontal = TextSizeUtils.measureTextWidth(displayCityName,
                AlarmActionDispatcher.getScaledSize(context, sizeHSp, 3), typeface);
        float measureWithVertical = TextSizeUtils.measureTextWidth(displayCityName,
                AlarmActionDispatcher.getScaledSize(context, sizeVSp, 3), typeface);

        // Reset to one line on each call, so a recycled view that had been set to two lines does
        // not keep the extra line.
        cityNameView.setMaxLines(1);
        // Compare the measured width to the TextView's width
        if (measureWithLarge < calculatedWidth) {
            // largest size is used
        } else if (measureWithHorizontal < calculatedWidth && measureWithLarge >= calculatedWidth) {
            textSizeSp = sizeHSp;
        } else if (measureWithVertical < calculatedWidth && measureWithHorizontal >= calculatedWidth) {
            textSizeSp = sizeVSp;
        } else {
            cityNameView.setMaxLines(2);
            textSizeSp = sizeVSp;
        }
        // The chosen size is applied with the configured font scale, so the text is measured and
        // drawn under the same scaling.
        ViewUtils.setSuitableFontSize(cityNameView, textSizeSp, fontScale, 3);
    }

    /**
     * The offset reserved for the date text is the sum of two fixed dimensions, for example 32dp
     * plus 15dp.
     */
    public final void updateTextLayout(TextView cityNameView, View rootView, final GlobalDigitalClock timeView, final String displayCityName) {
        Resources resources = context.getResources();
        int dateOffsetWidth = (int) (resources.getDimension(R.dimen.layout_dp_32) + resources.
                getDimension(R.dimen.layout_dp_15));
        if (clockWidth == 0) {
            // Posting defers the measurement until the clock has been laid out. Until then its
            // width would read 0.
            timeView.post(() -> updateCityNameWidth(timeView, rootView, dateOffsetWidth, cityNameView, displayCityName));
        } else {
            // The cached widths are reused here, so later binds fit the name without waiting for a
            // layout pass.
            fitTextToWidth(cityNameView, displayCityName, viewWidth - clockWidth - dateOffsetWidth);
        }
    }

    /**
     * Sets the list of cities.
     *
     * @param cities the current city data
     */
    public void setCities(List<CityInfo> cities) {
        // Clearing the cached width makes the next bind measure again, since the new rows may be
        // laid out differently.
        clockWidth = 0;
        this.cities.clear();
        // A null list leaves the adapter empty and does not fail.
        if (cities != null) {
            this.cities.addAll(cities);
        }
    }

    @Override
    public int getItemCount() {
        // Outside edit mode one extra position is added for the filler row. For 3 cities that
        // gives 4 items, and position 3 is the filler.
        return cities.size() + (!editing ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // Positions outside the city list, including the filler row, get -1.
        if (cities.size() <= 0 || position < 0 || position >= cities.size()) {
            return -1L;
        }
        return cities.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position outside edit mode is the filler. In edit mode every position is a
        // city row.
        return ((position == getItemCount() - 1) && !this.editing) ? 1 : 0;
    }

    /**
     * Sets the {@link #displayMode} attribute value, specifying which mode the adapter is currently
     * in: 1 for the selection mode with check boxes, or 2 for the normal mode.
     *
     * @param displayMode the value of display mode
     */
    public void setDisplayMode(int displayMode, boolean isNotify) {
        this.displayMode = displayMode;
        // With no cities the row animations are turned off, so switching modes animates nothing.
        if (getCities().isEmpty()) {
            animationHelper.setEnabled(false);
        } else {
            animationHelper.setEnabled(true);
        }
        if (isNotify) {
            // Without this notify the new mode takes effect only as rows are bound again.
            this.notifyDataSetChanged();
        }
    }

    /**
     * Marks only the city with the matching id as visible and every other city as hidden. It does
     * not notify, so the bound check boxes change only on the next bind.
     */
    public void setSelectedId(int selectedId) {
        for (CityInfo cityInfo : cities) {
            if (cityInfo.getCityId() == selectedId) {
                cityInfo.setVisible(true);
            } else {
                cityInfo.setVisible(false);
            }
        }
    }

    public void clearHeader() {
        this.headerView = null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Span sizes are only set when the layout manager is a grid.
        if (lm instanceof GridLayoutManager) {
            ((GridLayoutManager) lm).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every item takes a span size of 2 when there is exactly one city or the
                    // style is LARGE_HORIZONTAL, except in the MIDDLE style.
                    if ((getCityList(CityListAdapter.this).size() == 1 || LayoutStyle.LARGE_HORIZONTAL == getStyleOf(CityListAdapter.this))
                            && LayoutStyle.MIDDLE != getStyleOf(CityListAdapter.this)) {
                        return 2;
                    }
                    // In the MIDDLE style only the filler row takes a span size of 2. City rows
                    // take 1 and sit two to a line.
                    return (LayoutStyle.MIDDLE == getStyleOf(CityListAdapter.this)
                            && 1 == getItemViewType(position)) ? 2 : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case ITEM_LIST:
                CityInfo cityInfo = cities.get(position);
                bindCityItem((CityViewHolder) holder, cityInfo, position);
                break;
            case 1:
                EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
                // The height is worked out again on every bind, so it follows the current city
                // count and measured sizes.
                int viewHeight = getEmptyItemHeight();
                //Fills the remain height of the recycleView.
                emptyHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
                break;
            default:
                break;
        }

        // Rows are given the drag hint for accessibility only in edit mode with a context.
        // Otherwise the description is cleared, so a recycled row does not keep the hint.
        if (!(this.editing && this.context != null)) {
            holder.itemView.setContentDescription(null);
            return;
        }
        holder.itemView.setContentDescription(this.context.getString(R.string.talk_back_voice_drag));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_LIST:
                if (context == null) {
                    // Falls back to the application context when the adapter was built without
                    // one.
                    context = AlarmClockApplication.getInstance();
                }
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View itemView = layoutInflater.inflate(R.layout.global_city_list_item_view, viewGroup, false);
                // Each row routes its touches to onItemTouch and then to the drag helper.
                itemView.setOnTouchListener((v, event) -> onItemTouch(v, event));
                CityViewHolder cityViewHolder = new CityViewHolder(itemView, callback);
                if (cityViewHolder.dragButton != null) {
                    cityViewHolder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // With no drag callback the touch is not consumed, so the button
                            // behaves as a plain view.
                            if (getCallback(CityListAdapter.this) == null) {
                                return false;
                            }
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Pressing the drag button hands this holder to the callback,
                                    // which starts the drag from it.
                                    getCallback(CityListAdapter.this).onHolderChanged(cityViewHolder);
                                    Logger.debug(CLASS_NAME, "ACTION_DOWN");
                                    break;
                                case MotionEvent.ACTION_UP:
                                    Logger.debug(CLASS_NAME, "ACTION_UP");
                                    break;
                                default:
                                    Logger.debug(CLASS_NAME, "ACTION : " + event.getAction());
                                    break;
                            }
                            // Every drag-button event is consumed once a callback exists, so the
                            // row under it never sees the press.
                            return true;
                        }
                    });
                }
                viewHolder = cityViewHolder;
                break;
            default:
                if (context == null) {
                    context = AlarmClockApplication.getInstance();
                }
                LayoutInflater inflater = LayoutInflater.from(context);
                View emptyView = inflater.inflate(R.layout.alarm_list_item_empty, viewGroup, false);
                viewHolder = new EmptyViewHolder(emptyView);
                break;
        }
        return viewHolder;
    }

    /**
     * Releases the list drag helper.
     */
    public void releaseDragHelper() {
        // Checked for null before use, because the field is public and can be reassigned.
        if (clockListDragHelper != null) {
            clockListDragHelper.reset();
        }
    }

    /**
     * Resets the cached clock widget sizes for city items.
     */
    public void resetClockSizes(){
        // Clears both cached widths, so the next bind measures again after layout.
        clockWidth = 0;
        viewWidth = 0;
    }

    public void bindCityItem(@NonNull CityViewHolder holder, CityInfo cityInfo, int position) {
        // The first row is kept as a sample whose measured height getEmptyItemHeight uses.
        if (position == 0) {
            headerView = holder.rootView;
        }
        holder.rootView.setTag(holder);
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In normal mode a long click records the position from bind time and calls the
                // outer listener. In selection mode it hands the holder to the drag callback
                // instead. In both modes the event is consumed.
                if (getDisplayMode(CityListAdapter.this) == 2) {
                    if (getLongClickListener(CityListAdapter.this) != null) {
                        setPressedPosition(CityListAdapter.this, position);
                        getLongClickListener(CityListAdapter.this).onLongClick(holder.rootView);
                    }
                } else if (getCallback(CityListAdapter.this) != null) {
                    getCallback(CityListAdapter.this).onHolderChanged(holder);
                }

                return true;
            }
        });

        String timezone = cityInfo.getTimezone();
        holder.timeView.setTimeZoneID(timezone);
        // With theme coloring on, the clock color follows night mode. Otherwise the clock and its
        // AM/PM text both use the default text color.
        if (AppStateUtils.useThemeColor(context)) {
            int color;
            if (ThemeUtils.isNightMode(context)) {
                color=context.getColor(R.color.white_text_color_alpha_10);
                holder.timeView.setColor(color, 1.0F);
            } else {
                color=context.getColor(R.color.list_item_title_text_color);
                holder.timeView.setColor(color, 1.0F);
            }
        } else {
            holder.timeView.setColor(context.getColor(R.color.text_default_color), 1.0F);
            holder.timeView.setAmPmViewColor(context.getColor(R.color.text_default_color));
        }
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        // The date offset text is resized only when the first configured locale is not Chinese;
        // Chinese keeps the size from the layout.
        if (locales != null && !locales.isEmpty()) {
            Locale locale = locales.get(0);
            if (locale != null) {
                String language = locale.getLanguage();
                if (language!=null && !"zh".equals(language)) {
                    ViewUtils.setSuitableFontSize(CityViewHolder.getDateOffsetView(holder), smallTextSize, fontScale, 4);
                }
            }
        }

        // Special cities show their country too, unless the suffix is suppressed
        if (!suppressSuffix && specialIds.contains(cityInfo.getCityId())) {
            displayName = cityInfo.getCityName() + " (" + cityInfo.getCountry() + ")";
        } else {
            displayName = cityInfo.getCityName();
        }
        updateTextLayout(CityViewHolder.getCityNameView(holder), holder.rootView, holder.timeView, displayName);

        // The offset text is derived from the same time zone string given to the clock.
        CityViewHolder.getDateOffsetView(holder).setText(CityUtils.getTimeOffsetDescription(timezone));

        // Sets the city info as the rootView tag.
        holder.rootView.setTag(WorldClockBaseFragment2.cityTagKey, cityInfo);
        // Selection mode shows the drag button and the check box, tags the box with the city id,
        // and turns a row tap into an item click. A row recycled from selection mode loses both.
        holder.dragButton.setVisibility(View.GONE);
        holder.rootView.setOnClickListener(null);
        if (this.displayMode == 1) {
            holder.dragButton.setVisibility(View.VISIBLE);
            CityViewHolder.getSelectBox(holder).setVisibility(View.VISIBLE);
            //Tags the CheckBox with the city id.
            CityViewHolder.getSelectBox(holder).setTag(cityInfo.getCityId());
            // The listener is removed before setChecked, so restoring the saved state does not
            // reach the outer checked-change listener as a user toggle.
            CityViewHolder.getSelectBox(holder).setOnCheckedChangeListener(null);
            CityViewHolder.getSelectBox(holder).setChecked(cityInfo.isVisible());
            CityViewHolder.getSelectBox(holder).setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onCheckedChanged(buttonView, isChecked));
            // The city id and the check box are also stored as tags on the row, so code that holds
            // only the row can reach them.
            holder.rootView.setTag(WorldClockBaseFragment2.switchTagKey, cityInfo.getCityId());
            holder.rootView.setTag(R.id.parent, CityViewHolder.getSelectBox(holder));
            holder.rootView.setOnClickListener((View view) -> onItemClick(holder, view));
            // When animation is enabled the row moves into its editing layout with the offset.
            // Otherwise it is placed there at once with no offset.
            if (animationHelper.isEnabled()) {
                animationHelper.layoutItemEditing(holder.timeView, CityViewHolder.getSelectBox(holder), CityViewHolder.getStartLayout(holder), itemOffset);
            } else
            {
                animationHelper.layoutItemStatic(holder.timeView, CityViewHolder.getSelectBox(holder), CityViewHolder.getStartLayout(holder), 0);
            }
        } else if (animationHelper.isEnabled()) {
            // In normal mode the animated layout gets its offset flag only when offsets are shown
            // and drops are allowed.
            animationHelper.layoutItemAnimated(CityViewHolder.getSelectBox(holder), holder.timeView, CityViewHolder.getStartLayout(holder), itemOffset, showOffset && !dropDisabled);
        } else {
            animationHelper.layoutItemStatic(CityViewHolder.getSelectBox(holder), holder.timeView, CityViewHolder.getStartLayout(holder), itemOffset);
        }
    }

    /**
     * Returns the filler row's height. It is 0 when filling is off, and minHeight when the adapter
     * has no RecyclerView. Otherwise it is the RecyclerView height minus the rows, and at least
     * one row height.
     */
    public final int getEmptyItemHeight() {
        if (!heightFillEnabled) {
            return 0;
        }
        if (recyclerView == null) {
            return minHeight;
        }
        int availableHeight = recyclerView.getMeasuredHeight();
        int itemCount = cities.size();
        // One row is the header's measured height plus spacing. Without a header, minHeight is
        // used.
        int itemHeight = (headerView == null) ? minHeight : (headerView.getMeasuredHeight() + spacing);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // In a grid two cities share a line, so the count is halved with integer division: 3
            // cities give 1 line.
            itemCount /= 2;
        }
        availableHeight -= itemCount * itemHeight;
        // In the MIDDLE style an odd city count leaves a half-filled line, and a full row height
        // is taken off for it. Example: height 1000, 3 cities and a 112px row give 1000 - 112 -
        // 112 = 776.
        if (LayoutStyle.MIDDLE == layoutStyle && cities.size() % 2 == 1) {
            availableHeight -= itemHeight;
        }
        if (availableHeight > 0) {
            return availableHeight;
        }
        // When the rows already fill the view, the filler falls back to one row height and is not
        // 0 or negative.
        return itemHeight;
    }

    /**
     * Returns the live backing list and not a copy, so changes made by a caller show up in the
     * adapter.
     */
    public List<CityInfo> getCities() {
        return cities;
    }

    public int getPressedPosition() {
        return pressedPosition;
    }

    public LayoutStyle getLayoutStyle() {
        return layoutStyle;
    }

    public boolean isAnimationRunning() {
        return animationHelper.isRunning();
    }

    /**
     * Holder for the filler row. Its height is set on each bind.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one city row and the two animators that lift the row at the start of a
     * drag and drop it at the end.
     */
    public static class CityViewHolder extends RecyclerView.ViewHolder {
        public GlobalDigitalClock timeView;
        public TextView dateOffsetView;
        public TextView cityNameView;

        public ConstraintLayout startLayout;
        public ItemDragListener callback;
        public COUIButton dragButton;
        public CheckBox selectBox;
        public COUICardListSelectedItemLayout contentLayout;
        public View rootView;

        public AnimatorSet enterAnimator;
        public AnimatorSet dropAnimator;

        /**
         * Constructor.
         *
         * @param view     the current view
         * @param callback the callback {@link ItemDragListener}
         */
        public CityViewHolder(View view, ItemDragListener callback) {
            // The animators are built right after super, because they target itemView, which is
            // already set by then.
            super(view);

            setupAnimators();

            this.rootView = view;
            this.callback = callback;

            contentLayout = view.findViewById(R.id.content_layout);
            contentLayout.setMarginHorizontal(0);
            contentLayout.m(true);

            this.selectBox = view.findViewById(R.id.select);
            this.dragButton = view.findViewById(R.id.drag_image);
            this.cityNameView = view.findViewById(R.id.global_city_cityname);
            this.dateOffsetView = view.findViewById(R.id.global_city_date_offset);
            this.timeView = view.findViewById(R.id.global_addcity_time);
            this.startLayout = view.findViewById(R.id.start_cl);

            // The clock's font size level is 2 for the default language "my" and 3 for all others.
            // The AM/PM level below is always 3.
            if ("my".equals(Locale.getDefault().getLanguage())) {
                this.timeView.setWorldClockSuitableFontSize(2);
            } else {
                this.timeView.setWorldClockSuitableFontSize(3);
            }
            this.timeView.setAmPmSuitableFontSize(3);
        }

        public static CheckBox getSelectBox(CityViewHolder holder) {
            return holder.selectBox;
        }

        public static TextView getDateOffsetView(CityViewHolder holder) {
            return holder.dateOffsetView;
        }

        public static TextView getCityNameView(CityViewHolder holder) {
            return holder.cityNameView;
        }

        public static ItemDragListener getCallback(CityViewHolder holder) {
            return holder.callback;
        }

        public static ConstraintLayout getStartLayout(CityViewHolder holder) {
            return holder.startLayout;
        }

        public final void setupAnimators() {

            buildEnterAnimator();

            buildDropAnimator();

        }

        public final void buildDropAnimator() {
            dropAnimator = new AnimatorSet();
            // Large screens shrink back from 1.04, others from 1.1, matching the enter scale.
            final float finalScale = DeviceUtils.isLargeScreen(itemView.getContext())
                    ? 1.04f
                    : 1.1f;
            // The drop animates scale from the enter animation's end value back to 1 and elevation
            // from 16 to 0, over 400ms.
            ObjectAnimator dropScaleX = ObjectAnimator.ofFloat(itemView, "scaleX", finalScale, 1f);
            ObjectAnimator dropScaleY = ObjectAnimator.ofFloat(itemView, "scaleY", finalScale, 1f);

            ObjectAnimator dropElevation = ObjectAnimator.ofFloat(itemView, "elevation",
                    16f,
                    0f);

            dropAnimator.setDuration(400);
            dropAnimator.setInterpolator(PathInterpolatorCompat.create(0.15f, 0f, 0f, 1f));
            dropAnimator.play(dropScaleX).with(dropScaleY).with(dropElevation);

            dropAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The drag is finished and the shared flag cleared only if a drag is still
                    // active. A drop played outside a drag ends without calling the callback.
                    if (CityListAdapter.isDraggingActive()) {
                        getCallback(CityViewHolder.this).onDragFinished();
                        setDragging(false);
                        Logger.debug(CLASS_NAME, "DropAnimator onAnimationEnd");
                    }
                }
            });
        }

        public final void buildEnterAnimator() {
            enterAnimator = new AnimatorSet();

            // 调整放大倍数：
            // 手机模式(isLargeScreen为false)：放大到 1.1f
            // 大屏模式：1.04f
            final float finalScale = DeviceUtils.isLargeScreen(itemView.getContext())
                    ? 1.04f
                    : 1.1f;

            // 1. 阴影淡入动画
            ObjectAnimator elevIn = ObjectAnimator.ofFloat(itemView, "elevation",
                    0f,
                    16f);
            elevIn.setDuration(300);
            elevIn.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));

            // 2. 缩放动作：从 1f -> 动态计算的 finalScale
            ObjectAnimator scX = ObjectAnimator.ofFloat(itemView, "scaleX", 1f, finalScale);
            scX.setDuration(300);
            scX.setInterpolator(PathInterpolatorCompat.create(0.15f, 0f, 0f, 1f));

            ObjectAnimator scY = ObjectAnimator.ofFloat(itemView, "scaleY", 1f, finalScale);
            scY.setDuration(300);
            scY.setInterpolator(PathInterpolatorCompat.create(0.15f, 0f, 0f, 1f));

            // Scale and elevation run together for 300ms, lifting the row as the drag starts.
            enterAnimator.play(scX).with(scY).with(elevIn);
        }

        public void startDropAnimation() {
            // Ending the enter animation first jumps the row to its full scale, so the drop starts
            // from the same value it animates from.
            if (enterAnimator != null && enterAnimator.isRunning()) {
                enterAnimator.end();
            }
            dropAnimator.start();
        }

        public void startEnterAnimation() {
            // Ending a running drop first puts the row back at scale 1 and elevation 0 before it
            // is lifted again.
            if (dropAnimator != null && dropAnimator.isRunning()) {
                dropAnimator.end();
            }
            enterAnimator.start();
        }
    }

    /**
     * Static accessors used by the anonymous listeners and span lookup to read or set adapter
     * state.
     */
    public static void setPressedPosition(CityListAdapter adapter, int newPosition) {
        adapter.pressedPosition = newPosition;
    }

    public static List getCityList(CityListAdapter adapter) {
        return adapter.cities;
    }

    public static int getDisplayMode(CityListAdapter adapter) {
        return adapter.displayMode;
    }

    public static View.OnLongClickListener getLongClickListener(CityListAdapter adapter) {
        return adapter.longClickListener;
    }

    public static LayoutStyle getStyleOf(CityListAdapter adapter) {
        return adapter.layoutStyle;
    }

    public static ItemDragListener getCallback(CityListAdapter adapter){
        return adapter.callback;
    }

    public static void setDragging(boolean dragging){
        draggingActive = dragging;
    }

    public static boolean isDraggingActive(){
        return draggingActive;
    }

    public void setHeightFill(boolean heightFill) {
        this.heightFillEnabled = heightFill;
    }

    /**
     * Passes selection-mode check box changes on to the listener. setCheckedChangeListener must
     * have been called before a box can toggle.
     */
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.checkedChangeListener.onCheckedChanged(buttonView, isChecked);
    }

    public final void onItemClick(CityViewHolder holder, View view) {
        if (this.itemClickListener != null) {
            // The position is read when the tap happens, so it reflects any moves made after the
            // row was bound.
            this.itemClickListener.onClick(view, holder.getAdapterPosition());
        }
    }
}
