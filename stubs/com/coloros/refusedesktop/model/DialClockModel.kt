// Stand-in for the launcher's DialClockModel (com.coloros.refusedesktop.model): the data of one dial-clock
// card. Gson writes it by field name, so the names are the card's JSON contract.
package com.coloros.refusedesktop.model

import java.util.Locale

class DialClockModel {
    var mLocale: Locale? = null
    var mCardType: Int = 0
    var mCardID: Int = 0
    var mHostId: Int = 0
    var mCityId: String? = null
    var mCityName: String? = null
    var mTimeZone: String? = null
    var mTimeZoneOffsetTime: String? = null
    var mChangeValue: String? = null
    var mThemeColor: Int = 0
    var mHour: Int = 0
    var mMinute: Int = 0
    var mSecond: Int = 0
    var mMilliSecond: Int = 0

    override fun toString(): String = "DialClockModel(card=$mCardType&$mCardID&$mHostId, cityId=$mCityId, " +
        "cityName=$mCityName, timeZone=$mTimeZone, offset=$mTimeZoneOffsetTime, themeColor=$mThemeColor)"
}
