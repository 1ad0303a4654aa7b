/*
 * Binds each AlarmRing record to a ring-record list row and opens the detail screen for the record
 * that is tapped. For each row it hands the record to the binding and shows the header text only
 * on the top row. It also shows or hides the divider and date message as a pair, and sets the
 * digital clock from the ring time. Context, item storage and click wiring come from
 * BaseRvAdapter, so `context` is usable only after the adapter is attached to a RecyclerView.
 */
package app.alarmring

import android.view.View
import app.base.rv.BaseRvAdapter
import app.base.rv.BindingViewHolder
import com.oplus.alarmclock.alarmclock.RingRecordDetailActivity
import com.oplus.alarmclock.R
import com.oplus.alarmclock.databinding.ItemRingRecordBinding
import com.oplus.alarmclock.view.DigitalClock
import ringrecord.AlarmRing
import java.util.Calendar

internal class RingRecordAdapter : BaseRvAdapter<AlarmRing, ItemRingRecordBinding>() {

    companion object {

    }

    override fun bindItem(holder: BindingViewHolder<ItemRingRecordBinding>, data: AlarmRing) {
        with(holder.binding) {
            // Gives the record to the generated binding before the visibility and clock calls
            // below adjust that same row.
            setAlarmRing(data)
            setTimeVisibility(holder)
            setDividerVisibility(holder.binding, data)
            // The ring time is passed as epoch milliseconds and turned into a Calendar by
            // setClockTime.
            setClockTime(timeDc, data.ringTime())
        }
    }

    override fun onItemClick(
        view: View,
        holder: BindingViewHolder<ItemRingRecordBinding>,
        data: AlarmRing
    ) {
        // `context` is the RecyclerView's context, captured by BaseRvAdapter when the adapter is
        // attached.
        RingRecordDetailActivity.Companion.start(context, data)
    }

    /**
     *  时间赋值
     */
    private fun setClockTime(clock: DigitalClock, time: Long) {
        // Calendar.getInstance uses the default time zone, so the clock shows local wall time for
        // those milliseconds.
        val alarmLocalTime = Calendar.getInstance()
        alarmLocalTime.timeInMillis = time
        clock.setCalendar(alarmLocalTime)
    }


    /**
     *  控制年月日时间展示
     */
    private fun setTimeVisibility(holder: BindingViewHolder<ItemRingRecordBinding>) {
        with(holder.binding) {
            // Depends on layoutPosition, so only the row currently at the top shows the header;
            // GONE on the other rows removes the view from layout instead of leaving a blank gap.
            if (holder.layoutPosition == 0) {
                timeTv.visibility = View.VISIBLE
                setTextSafe(
                    timeTv,
                    context.resources.getQuantityString(
                        R.plurals.time_show_ring_record,
                        28,
                        28
                    )
                )
            } else {
                timeTv.visibility = View.GONE
            }
        }
    }

    /**
     *  控制年月日线段是否显示
     */
    private fun setDividerVisibility(
        binding: ItemRingRecordBinding,
        data: AlarmRing
    ) {
        val showDateMsg = data.showDateMsg()
        // The divider and the date text are always switched together, so one never shows without
        // the other.
        if (showDateMsg) {
            binding.dividerLine.visibility = View.VISIBLE
            binding.dateMsgTv.visibility = View.VISIBLE
        } else {
            binding.dividerLine.visibility = View.GONE
            binding.dateMsgTv.visibility = View.GONE
        }
    }
}
