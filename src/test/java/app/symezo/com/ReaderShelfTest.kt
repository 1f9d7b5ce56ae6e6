/*
 * Covers the reader's shelf button and its more menu. While logged out the shelf button asks to
 * log in; after login it adds and removes the book, swapping its icon and posting a
 * BookshelfChange each time. onShelf() asks BookUtils for the book's shelf state and waits for the
 * callback. The more menu turns auto-buy on and off, its label showing the action the next tap
 * will take, and opens the book detail marked to go back.
 */
package app.symezo.com

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.symezo.com.page.other.bookdetail.BookDetailActivity
import app.symezo.com.page.other.login.LoginActivity
import app.symezo.com.utils.BookshelfChange
import app.symezo.com.utils.read.BookUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReaderShelfTest {
    /**
     * Count of BookshelfChange events received while this object is registered.
     */
    private var shelfChanges = 0

    @Subscribe
    fun onShelfChange(event: BookshelfChange) {
        shelfChanges++
    }

    @Before
    fun setUp() = AppHost.reset()

    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun onShelf(bookId: Int): Boolean {
        // Stays null until BookUtils answers; the wait polls it and the !! fails if no answer
        // came.
        var answer: Boolean? = null
        BookUtils.bookIsInBookshelf(app.symezo.com.utils.UserInstance.token, bookId) { answer = it }
        AppHost.until { answer != null }
        return answer!!
    }

    @Test
    fun theShelfButtonAsksToLogInThenAddsAndRemovesTheBook() {
        // Not on the shelf before any login.
        assertFalse(onShelf(70715))
        val reader = AppHost.openReader(70715)
        AppHost.pages(reader)
        val button = reader.findViewById<ImageView>(R.id.read_bookshelf_btn)
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("该功能需要登录", dialog.findViewById<TextView>(R.id.dialog_nomal_detail).text.toString())
        dialog.findViewById<View>(R.id.dialog_nomal_btn_sure).performClick()
        // Confirming the dialog starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, started().component!!.className)

        AppHost.login("13800138031")
        EventBus.getDefault().register(this)
        button.performClick()
        assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "已加入书架" })
        // Once added, the button shows the remove icon.
        assertEquals(R.mipmap.shelf_del, shadowOf(button.drawable).createdFromResId)
        assertTrue(onShelf(70715))
        button.performClick()
        assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "已移除书架" })
        EventBus.getDefault().unregister(this)
        // One event each for the add and the remove.
        assertEquals(2, shelfChanges)
        assertEquals(R.mipmap.shelf_add, shadowOf(button.drawable).createdFromResId)
        assertTrue(!onShelf(70715))
    }

    @Test
    fun theMoreMenuOpensTheBookDetailAndTurnsAutoBuyOnAndOff() {
        AppHost.login("13800138032")
        val reader = AppHost.openReader(70715)
        AppHost.pages(reader)
        val more = reader.findViewById<View>(R.id.read_top_more)

        more.performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals(R.mipmap.more_menu_bg, shadowOf(menu.contentView.findViewById<View>(R.id.layout).background).createdFromResId)
        // With auto-buy off, the item offers to turn it on.
        assertEquals("开启自动购买", menu.contentView.findViewById<TextView>(R.id.mTvisAuto).text.toString())
        menu.contentView.findViewById<View>(R.id.read_menu_top_autobuy).performClick()
        assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "打开自动购买" })
        assertEquals(1, reader.book!!.auto_buy)

        more.performClick()
        val again = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The menu is rebuilt on each open, so the label now offers to turn it off.
        assertEquals("关闭自动购买", again.contentView.findViewById<TextView>(R.id.mTvisAuto).text.toString())
        again.contentView.findViewById<View>(R.id.read_menu_top_autobuy).performClick()
        assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "关闭自动购买" })
        assertEquals(0, reader.book!!.auto_buy)

        more.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.read_menu_top_showdetail).performClick()
        val detail = started()
        assertEquals(BookDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(70715, detail.getIntExtra("bookid", 0))
        // isBack is set, so an openBookRead from that detail screen finishes it instead of opening
        // another reader.
        assertTrue(detail.getBooleanExtra("isBack", false))
    }
}
