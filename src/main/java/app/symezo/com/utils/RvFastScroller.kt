/*
 * Adds a painted scroll thumb and a drag strip to a RecyclerView. An item decoration draws the
 * thumb over the rows at a height that follows the scroll offset, and an item touch listener
 * claims gestures that start in the right-hand strip, turning the finger's height into an adapter
 * position. Both work only while the content is taller than the view, and every size is in dp
 * scaled by the view's density.
 */
package app.symezo.com.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/**
 * A thumb along the right edge of a long list, such as a book's chapter list: it shows where the
 * list is, and dragging it jumps through the list.
 */
object RvFastScroller {
    fun initFastScroller(recyclerView: RecyclerView) {
        val density = recyclerView.resources.displayMetrics.density
        val width = 6 * density
        val height = 48 * density
        // The strip that starts a drag is 24 dp wide, wider than the 6 dp thumb that is drawn.
        val touchWidth = 24 * density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#80888888") }

        fun thumbTop(rv: RecyclerView): Float {
            val range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()
            // The range is zero or less when the content fits, which would otherwise divide by
            // zero. For example, with a 1000 px view, a 96 px thumb, a range of 4000 and an offset
            // of 2000, the top is 904 * 2000 / 4000 = 452.
            return if (range <= 0) 0f else (rv.height - height) * rv.computeVerticalScrollOffset() / range
        }

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.computeVerticalScrollRange() <= parent.height) return
                val top = thumbTop(parent)
                c.drawRect(parent.width - width, top, parent.width.toFloat(), top + height, paint)
            }
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var dragging = false

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                    // The decision is made only on ACTION_DOWN and then held for the whole
                    // gesture. Returning true sends the gesture's later events to onTouchEvent
                    // instead of the list's own scrolling.
                    dragging = rv.computeVerticalScrollRange() > rv.height && e.x > rv.width - touchWidth
                }
                return dragging
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                val count = rv.adapter?.itemCount ?: 0
                if (count == 0) return
                // The finger's height is clamped to a fraction of the view. For example, y = 300
                // in a 1200 px view is 0.25, so with 41 items the list jumps to position 10.
                val fraction = (e.y / rv.height).coerceIn(0f, 1f)
                rv.scrollToPosition(((count - 1) * fraction).toInt())
                // Clearing the flag on up or cancel hands the next gesture back to the list.
                if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) dragging = false
            }
        })
    }
}
