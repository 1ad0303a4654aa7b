/*
 * Gives the colon string and sets it on a TextView, shifting the view up by the pixel size of the
 * given dimension resource.
 */
package dial

import android.widget.TextView

/** The colon between the digits of a dial time, lifted a little to sit between the digits. */
object DialLayoutHelper {
    @JvmStatic
    fun getColonText(): String = ":"

    @JvmStatic
    fun setColonText(textView: TextView, colon: String, offsetDimen: Int) {
        textView.text = colon
        textView.translationY = -textView.resources.getDimension(offsetDimen)
    }
}
