package dial

import android.widget.TextView

/** The colon of the digital clocks: its text and its nudge upwards to sit between the digits. */
object DialLayoutHelper {
    @JvmStatic
    fun getColonText(): String = ":"

    @JvmStatic
    fun setColonText(view: TextView, colon: String, offsetDimen: Int) {
        view.text = colon
        view.translationY = -view.resources.getDimension(offsetDimen)
    }
}
