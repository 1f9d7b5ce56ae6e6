/*
 * Receives the adapter position of a tapped chapter row.
 */
package app.symezo.com.page.other.bookdetail

interface BookChapterListAdapterListener {
    fun itemClick(index: Int)
}
