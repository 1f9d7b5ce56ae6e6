/*
 * Robolectric tests of BookDetailActivity against the stub server. Opened with only a title, the
 * activity loads book 70715's detail page; the bridge's showChapterList opens the right drawer
 * with that book's chapters, and tapping one starts ReadActivity on that book and chapter before
 * the drawer closes. A second test opens bookid 999, whose fetch the test expects to fail, and
 * checks that the title's right button only shows and then dismisses the loading dialog.
 */
package app.symezo.com

import android.content.Intent
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import app.symezo.com.page.other.bookdetail.BookDetailActivity
import app.symezo.com.page.read.ReadActivity
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.view.ProgressWebView
import app.symezo.com.view.TitleView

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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookDetailTest {
    @Before
    fun setUp() = AppHost.reset()

    private fun open(intent: Intent): BookDetailActivity =
        Robolectric.buildActivity(BookDetailActivity::class.java, intent).setup().get()

    @Test
    fun theDetailPageShowsTheDefaultBookAndAPickedChapterOpensTheReader() {
        val detail = open(Intent(RuntimeEnvironment.getApplication(), BookDetailActivity::class.java).putExtra("title", "雾港灯塔"))
        // The intent carries no bookid, and the page loaded is that of book 70715.
        assertEquals("https://app.symezo.com/bookdetail/70715",
            shadowOf(detail.findViewById<ProgressWebView>(R.id.m_webview_activity)).lastLoadedUrl)
        assertEquals("雾港灯塔", detail.findViewById<TitleView>(R.id.web_title).title)
        val bridge = shadowOf(detail.findViewById<ProgressWebView>(R.id.m_webview_activity)).getJavascriptInterface("android")
        bridge.javaClass.getMethod("showChapterList").invoke(bridge)

        val drawer = detail.findViewById<DrawerLayout>(R.id.main_drawer_layout)
        val list = detail.findViewById<RecyclerView>(R.id.detail_chapter_list_view)
        // The drawer slides only as computeScroll is called, so the wait calls it on every pass of
        // the looper.
        assertTrue(AppHost.until { drawer.computeScroll(); drawer.isDrawerOpen(detail.findViewById(R.id.main_right_drawer_layout)) })
        // The stub server's book lists four chapters.
        assertEquals(4, list.adapter!!.itemCount)
        // Runs the looper briefly so the rows are laid out; findViewHolderForAdapterPosition
        // returns null for a row that has no view yet.
        AppHost.until(100)
        // ReadActivity refuses to open twice within two seconds, and an earlier test may have just
        // opened it.
        AppHost.readerMayOpen()
        // The row at adapter position 2 opens chapter 3, as asserted below.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        var reader: Intent? = null
        // nextStartedActivity is used up by reading it, so the intent is kept in reader as soon as
        // it is seen.
        assertTrue(AppHost.until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { reader = it } != null })
        assertEquals(ReadActivity::class.java.name, reader!!.component!!.className)
        assertEquals(70715, (reader!!.getSerializableExtra(ReadActivity.BOOK) as BookDetailModel).book_id)
        // Robolectric only records the start request, so the test builds the reader from that
        // intent itself.
        val opened = Robolectric.buildActivity(ReadActivity::class.java, reader).setup().get()
        assertEquals(3, AppHost.pages(opened).pageLoader.mCurPage.page!!.chapter)
        // Picking a chapter also closes the drawer, driven by computeScroll as above.
        assertTrue(AppHost.until { drawer.computeScroll(); !drawer.isDrawerOpen(detail.findViewById(R.id.main_right_drawer_layout)) })
    }

    @Test
    fun theTitlesChapterButtonOnAFailedFetchOnlyClosesTheLoadingDialog() {
        val detail = open(Intent(RuntimeEnvironment.getApplication(), BookDetailActivity::class.java).putExtra("bookid", 999))
        detail.findViewById<View>(R.id.rectRight).performClick()
        // The loading dialog shows at once on the click, before any answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(AppHost.until { ShadowDialog.getLatestDialog()?.isShowing == false })
        // The failed fetch leaves the drawer closed and the activity open.
        assertFalse(detail.findViewById<DrawerLayout>(R.id.main_drawer_layout).isDrawerOpen(detail.findViewById(R.id.main_right_drawer_layout)))
        assertFalse(detail.isFinishing)
    }
}
