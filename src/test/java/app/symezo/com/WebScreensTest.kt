package app.symezo.com

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import app.symezo.com.page.base.ContentView
import app.symezo.com.page.other.mineabout.FinanceActivity
import app.symezo.com.page.other.mineabout.SubscribeActivity
import app.symezo.com.page.other.search.SearchActivity
import app.symezo.com.page.other.web.WebViewActivity
import app.symezo.com.utils.BookshelfChange
import app.symezo.com.utils.BuySuccessEvent
import app.symezo.com.view.ProgressWebView
import app.symezo.com.view.TitleView

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun eachWebScreenShowsItsTitleAndPageAndBackClosesItWithTheKeyboardHidden() {
        val screens = listOf(
            Intent(RuntimeEnvironment.getApplication(), FinanceActivity::class.java) to "https://app.bookhost.example/financenotes",
            Intent(RuntimeEnvironment.getApplication(), SubscribeActivity::class.java) to "https://app.bookhost.example/subscribe",
            Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java) to "https://app.reader.example/search",
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", h5_url_mine_privacy) to h5_url_mine_privacy
        )
        for ((intent, url) in screens) {
            intent.putExtra("title", "标题")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val screen = Robolectric.buildActivity(type, intent).setup().get()
            assertEquals("标题", screen.findViewById<TitleView>(R.id.web_title).title)
            val web = screen.findViewById<ProgressWebView>(R.id.m_webview_activity)
            assertEquals(url, shadowOf(web).lastLoadedUrl)

            val keyboard = screen.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(web, 0)
            assertTrue(shadowOf(keyboard).isSoftInputVisible)
            screen.findViewById<View>(R.id.rectLeft).performClick()
            assertFalse(shadowOf(keyboard).isSoftInputVisible)
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun theMinePageReloadsAfterABuyAndTheBookshelfAfterAShelfChange() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val container = main.findViewById<ViewGroup>(R.id.mContentContainerView)
        main.findViewById<View>(R.id.mBookshelfTabView).performClick()
        val shelf = container.getChildAt(0) as ContentView
        main.findViewById<View>(R.id.mMineTabView).performClick()
        val mine = container.getChildAt(0) as ContentView
        val shelfReloads = shadowOf(shelf.webView).reloadInvocations
        val mineReloads = shadowOf(mine.webView).reloadInvocations

        EventBus.getDefault().post(BuySuccessEvent())
        assertEquals(mineReloads + 1, shadowOf(mine.webView).reloadInvocations)
        assertEquals(shelfReloads, shadowOf(shelf.webView).reloadInvocations)
        EventBus.getDefault().post(BookshelfChange())
        assertEquals(shelfReloads + 1, shadowOf(shelf.webView).reloadInvocations)
        assertEquals(mineReloads + 1, shadowOf(mine.webView).reloadInvocations)
    }
}
