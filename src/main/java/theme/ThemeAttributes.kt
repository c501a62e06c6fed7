package theme

import android.content.Context
import androidx.annotation.ColorInt

/** Values of attributes in a theme; [color] is the first of them as a colour. */
class ThemeAttributes(@ColorInt val color: Int) {

    companion object {
        fun resolve(context: Context, themeResId: Int, attrs: IntArray): ThemeAttributes {
            val values = context.resources.newTheme().apply { applyStyle(themeResId, true) }.obtainStyledAttributes(attrs)
            try {
                return ThemeAttributes(values.getColor(0, 0))
            } finally {
                values.recycle()
            }
        }
    }
}
