/*
 * Serialises the whole world clock model list to one Gson JSON string and stores it as "dial_list"
 * in the "dial_world_clock" group; an empty list packs "[]".
 */
package app.cyrotia

import com.coloros.refusedesktop.model.DialClockModel
import com.google.gson.Gson
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder
import log.Logger

/**
 * 世界时钟数据打包
 */
class DialWorldClockDataPack(private val models: List<DialClockModel>) : BaseDataPack() {
    override fun onPack(coder: DSLCoder): Boolean {
        val json = Gson().toJson(models)
        Logger.info("DialWorldClockDataPacker", "arraylist:$json")
        coder.setCustomData("dial_world_clock", "dial_list", json)
        return true
    }

}
