/*
 * A singleton holding one style resource id; applyTheme applies it with force set to true, so its
 * attributes override those of the context's theme.
 */
package theme

import android.content.Context
import androidx.annotation.StyleRes

/**
 * Applies the user's theme overlay (a style set with [setOverlay]; none by default) on top of a themed context.
 */
class ThemeManager private constructor() {
    @StyleRes
    private var overlay: Int = 0

    fun setOverlay(@StyleRes style: Int) {
        overlay = style
    }

    fun applyTheme(context: Context) {
        // 0 means no style, so the theme stays as it is until setOverlay is given a real id.
        if (overlay != 0) {
            context.theme.applyStyle(overlay, true)
        }
    }

    companion object {
        private val INSTANCE = ThemeManager()

        @JvmStatic
        fun getInstance(): ThemeManager = INSTANCE
    }
}
