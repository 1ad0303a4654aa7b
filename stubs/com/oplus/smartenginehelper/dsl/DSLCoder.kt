// Stand-in for the card SDK's DSLCoder (com.oplus.smartenginehelper): records the values a data pack writes,
// per view id and key, so that the card host can read them back.
package com.oplus.smartenginehelper.dsl

class DSLCoder(val widgetCode: String = "") {
    /** view id -> (key -> value), in the order written. */
    val customData: LinkedHashMap<String, LinkedHashMap<String, Any>> = LinkedHashMap()

    fun setCustomData(viewId: String, key: String, value: Any) {
        customData.getOrPut(viewId) { LinkedHashMap() }[key] = value
    }

    fun getCustomData(viewId: String, key: String): Any? = customData[viewId]?.get(key)

    override fun toString(): String = "DSLCoder($widgetCode, $customData)"
}
