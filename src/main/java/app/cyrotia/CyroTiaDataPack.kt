/*
 * Packs one dial clock model into the card's DSL coder under the "dial_clock" data group. City
 * name, offset text, time zone and change value are written only when non-null, while the theme
 * color is written every time. onPack then always reports success, even when every optional field
 * was skipped.
 */
package app.cyrotia

import com.coloros.refusedesktop.model.DialClockModel
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder
import log.Logger

/**
 * 表盘小组件数据打包
 */
internal class CyroTiaDataPack(val cyroTiaModel: DialClockModel): BaseDataPack() {
    override fun onPack(coder: DSLCoder): Boolean {
        Logger.debug("Update.BaseDataPack", "cyroTiaModel=$cyroTiaModel")
        cyroTiaModel.mCityName?.let {
            coder.setCustomData("dial_clock", "cityName", it)
        }
        cyroTiaModel.mTimeZoneOffsetTime?.let {
            coder.setCustomData("dial_clock", "timeZoneOffsetTime", it)
        }
        cyroTiaModel.mTimeZone?.let {
            coder.setCustomData("dial_clock", "timeZone", it)
        }
        cyroTiaModel.mChangeValue?.let {
            coder.setCustomData("dial_clock", "changeValue", it)
        }
        coder.setCustomData("dial_clock", "theme_color", cyroTiaModel.mThemeColor)
        return true
    }

}
