/*
 * Opens the reader on a paid chapter and taps the buy view drawn on the page, checking the outcome
 * for each case. A logged-out tap starts LoginActivity, and a balance too low starts
 * BuyGoldActivity. A tap with enough gift coins buys the chapter and shows its text, and with
 * auto-buy on, the next chapter is bought on reading. wallet() reads the current chapter's
 * walletInfo after each step.
 */
package app.symezo.com

import android.os.SystemClock
import android.view.MotionEvent

import app.symezo.com.page.other.login.LoginActivity
import app.symezo.com.page.other.pay.BuyGoldActivity
import app.symezo.com.page.read.utils.ScreenUtils
import app.symezo.com.page.read.view.BaseReaderView
import app.symezo.com.utils.BookChapterContentModel
import app.symezo.com.utils.LoginSuccessEvent

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaidChapterTest {
    @Before
    fun setUp() = AppHost.reset()

    /**
     * Null while no chapter is loaded.
     */
    private fun wallet(widget: BaseReaderView): BookChapterContentModel? = widget.pageLoader.mCurChapter?.walletInfo

    /** Taps the buy view's button (100 to 135 dp above the bottom) or its auto-buy row (155 to 190). */
    private fun tapBuyView(widget: BaseReaderView, dpAboveBottom: Float) {
        // Measured up from the screen bottom: on an 800 px screen at density 2, 117 dp gives y =
        // 800 - 234 = 566.
        val y = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxInt(dpAboveBottom).toFloat()
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point and time make a tap on the widget's centre line.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            widget.dispatchTouchEvent(MotionEvent.obtain(time, time, action, widget.width / 2f, y, 0))
        }
        AppHost.until(300)
    }

    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    @Test
    fun aPaidChapterAsksToLogInThenIsBoughtWithTheGiftCoinsAndShowsItsText() {
        val widget = AppHost.pages(AppHost.openReader(70715, 3))
        assertEquals(3, widget.pageLoader.mCurPage.page!!.chapter)
        assertEquals(0, wallet(widget)!!.chapter_buy)
        assertEquals(30, wallet(widget)!!.chapter_price)
        // An unbought chapter has one page, the buy view.
        assertEquals(1, widget.pageLoader.mCurChapter!!.pageSize())
        tapBuyView(widget, 117f)
        assertEquals(LoginActivity::class.java.name, started())

        AppHost.login("13800138041")
        EventBus.getDefault().post(LoginSuccessEvent())
        // After login the wallet is reloaded with 100 gift coins and status 200 before the second
        // tap.
        assertTrue(AppHost.until { wallet(widget)?.give_coin == 100 && widget.isPrepared })
        assertEquals(200, wallet(widget)!!.chapterStatusCode)
        tapBuyView(widget, 117f)
        assertTrue(AppHost.until { wallet(widget)?.chapter_buy == 1 })
        // Buying at price 30 leaves 100 - 30 = 70 gift coins.
        assertEquals(70, wallet(widget)!!.give_coin)
        // The bought chapter is paginated into its text pages.
        assertTrue(widget.pageLoader.mCurChapter!!.pageSize() > 1)
    }

    @Test
    fun aBalanceTooLowLeadsToBuyingGold() {
        AppHost.login("13800138042")
        val widget = AppHost.pages(AppHost.openReader(70716, 3))
        // Book 70716 reports status 4 for this user, and the tap then starts BuyGoldActivity
        // without buying.
        assertEquals(4, wallet(widget)!!.chapterStatusCode)
        tapBuyView(widget, 117f)
        assertEquals(BuyGoldActivity::class.java.name, started())
        assertEquals(0, wallet(widget)!!.chapter_buy)
    }

    @Test
    fun withAutoBuyOnPaidChaptersAreBoughtOnReading() {
        AppHost.login("13800138043")
        val reader = AppHost.openReader(70715, 3)
        val widget = AppHost.pages(reader)
        assertEquals(0, wallet(widget)!!.chapter_buy)
        // The auto-buy row both turns auto_buy on and buys the current chapter.
        tapBuyView(widget, 172f)
        assertTrue(AppHost.until { wallet(widget)?.chapter_buy == 1 })
        assertEquals(1, reader.book!!.auto_buy)
        assertEquals(70, wallet(widget)!!.give_coin)

        reader.findViewById<android.view.View>(R.id.down_upchapter).performClick()
        // Moving to chapter 4 (id 104) buys it without a tap.
        assertTrue(AppHost.until { widget.pageLoader.mCurPage.page?.chapter == 4 && wallet(widget)?.chapter_id == 104 })
        assertEquals(1, wallet(widget)!!.chapter_buy)
        // 70 coins fall to 30, so chapter 4 took 40.
        assertEquals(30, wallet(widget)!!.give_coin)
    }
}
