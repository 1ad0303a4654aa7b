/*
 * Binds timer presets to list rows, using the controller's list whenever it has one and the
 * constructor's list otherwise. Each row's tap and long press go to the fragment listener. The
 * controller's edit flag, read at the moment of the click, decides whether a tap toggles the row's
 * check or picks the preset.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alarmclock.R;
import com.oplus.alarmclock.timer.TimerFragment;
import com.oplus.alarmclock.timer.ui.TimerController;

import java.util.ArrayList;
import java.util.Locale;

import alarm.util.DeviceUtils;
import data.TimerCallback;

/**
 * The preset list of the timer page: a tap picks a preset, a long press enters edit mode, and in
 * edit mode a tap checks or unchecks the row.
 */
public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder> {
    private final Context context;
    private final TimerController controller;
    private final DeviceUtils.LayoutStyle layoutStyle;
    private ArrayList<TimerCallback> timers;
    private TimerFragment.TimerFragmentListener listener;
    private boolean showHeader;

    public TimerAdapter(Context context, ArrayList<TimerCallback> timers, TimerController controller,
            DeviceUtils.LayoutStyle layoutStyle) {
        this.context = context;
        this.timers = timers;
        this.controller = controller;
        this.layoutStyle = layoutStyle;
    }

    public void setOnItemClickListener(TimerFragment.TimerFragmentListener listener) {
        this.listener = listener;
    }

    public void setShowHeader(Boolean showHeader) {
        this.showHeader = Boolean.TRUE.equals(showHeader);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps a layout manager the caller already set and supplies a vertical list only when
        // none is set.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    private ArrayList<TimerCallback> list() {
        // The controller's list wins on every call, so rows follow its current timers.
        return controller != null && controller.getTimerList() != null ? controller.getTimerList() : timers;
    }

    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_preset_item, parent, false);
        return new TimerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TimerViewHolder holder, int position) {
        TimerCallback timer = list().get(position);
        timer.setHolder(holder);
        holder.bind(timer);
    }

    @Override
    public int getItemCount() {
        return list() == null ? 0 : list().size();
    }

    /**
     * Hours appear only when nonzero: 3725 s gives "1:02:05", 125 s gives "02:05", and 0 gives
     * "00:00".
     */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s)
                : String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    public class TimerViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView durationView;
        public final CheckBox checkBox;

        public TimerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.timer_item_name);
            durationView = itemView.findViewById(R.id.timer_item_duration);
            checkBox = itemView.findViewById(R.id.timer_item_check);
        }

        void bind(TimerCallback timer) {
            String name = timer.getDescription();
            // For type 0 the description is an index into default_timer_description, so "1" shows
            // entry 1. A non-numeric or out-of-range value throws a RuntimeException, and the raw
            // text is shown instead.
            if (timer.getType() == 0) {
                String[] defaults = context.getResources().getStringArray(R.array.default_timer_description);
                try {
                    name = defaults[Integer.parseInt(timer.getDescription())];
                } catch (RuntimeException e) {
                    name = timer.getDescription();
                }
            }
            nameView.setText(name);
            durationView.setText(formatDuration(timer.getDuration()));
            boolean editing = controller != null && controller.isEditing();
            checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
            checkBox.setChecked(timer.isChecked());
            // Only the selected preset is highlighted, and never in edit mode; a 0 color clears a
            // highlight left over from a recycled row.
            itemView.setActivated(!editing && timer.getSelected() == 1);
            itemView.setBackgroundColor(!editing && timer.getSelected() == 1 ? 0x1F2D6CDF : 0);
            // Listeners are replaced on every bind, so a recycled holder always acts on the timer
            // it was bound to last.
            itemView.setOnClickListener(v -> {
                if (listener == null) {
                    return;
                }
                if (controller != null && controller.isEditing()) {
                    listener.onCheckChanged(timer);
                    // Re-reads the timer's checked flag after the listener handles the tap, so the
                    // box shows whatever the listener decided.
                    checkBox.setChecked(timer.isChecked());
                } else {
                    listener.onItemClicked(timer);
                    // Rebinds every row so the highlights follow the new selection state.
                    notifyDataSetChanged();
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (listener != null && (controller == null || !controller.isEditing())) {
                    listener.onItemLongClick(v, getAdapterPosition());
                    // Outside edit mode the press is consumed and the adapter position at press
                    // time is passed on; in edit mode it is left unconsumed.
                    return true;
                }
                return false;
            });
        }

        /**
         * Clears only the row's look; the timer's selected value is unchanged, so the next bind
         * restores it.
         */
        public void clearSelected() {
            itemView.setActivated(false);
            itemView.setBackgroundColor(0);
        }
    }
}
