/*
 * Exercises MainActivity's bottom tabs and a page's pull-to-refresh, with MainActivity built
 * directly under Robolectric. Tapping a TabView replaces the single child of mContentContainerView
 * with that tab's ContentView, whose web view loads the tab's URL, and marks only that tab as
 * selected. The refresh test feeds the refresh layout, web chrome client and web view client by
 * hand, and idles the main looper so that the layout's state can change.
 */
package app.symezo.com

import android.os.Looper
import android.view.View
import android.view.ViewGroup

import app.symezo.com.page.base.ContentView
import app.symezo.com.page.bookshelf.BookshelfView
import app.symezo.com.page.bookstore.BookstoreView
import app.symezo.com.page.home.HomeView
import app.symezo.com.page.mine.MineView
import app.symezo.com.view.TabView
import app.symezo.com.view.WebViewProgressBar

import com.scwang.smart.refresh.layout.constant.RefreshState

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun eachTabShowsItsPageOnceBuiltAndIsMarkedSelected() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val container = main.findViewById<ViewGroup>(R.id.mContentContainerView)
        // Home comes last because it is already shown at start, so tapping it after the others
        // checks that it comes back.
        val tabs = listOf(
            R.id.mBookstoreTabView to BookstoreView::class.java,
            R.id.mBookshelfTabView to BookshelfView::class.java,
            R.id.mMineTabView to MineView::class.java,
            R.id.mHomeTabView to HomeView::class.java
        )
        val urls = listOf(h5_url_good, "https://app.bookapp.example/bookshelf", "https://app.symezo.com/user", h5_url_home)
        val pages = mutableListOf<ContentView>()
        tabs.forEachIndexed { i, (tabId, page) ->
            main.findViewById<TabView>(tabId).performClick()
            // Exactly one child at a time: the previous page is removed from the container, not
            // hidden.
            assertEquals(1, container.childCount)
            val shown = container.getChildAt(0) as ContentView
            assertEquals(page, shown.javaClass)
            assertEquals(urls[i], shadowOf(shown.webView).lastLoadedUrl)
            tabs.forEach { (other, _) -> assertEquals(other == tabId, main.findViewById<TabView>(other).isSelected) }
            pages.add(shown)
        }
        main.findViewById<TabView>(R.id.mBookstoreTabView).performClick()
        // The bookstore page built in the loop is reused when its tab is tapped again, not
        // rebuilt.
        assertSame(pages[0], container.getChildAt(0))
    }

    @Test
    fun pullToRefreshReloadsThePageAndTheBarAndSpinnerFollowItsLoading() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.findViewById<ViewGroup>(R.id.mContentContainerView).getChildAt(0) as HomeView
        val reloads = shadowOf(home.webView).reloadInvocations
        home.refresh!!.autoRefresh()
        // Two seconds of looper time let autoRefresh reach Refreshing, by which point exactly one
        // reload has been counted over the baseline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(RefreshState.Refreshing, home.refresh!!.state)
        assertEquals(reloads + 1, shadowOf(home.webView).reloadInvocations)

        // The progress bar is the web view's first child; it is shown at progress 40 and gone at
        // 100.
        val progress = home.webView!!.getChildAt(0) as WebViewProgressBar
        shadowOf(home.webView).webChromeClient.onProgressChanged(home.webView, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(home.webView).webChromeClient.onProgressChanged(home.webView, 100)
        assertEquals(View.GONE, progress.visibility)
        // Finishing the page, fed by hand, ends the refresh; after two more seconds the layout is
        // back to None.
        shadowOf(home.webView).webViewClient.onPageFinished(home.webView, h5_url_home)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(RefreshState.None, home.refresh!!.state)
    }
}
