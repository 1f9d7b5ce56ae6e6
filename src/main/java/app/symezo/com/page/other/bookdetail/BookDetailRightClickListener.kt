/*
 * Handles a click on the book detail title bar's right button by fetching and showing the chapter
 * list.
 */
package app.symezo.com.page.other.bookdetail

import app.symezo.com.view.TitleView

internal class BookDetailRightClickListener(private val activity: BookDetailActivity) : TitleView.OnClickRightListener {
    override fun onClick() {
        //显示目录
        activity.showChapterList()
    }
}
