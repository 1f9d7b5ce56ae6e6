package app.symezo.com.utils

import androidx.recyclerview.widget.RecyclerView

object RvFastScroller {
    /**
     * Shows the vertical scroll bar on long lists, such as a book's chapter list.
     */
    fun initFastScroller(recyclerView: RecyclerView) {
        recyclerView.isVerticalScrollBarEnabled = true
        recyclerView.isScrollbarFadingEnabled = false
    }
}
