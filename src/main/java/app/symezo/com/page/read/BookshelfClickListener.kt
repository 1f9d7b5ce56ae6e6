/*
 * Adds the book open in ReadActivity to the user's bookshelf, or removes it. For a logged-in user,
 * a click sends an add or delete request, chosen from activity.isHaveInShelf. The callback shows
 * the outcome as a toast. Only on success does it post BookshelfChange, flip the flag and swap the
 * shelf button icon. A user who is not logged in gets the login dialog instead.
 */
package app.symezo.com.page.read

import android.view.View
import android.widget.ImageView
import app.symezo.com.R
import app.symezo.com.utils.BookshelfChange
import app.symezo.com.utils.ToastInstance
import app.symezo.com.utils.UserInstance
import app.symezo.com.utils.read.BookUtils
import app.symezo.com.utils.read.EditeBookshelfType
import org.greenrobot.eventbus.EventBus

internal class BookshelfClickListener(
    private val activity: ReadActivity
): View.OnClickListener {
    override fun onClick(v: View?) {
        if (UserInstance.isLogin()) {
            val token = UserInstance.token
            var type = EditeBookshelfType.AddFromBookshelf
            if (activity.isHaveInShelf) {
                type = EditeBookshelfType.deleteFromBookshelf
            }
            // When no book is loaded, the request is sent with id 0.
            BookUtils.editeForBookshelf(type, token, activity.book?.book_id ?: 0) { success ->
                ToastInstance.showShortMsg(if (success) {
                    // This still reads the flag before the toggle, because the flip happens
                    // further down. So true here means the book was just removed, and the removal
                    // message is shown.
                    if (activity.isHaveInShelf) {
                        "已移除书架"
                    } else {
                        "已加入书架"
                    }
                } else {
                    "请稍后再试"
                })

                if (success) {
                    EventBus.getDefault().post(BookshelfChange())
                    activity.isHaveInShelf = !activity.isHaveInShelf
                    activity.findViewById<ImageView>(R.id.read_bookshelf_btn).setImageResource(activity.getShelfIcon(activity.isHaveInShelf))
                }
            }
        } else {
            activity.showLoginDialog()
        }
    }

}
