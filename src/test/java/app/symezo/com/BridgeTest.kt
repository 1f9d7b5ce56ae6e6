/*
 * Drives the JavaScript bridge that app web views register under the name "android", calling its
 * methods by reflection the way a page script would. Each test then checks which activity the call
 * started and with which extras. hosts() builds both places that wire the bridge, the home tab's
 * ContentView inside MainActivity and SearchActivity, so every test runs its calls against each
 * web view in turn. Robolectric keeps started activities in a queue that each read pops, so every
 * intent a call starts must be read before the next call.
 */
package app.symezo.com

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup

import app.symezo.com.page.base.ContentView
import app.symezo.com.page.other.account.AccountSetActivity
import app.symezo.com.page.other.bookdetail.BookDetailActivity
import app.symezo.com.page.other.login.LoginActivity
import app.symezo.com.page.other.mineabout.FinanceActivity
import app.symezo.com.page.other.mineabout.SubscribeActivity
import app.symezo.com.page.other.pay.BuyGoldActivity
import app.symezo.com.page.other.search.SearchActivity
import app.symezo.com.page.other.web.WebViewActivity
import app.symezo.com.page.read.ReadActivity
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.view.ProgressWebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    @Before
    fun setUp() = AppHost.reset()

    /** Calls the page bridge of [web] as a page's script would. */
    private fun page(web: ProgressWebView, method: String, vararg args: Any) {
        // The interface is fetched from the WebView shadow under "android", the same name a page
        // script uses.
        val bridge = shadowOf(web).getJavascriptInterface("android")
        // The method is chosen by name alone, so with overloads the first one reflection lists is
        // used; first throws if no method has that name.
        bridge.javaClass.methods.first { it.name == method }.invoke(bridge, *args)
        // AppHost.until(100) runs before returning, so the caller's checks see what the call led
        // to.
        AppHost.until(100)
    }

    /**
     * Returns the next queued started intent, or null if nothing was started.
     */
    private fun started(): Intent? {
        AppHost.until(100)
        // nextStartedActivity removes the oldest queued intent, so each call consumes at most one.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /** The home tab (a ContentView) and the search screen (a BaseWebActivity) wire the bridge each. */
    private fun hosts(): List<ProgressWebView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home tab is taken as the container's first child right after MainActivity is set up.
        val home = main.findViewById<ViewGroup>(R.id.mContentContainerView).getChildAt(0) as ContentView
        val intent = Intent(main, SearchActivity::class.java).putExtra("title", "搜索")
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        // Pops one pending intent, so later reads see only the intents that bridge calls cause.
        started()
        return listOf(home.webView!!, search.findViewById(R.id.m_webview_activity))
    }

    @Test
    fun aPageOpensBookDetailAndTheReader() {
        for (web in hosts()) {
            page(web, "openBookDetail", 70715, "雾港灯塔")
            val detail = started()!!
            assertEquals(BookDetailActivity::class.java.name, detail.component!!.className)
            assertEquals(70715, detail.getIntExtra("bookid", 0))
            assertEquals("雾港灯塔", detail.getStringExtra("title"))

            AppHost.readerMayOpen()
            page(web, "openBookRead", 70715, 102)
            var reader: Intent? = null
            // The reader start is polled rather than read once. The intent is captured inside the
            // predicate, because reading nextStartedActivity also removes it.
            assertTrue(AppHost.until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { reader = it } != null })
            assertEquals(ReadActivity::class.java.name, reader!!.component!!.className)
            assertEquals("雾港灯塔", (reader!!.getSerializableExtra(ReadActivity.BOOK) as BookDetailModel).book_name)
            val opened = Robolectric.buildActivity(ReadActivity::class.java, reader).setup().get()
            // Chapter argument 102 lands on chapter 2, which the loaded page reports.
            assertEquals(2, AppHost.pages(opened).pageLoader.mCurPage.page!!.chapter)
            opened.finish()

            // Book 999 gets the "书籍不存在" toast and starts nothing.
            page(web, "openBookRead", 999, 0)
            assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "书籍不存在" })
            assertNull(started())
        }
    }

    @Test
    fun aPageOpensEachScreenByItsWebTypeName() {
        // Keys are the exact web type names pages send, spelled as the bridge matches them (e.g.
        // "finace"); Privacy and UserService both open WebViewActivity.
        val screens = mapOf(
            "search" to SearchActivity::class.java, "login" to LoginActivity::class.java,
            "buyGold" to BuyGoldActivity::class.java, "subscribe" to SubscribeActivity::class.java,
            "finace" to FinanceActivity::class.java, "AccountSet" to AccountSetActivity::class.java,
            "Privacy" to WebViewActivity::class.java, "UserService" to WebViewActivity::class.java
        )
        for (web in hosts()) {
            for ((name, screen) in screens) {
                page(web, "openActivity", name, "标题$name")
                val intent = started()!!
                assertEquals(screen.name, intent.component!!.className)
                assertEquals("标题$name", intent.getStringExtra("title"))
            }
            // An unknown type name starts nothing.
            page(web, "openActivity", "nothing", "x")
            assertNull(started())
        }
    }

    @Test
    fun aBookDetailOpenedFromTheReaderGoesBackToItInsteadOfOpeningAnother() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BookDetailActivity::class.java)
            .putExtra("bookid", 70715).putExtra("isBack", true)
        val detail: Activity = Robolectric.buildActivity(BookDetailActivity::class.java, intent).setup().get()
        page(detail.findViewById(R.id.m_webview_activity), "openBookRead", 70715, 0)
        // With isBack set, openBookRead for the same book finishes the detail screen and starts no
        // reader.
        assertTrue(detail.isFinishing)
        assertNull(started())
    }
}
