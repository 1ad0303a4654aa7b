/*
 * Turns a list of string maps, keyed by KEY_TITLE, KEY_DIFF and KEY_DATA, into lap rows. Rows come
 * in through the constructor, setRecords or addRecord, and all three drop placeholders; addRecord
 * puts the newest lap at index 0. The green and red marks are never stored: onBindViewHolder works
 * them out on every bind by parsing each KEY_DIFF text with StopWatchTimeUtils.parseTime.
 */
package watch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alarmclock.R;
import com.oplus.alarmclock.view.LocalColorRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alarm.util.DeviceUtils;
import timing.StopWatchTimeUtils;

/**
 * The lap list, newest first: lap number, split and total. The blank " " rows that the service keeps
 * as placeholders are not shown. With two laps or more, the fastest split is marked green and the
 * slowest red.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {
    public static final String KEY_TITLE = "item_title";
    public static final String KEY_DATA = "item_data";
    public static final String KEY_DIFF = "item_time_diff";

    private final Context mContext;
    private final DeviceUtils.LayoutStyle mLayoutStyle;
    /**
     * The adapter's own list. Its maps are shared with the caller, but adding or removing rows in
     * the caller's list does not reach it.
     */
    private final List<Map<String, String>> mRecords = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private boolean mSmallLayout;

    public RecordAdapter(LocalColorRecyclerView recyclerView, Context context, DeviceUtils.LayoutStyle layoutStyle,
            List<Map<String, String>> records) {
        mRecyclerView = recyclerView;
        mContext = context;
        mLayoutStyle = layoutStyle;
        copyRecords(records);
    }

    public void setSmallLayout(boolean smallLayout) {
        mSmallLayout = smallLayout;
    }

    /**
     * Returns the live list, not a copy; the RecyclerView is not told about changes made through
     * it unless the caller notifies.
     */
    public List<Map<String, String>> getRecords() {
        return mRecords;
    }

    /**
     * Replaces the rows without notifying, so a notifyDataChanged call must follow before the list
     * redraws.
     */
    public void setRecords(List<Map<String, String>> records) {
        copyRecords(records);
    }

    public void addRecord(Map<String, String> record) {
        if (isPlaceholder(record)) {
            return;
        }
        mRecords.add(0, record);
        notifyItemInserted(0);
        if (mRecords.size() > 1) {
            // The marks of the older rows may move to the new lap.
            notifyItemRangeChanged(1, mRecords.size() - 1);
        }
    }

    /**
     * A full rebind, which also works out the fastest and slowest marks again; scrollToTop brings
     * the newest lap into view.
     */
    public void notifyDataChanged(boolean animate, boolean scrollToTop) {
        notifyDataSetChanged();
        if (scrollToTop && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Empties the rows and drops the view reference, so later notifyDataChanged calls skip the
     * scroll.
     */
    public void release() {
        mRecyclerView = null;
        mRecords.clear();
    }

    /**
     * Index of the fastest (smallest split) lap, or -1 with fewer than two laps.
     */
    public int getFastestPosition() {
        return findExtreme(false);
    }

    /**
     * Index of the slowest (largest split) lap, or -1 with fewer than two laps.
     */
    public int getSlowestPosition() {
        return findExtreme(true);
    }

    private int findExtreme(boolean slowest) {
        if (mRecords.size() < 2) {
            return -1;
        }
        // The search starts from the newest lap, and strict comparisons keep the first match. With
        // equal splits the newest lap wins, and if all splits are equal, both marks point at row
        // 0.
        int found = 0;
        // A missing or unreadable diff parses as 0, so it counts as the fastest split.
        long foundTime = StopWatchTimeUtils.parseTime(mContext, mRecords.get(0).get(KEY_DIFF));
        for (int i = 1; i < mRecords.size(); i++) {
            long time = StopWatchTimeUtils.parseTime(mContext, mRecords.get(i).get(KEY_DIFF));
            if (slowest ? time > foundTime : time < foundTime) {
                found = i;
                foundTime = time;
            }
        }
        return found;
    }

    private void copyRecords(List<Map<String, String>> records) {
        mRecords.clear();
        if (records == null) {
            return;
        }
        for (Map<String, String> record : records) {
            if (!isPlaceholder(record)) {
                mRecords.add(record);
            }
        }
    }

    private static boolean isPlaceholder(Map<String, String> record) {
        // A null record, a missing title or a blank title such as " " counts as a placeholder.
        return record == null || record.get(KEY_TITLE) == null || record.get(KEY_TITLE).trim().isEmpty();
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stopwatch_record_item, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        Map<String, String> record = mRecords.get(position);
        holder.title.setText(record.get(KEY_TITLE));
        holder.diff.setText(record.get(KEY_DIFF));
        holder.data.setText(record.get(KEY_DATA));
        int color;
        // Fastest is checked first, so a row that is both, as when all splits are equal, is shown
        // green.
        if (position == getFastestPosition()) {
            color = mContext.getColor(R.color.stopwatch_fastest_color);
        } else if (position == getSlowestPosition()) {
            color = mContext.getColor(R.color.stopwatch_slowest_color);
        } else {
            // Without this, a recycled holder would keep an old green or red. The data text, which
            // is never recolored here, still has the layout's color.
            color = holder.data.getCurrentTextColor();
        }
        holder.title.setTextColor(color);
        holder.diff.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return mRecords.size();
    }

    /**
     * Looks up the three text views once for each inflated row, so binding does no view searches.
     */
    public static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView diff;
        final TextView data;

        RecordHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            diff = itemView.findViewById(R.id.item_time_diff);
            data = itemView.findViewById(R.id.item_data);
        }
    }
}
