/*
 * Drives ReadActivity under Robolectric against the stub API server through AppHost. Each test
 * opens a book and waits for BaseReaderView to lay out a page. It then acts with synthetic
 * touches, view clicks or seek-bar listener calls, and checks the page, chapter, toast or saved
 * progress. Every wait runs the main looper through AppHost.until so that network answers and page
 * loads can land, and state is read only after such a wait.
 */
package app.symezo.com

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import app.symezo.com.page.read.ReadActivity
import app.symezo.com.page.read.utils.PrefsManager
import app.symezo.com.page.read.utils.ReadPageHelp
import app.symezo.com.page.read.utils.ReadTools
import app.symezo.com.page.read.view.BaseReaderView
import app.symezo.com.page.read.view.MoveReadView
import app.symezo.com.page.read.view.PaperReadView
import app.symezo.com.utils.BookDetailModel

import com.zalratec.hailiangxs.page.read.view.readview.OriginReadView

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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * Without this reset, progress saved by one test would make a later reader open at that
     * chapter instead of chapter 1.
     */
    @Before
    fun setUp() = AppHost.reset()

    /**
     * Throws until a page has loaded; chapter() is the null-safe form used inside wait conditions.
     */
    private fun page(widget: BaseReaderView): ReadPageHelp.Page = widget.pageLoader.mCurPage.page!!

    private fun chapter(widget: BaseReaderView) = widget.pageLoader.mCurPage.page?.chapter

    private fun touch(widget: BaseReaderView, action: Int, x: Float) {
        val time = SystemClock.uptimeMillis()
        widget.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, widget.height * 0.4f, 0))
    }

    /**
     * Taps the right (forward) or left third once the neighbouring chapters have loaded, and waits
     * until the page has turned (and the reader has saved it) or failed.
     */
    private fun tap(widget: BaseReaderView, forward: Boolean) {
        // Waits up to a second for the neighbouring page; at a book end this times out and the tap
        // goes ahead anyway, which is how the end-of-book toasts are reached.
        AppHost.until(1000) { if (forward) widget.pageLoader.hasNextPage() else widget.pageLoader.hasPrePage() }
        val before = page(widget)
        val x = widget.width * if (forward) 0.9f else 0.1f
        touch(widget, MotionEvent.ACTION_DOWN, x)
        touch(widget, MotionEvent.ACTION_UP, x)
        // Ends once the current page differs from the one before the tap, or after two seconds if
        // the turn failed; tap itself never asserts.
        AppHost.until(2000) { page(widget) != before }
        // A further 300 ms lets the reader save its progress, which the progress test reads
        // straight after tap.
        AppHost.until(300)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun aBookOpensOnItsFirstPageAndFlipsByTapAndSwipeAcrossChaptersInEachFlipStyle() {
        // The flip style is saved before openReader so that each new reader builds the matching
        // widget class.
        for ((style, type) in listOf(1 to PaperReadView::class.java, 2 to MoveReadView::class.java, 3 to OriginReadView::class.java)) {
            PrefsManager.setFlipStyle(style)
            val reader = AppHost.openReader(70715)
            val widget = AppHost.pages(reader)
            assertEquals(type, widget.javaClass)
            assertEquals(1, page(widget).chapter)
            assertEquals(0, page(widget).index)
            assertTrue(page(widget).lines[0].content.startsWith("　　沈青收到那封信的时候"))

            tap(widget, true)
            assertEquals(1, page(widget).index)
            // A leftward swipe from 0.8 to 0.3 of the width turns forward, like a tap on the right
            // third.
            touch(widget, MotionEvent.ACTION_DOWN, widget.width * 0.8f)
            touch(widget, MotionEvent.ACTION_MOVE, widget.width * 0.4f)
            touch(widget, MotionEvent.ACTION_UP, widget.width * 0.3f)
            assertTrue(AppHost.until { page(widget).index == 2 })
            tap(widget, false)
            assertEquals(1, page(widget).index)

            // From index 1, totalPages - 1 forward turns reach the next chapter: with 5 pages the
            // turns go to indexes 2, 3 and 4, then to chapter 2 index 0, where the seek bar reads
            // 2.
            val pagesOfChapter1 = page(widget).totalPages
            repeat(pagesOfChapter1 - 1) { tap(widget, true) }
            assertEquals(2, page(widget).chapter)
            assertEquals(0, page(widget).index)
            assertEquals(2, reader.findViewById<SeekBar>(R.id.chapter_seekbar).progress)
            tap(widget, false)
            assertEquals(1, page(widget).chapter)
            assertEquals(pagesOfChapter1 - 1, page(widget).index)
            reader.finish()
        }
    }

    @Test
    fun theBooksEndsAreToldAndChapterButtonsSeekBarAndDrawerChangeChapter() {
        val reader = AppHost.openReader(70715)
        val widget = AppHost.pages(reader)
        // Chapter 1's first page has no previous page, so the tap does not turn the page and a
        // toast is shown instead.
        tap(widget, false)
        assertEquals("没有上一页", toast())
        reader.findViewById<View>(R.id.tv_upchapter).performClick()
        assertEquals("没有上一章了", toast())

        reader.findViewById<View>(R.id.down_upchapter).performClick()
        assertTrue(AppHost.until { chapter(widget) == 2 })
        assertEquals("第二章 雾中小镇", toast())
        reader.findViewById<View>(R.id.tv_upchapter).performClick()
        assertTrue(AppHost.until { chapter(widget) == 1 })

        val bar = reader.findViewById<SeekBar>(R.id.chapter_seekbar)
        assertEquals(4, bar.max)
        // The listener is called by hand in the order a drag produces; the label already shows the
        // new chapter before onStopTrackingTouch, and the chapter is checked only after it.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = 4
        assertEquals("第4章/共4章", reader.findViewById<TextView>(R.id.tv_chapter_readed).text.toString())
        listener.onStopTrackingTouch(bar)
        assertTrue(AppHost.until { chapter(widget) == 4 })
        reader.findViewById<View>(R.id.down_upchapter).performClick()
        assertEquals("没有下一章了", toast())
        // Waits until the loader knows chapter 4 has no following page before tapping for the end
        // toast.
        assertTrue(AppHost.until { widget.pageLoader.getNextPage() == null })
        tap(widget, true)
        assertEquals("已到最后", toast())

        reader.findViewById<View>(R.id.llBookReadToc).performClick()
        val drawer = reader.findViewById<DrawerLayout>(R.id.main_drawer_layout)
        // The drawer slides by computeScroll, so the wait calls it on each pass; catalogue row 1
        // is then chapter 2.
        assertTrue(AppHost.until { drawer.computeScroll(); drawer.isDrawerOpen(reader.findViewById(R.id.main_left_drawer_layout)) })
        reader.findViewById<RecyclerView>(R.id.read_chapter_list_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(AppHost.until { chapter(widget) == 2 })
    }

    @Test
    fun theReadingProgressIsSavedAndTheBookReopensAtItsChapter() {
        val reader = AppHost.openReader(70715)
        val widget = AppHost.pages(reader)
        reader.findViewById<View>(R.id.down_upchapter).performClick()
        assertTrue(AppHost.until { chapter(widget) == 2 })
        // One turn into chapter 2, so the saved begin and end positions are those of a page past
        // the chapter's start.
        tap(widget, true)
        val progress = ReadTools.getReadProgress(70715)
        assertEquals(2, progress.chapterid)
        assertEquals(page(widget).beginPos, progress.beginPos)
        assertEquals(page(widget).endPos, progress.endPos)
        reader.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(reader.isFinishing)

        val again = AppHost.pages(AppHost.openReader(70715))
        assertEquals(2, page(again).chapter)
    }

    @Test
    fun aFontChangeAfterAChapterButtonKeepsThatChaptersFirstPage() {
        val reader = AppHost.openReader(70715)
        val widget = AppHost.pages(reader)
        // Two turns leave the reader mid-chapter 1; after the chapter button and a font change,
        // the reader must stay on chapter 2's first page rather than return to an old position.
        tap(widget, true)
        tap(widget, true)
        reader.findViewById<View>(R.id.down_upchapter).performClick()
        assertTrue(AppHost.until { chapter(widget) == 2 })
        reader.findViewById<View>(R.id.tvBookReadSettings).performClick()
        reader.findViewById<View>(R.id.read_more_font_high).performClick()
        assertTrue(AppHost.until { widget.isPrepared && widget.pageLoader.mCurPage.page != null })
        assertEquals(2, chapter(widget))
        assertEquals(0, page(widget).index)
    }

    @Test
    fun aCatalogueThatCannotLoadClosesTheLoadingDialogAndSaysSo() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReadActivity::class.java)
            .putExtra(ReadActivity.BOOK, BookDetailModel().apply { book_id = 70715 })
        // offline swaps NetManager's singleton for a client whose every request throws
        // IOException, and restores it afterwards even if the block throws.
        AppHost.offline {
            Robolectric.buildActivity(ReadActivity::class.java, intent).setup()
            assertTrue(AppHost.until { toast() == "请检查网络" })
        }
        // The loading dialog shown for the catalogue request must have been closed by the failure
        // path.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aChapterPastEitherEndOpensTheLastOne() {
        // Chapters -1 and 9 both lie outside the four chapters, and both open chapter 4.
        assertEquals(4, page(AppHost.pages(AppHost.openReader(70715, -1))).chapter)
        assertEquals(4, page(AppHost.pages(AppHost.openReader(70715, 9))).chapter)
    }

    @Test
    fun aBookTheServerCannotServeShowsTheLoadFailView() {
        // The stub server does not serve book 70717, so no page loads and AppHost.pages is not
        // used here.
        val reader = AppHost.openReader(70717)
        val fail = reader.findViewById<View>(R.id.llLoadFail)
        assertTrue(AppHost.until { fail.visibility == View.VISIBLE })
        assertEquals("书籍已下架", reader.findViewById<TextView>(R.id.load_title).text.toString())
        // load_btn only asks for MainActivity; it does not destroy the reader.
        reader.findViewById<View>(R.id.load_btn).performClick()
        val home = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertFalse(reader.isDestroyed)
    }
}
