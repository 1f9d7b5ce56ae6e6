/*
 * On click, builds ReadActivity's more-options menu from the clicked view and the book's auto_buy
 * flag, which is 0 when there is no book. The menu's listener can open the book detail screen. It
 * can also toggle auto-buy behind a loading dialog, which is dismissed whatever the result. The
 * page is reloaded only when the change succeeds.
 */
package app.symezo.com.page.read

import android.view.View
import app.symezo.com.page.other.bookdetail.BookDetailActivity
import app.symezo.com.page.read.view.MoreMenuView

internal class MoreMenuClickListener(
    private val activity: ReadActivity
): View.OnClickListener {
    override fun onClick(v: View?) {
        MoreMenuView(activity, v, activity.book?.auto_buy ?: 0)
            .addListener(object : MoreMenuView.Listener {
                override fun onShowBookDetail() {
                    BookDetailActivity(activity, activity.book?.book_id ?: 0, activity.book?.book_name ?: "", true)
                }

                override fun onChangeAutoBuy() {
                    activity.showLoadingDialog(true)
                    activity.changeAutoBuy { success ->
                        activity.dismissLoadingDialog()
                        if (success) { // 修改成功后重新加载页面
                            activity.reloadPage()
                        }
                    }
                }
            })
            .show()
    }

}
