/*
 * Renders the ring attempts of a record as a vertical timeline. Each row gets a dot coloured by
 * success, connector lines chosen from the row's position, an optional detail block with the alarm
 * hour and minute, and a date label with the exact ring time. Passing false to BaseRvAdapter means
 * no click listeners are attached to these rows. The line layout reads itemCount, which is the
 * base adapter's items.size, so a row's look depends on the whole list and not only on its own
 * record.
 */
package app.alarmring

import android.view.View
import app.base.rv.BaseRvAdapter
import app.base.rv.BindingViewHolder
import com.oplus.alarmclock.R
import com.oplus.alarmclock.databinding.ItemRingRecordDetailBinding
import ringrecord.AlarmRing
import ringutils.AlarmRingUtils

internal class RingRecordDetailAdapter : BaseRvAdapter<AlarmRing, ItemRingRecordDetailBinding>(false) {

    override fun bindItem(
        holder: BindingViewHolder<ItemRingRecordDetailBinding>,
        data: AlarmRing
    ) = with(holder) {
        // Runs before the binding calls because it depends only on position; BaseRvAdapter's full
        // notifyDataSetChanged rebinds every row, so the first and last rows are refreshed when
        // the list length changes.
        setLineVisibility(this)
        with(this.binding) {
            setAlarmRing(data)
            setCircleColor(this, data)
            setDetailVisibility(this, data)
            setTodayText(this, data.isToday(),data)
        }
    }

    /**
     * 圆点颜色、赋值
     */
    private fun setCircleColor(
        binding: ItemRingRecordDetailBinding,
        alarmRing: AlarmRing
    ) {
        // The status code is classified by AlarmRingUtils.isRingSuccess: success shows the green
        // dot, and every other status shows the gray one.
        if (AlarmRingUtils.isRingSuccess(alarmRing.status())) {
            binding.circleIv.setImageResource(R.drawable.circle_green_50)
        } else {
            binding.circleIv.setImageResource(R.drawable.circle_gray_50)
        }
    }

    /**
     * 判断隐藏不隐藏详情布局
     */
    private fun setDetailVisibility(
        binding: ItemRingRecordDetailBinding,
        alarmRing: AlarmRing
    ) {
        // The hour and minute are set only when the block is visible; GONE takes the block out of
        // layout so the row collapses to the timeline line alone.
        if (AlarmRingUtils.hasDetail(alarmRing.status())) {
            binding.alarmDetailCl.visibility = View.VISIBLE
            binding.timeDc.setHourMinute(
                alarmRing.alarmHour(),
                alarmRing.alarmMinute()
            )
        } else {
            binding.alarmDetailCl.visibility = View.GONE
        }
    }

    /**
     *  根据位置控制线段显示
     */
    private fun setLineVisibility(holder: BindingViewHolder<ItemRingRecordDetailBinding>) {
        with(holder.binding) {
            // The first row hides its top line and the last row hides its middle and bottom lines,
            // so the lines join into one column across rows. A single item, both first and last,
            // hides all three.
            when (holder.layoutPosition) {
                0 -> {
                    lineTop.visibility = View.INVISIBLE
                    lineMiddle.visibility = if (itemCount == 1) View.INVISIBLE else View.VISIBLE
                    lineBottom.visibility = if (itemCount == 1) View.INVISIBLE else View.VISIBLE
                }
                // `when` tests 0 first, so a one-item list never reaches this branch; with three
                // items, row 2 lands here and row 1 falls to else.
                itemCount - 1 -> {
                    lineTop.visibility = View.VISIBLE
                    lineMiddle.visibility = View.INVISIBLE
                    lineBottom.visibility = View.INVISIBLE
                }
                else -> {
                    lineTop.visibility = View.VISIBLE
                    lineMiddle.visibility = View.VISIBLE
                    lineBottom.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     *  今天日期和二级详情的时分设置
     */
    private fun setTodayText(
        binding: ItemRingRecordDetailBinding,
        isDayOffset: Boolean,
        alarmRing: AlarmRing

    ) {
        // When isToday() is true, the label is the second entry of global_timezone_day_offset;
        // otherwise it is the record's own dateText(). Either way a trailing space is appended.
        val dateText =if (isDayOffset) {
            context.resources.getStringArray(R.array.global_timezone_day_offset)[1] + " "
        } else {
            alarmRing.dateText() + " "
        }
        setTextSafe(binding.todayTv, dateText)
        // stepTimeDc takes the raw epoch milliseconds, while timeDc in the detail block takes the
        // separate alarm hour and minute.
        binding.stepTimeDc.setTimeMillis(alarmRing.ringTime())
    }


}
