package app.symezo.com.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * One bottom tab: the icon and label laid out inside it in activity_main. The selected state passes
 * to both, whose selectors show it.
 */
class TabView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun setonSelected(selected: Boolean) {
        isSelected = selected
    }
}
