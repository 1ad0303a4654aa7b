/*
 * Compares two city lists for DiffUtil, treating a null list as size 0 so no index lookup is ever
 * made on it.
 */
package app.clock.ui

import android.text.TextUtils

import androidx.recyclerview.widget.DiffUtil

class CityDiffCallback(
    val oldData: List<CityInfo>?,
    val newData: List<CityInfo>?
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Identity is cityId alone, so a city whose row id or sort position changes counts as the
        // same item and is reported as changed, not removed and reinserted.
        return (oldData?.get(oldItemPosition)?.cityId == newData?.get(newItemPosition)?.cityId)
    }

    override fun getOldListSize(): Int {
        return oldData?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newData?.size ?: 0
    }

    /**
     * Every stored field is compared; for example, the same cityId with sortPos 3 versus 4 returns
     * false here while areItemsTheSame returns true.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldCityInfo = oldData?.get(oldItemPosition)
        val newCityInfo = newData?.get(newItemPosition)
        // A missing item on both sides counts as equal for each field
        return oldCityInfo?.cityId == newCityInfo?.cityId &&
                TextUtils.equals(oldCityInfo?.cityName, newCityInfo?.cityName) &&
                TextUtils.equals(oldCityInfo?.country, newCityInfo?.country) &&
                TextUtils.equals(oldCityInfo?.timezone, newCityInfo?.timezone) &&
                oldCityInfo?.id == newCityInfo?.id &&
                oldCityInfo?.sortPos == newCityInfo?.sortPos &&
                oldCityInfo?.flag == newCityInfo?.flag &&
                oldCityInfo?.flag2 == newCityInfo?.flag2 &&
                oldCityInfo?.isVisible == newCityInfo?.isVisible &&
                oldCityInfo?.version == newCityInfo?.version
    }
}
