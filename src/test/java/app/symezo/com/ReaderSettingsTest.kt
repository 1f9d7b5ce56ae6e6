/*
 * Exercises the reader's settings panel: themes and night mode, font size and line spacing with
 * their limits, flip style, pagination, and saved reading progress. Each change relays the page
 * out, and relaid() waits until the widget is prepared with a current page before checking.
 * Several tests then finish the reader and reopen the same book, to show the setting was stored
 * rather than held by the first activity. Colours are compared on a pixel of the rendered page
 * bitmap, with a small tolerance per channel.
 */
package app.symezo.com

import android.graphics.Color
import android.view.View
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import app.symezo.com.page.read.utils.PrefsManager
import app.symezo.com.page.read.utils.ReadSettingManager
import app.symezo.com.page.read.utils.ReadTools
import app.symezo.com.page.read.utils.ScreenUtils
import app.symezo.com.page.read.view.BaseReaderView
import app.symezo.com.page.read.view.MoveReadView

import kotlin.math.abs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReaderSettingsTest {
    @Before
    fun setUp() = AppHost.reset()

    /**
     * Number of lines on the first page of the current chapter.
     */
    private fun linesPerPage(widget: BaseReaderView) = widget.pageLoader.mCurChapter!!.pages[0].lines.size

    /** Waits until the page is laid out again after a setting changed. */
    private fun relaid(widget: BaseReaderView, change: () -> Unit) {
        change()
        // The condition wait is bounded at 2000, and its result is not checked here.
        AppHost.until(2000) { widget.isPrepared && widget.pageLoader.mCurPage.page != null }
    }

    private fun sameColour(expected: Int, actual: Int) =
        listOf(16, 8, 0).all { abs((expected shr it and 0xff) - (actual shr it and 0xff)) <= 17 }

    @Test
    fun themesAndNightModeRecolourThePageAndAreKept() {
        val reader = AppHost.openReader(70715)
        val widget = AppHost.pages(reader)
        val themes = listOf(R.id.read_more_them_white to R.color.read_theme_white, R.id.read_more_them_yell1 to R.color.read_theme_yellow1,
            R.id.read_more_them_yell2 to R.color.read_theme_yellow2, R.id.read_more_them_green to R.color.read_theme_green,
            R.id.read_more_them_black to R.color.read_theme_black)
        reader.findViewById<View>(R.id.tvBookReadSettings).performClick()
        // Walked in reverse, so step i checks theme index size - 1 - i: black gives 4 with night
        // mode on, and white ends at 0.
        themes.reversed().forEachIndexed { i, (button, colour) ->
            relaid(widget) { reader.findViewById<View>(button).performClick() }
            assertEquals(themes.size - 1 - i, ReadSettingManager.getInstance().readTheme)
            assertEquals(button == R.id.read_more_them_black, PrefsManager.isNightModel())
            // A pixel two pixels in at mid-height shows the page background colour.
            assertTrue(sameColour(ContextCompat.getColor(reader, colour), widget.pageLoader.curBitmap.getPixel(2, widget.height / 2)))
        }
        // Night mode from the white theme switches to theme 4; turning it off returns to 0.
        relaid(widget) { reader.findViewById<View>(R.id.tvReadNight).performClick() }
        assertTrue(PrefsManager.isNightModel())
        assertEquals(4, ReadSettingManager.getInstance().readTheme)
        relaid(widget) { reader.findViewById<View>(R.id.tvReadNight).performClick() }
        assertFalse(PrefsManager.isNightModel())
        assertEquals(0, ReadSettingManager.getInstance().readTheme)
        relaid(widget) { reader.findViewById<View>(R.id.read_more_them_green).performClick() }
        reader.finish()

        // The green theme chosen last is still used after reopening.
        val again = AppHost.pages(AppHost.openReader(70715))
        assertTrue(sameColour(ContextCompat.getColor(reader, R.color.read_theme_green), again.pageLoader.curBitmap.getPixel(2, again.height / 2)))
    }

    @Test
    fun fontSizeAndLineSpacingStepWithinTheirLimitsAndLayThePagesOutAgain() {
        val reader = AppHost.openReader(70715)
        val widget = AppHost.pages(reader)
        reader.findViewById<View>(R.id.tvBookReadSettings).performClick()
        // Baseline line count at the starting font and spacing.
        val lines = linesPerPage(widget)
        val fontDp = { ScreenUtils.pxToDpInt(ReadSettingManager.getInstance().readFontSize) }
        while (fontDp() < ReadTools.maxFontSize) relaid(widget) { reader.findViewById<View>(R.id.read_more_font_high).performClick() }
        assertTrue(linesPerPage(widget) < lines)
        // The bar's progress is the font size minus the minimum, so at the maximum it equals max -
        // min.
        assertEquals(ReadTools.maxFontSize - ReadTools.minFontSize, reader.findViewById<SeekBar>(R.id.read_more_font_seekbar).progress)
        reader.findViewById<View>(R.id.read_more_font_high).performClick()
        assertEquals("已是最大字体", ShadowToast.getTextOfLatestToast())
        while (fontDp() > ReadTools.minFontSize) relaid(widget) { reader.findViewById<View>(R.id.read_more_font_low).performClick() }
        assertTrue(linesPerPage(widget) > lines)
        reader.findViewById<View>(R.id.read_more_font_low).performClick()
        assertEquals("已是最小字体", ShadowToast.getTextOfLatestToast())
        val fontBar = reader.findViewById<SeekBar>(R.id.read_more_font_seekbar)
        relaid(widget) { fontBar.progress = 8 }
        // Progress 8 gives 18 dp, and since the line count matches the baseline, 18 dp is the
        // starting size.
        assertEquals(18, fontDp())
        assertEquals(lines, linesPerPage(widget))

        val ratio = { ReadSettingManager.getLineSpaceRatio() }
        var steps = 0
        // Steps until the limit toast shows; the step count bounds the loop if it never does.
        while (ShadowToast.getTextOfLatestToast() != "已是最大行距") {
            relaid(widget) { reader.findViewById<View>(R.id.read_more_line_high).performClick() }
            assertTrue(++steps < 20)
        }
        assertEquals(ReadTools.maxLineH, ratio().toDouble(), 0.01)
        assertTrue(linesPerPage(widget) < lines)
        while (ShadowToast.getTextOfLatestToast() != "已是最小行距") {
            relaid(widget) { reader.findViewById<View>(R.id.read_more_line_low).performClick() }
            // steps keeps counting from the loop above, hence the larger bound of 40.
            assertTrue(++steps < 40)
        }
        assertEquals(ReadTools.minLineH, ratio().toDouble(), 0.01)
        assertTrue(linesPerPage(widget) > lines)
        val lineBar = reader.findViewById<SeekBar>(R.id.read_more_line_seekbar)
        relaid(widget) { lineBar.progress = 3 }
        // Line bar progress 3 gives a spacing ratio of 0.8.
        assertEquals(0.8, ratio().toDouble(), 0.01)
        reader.finish()

        // The empty change only waits for the pending layout to settle.
        relaid(widget) { }
        val again = AppHost.pages(AppHost.openReader(70715))
        // The reopened reader gets the baseline line count back, so 18 dp and ratio 0.8 were
        // stored.
        assertEquals(lines, linesPerPage(again))
    }

    @Test
    fun theFlipStyleSwitchRebuildsTheWidgetAndIsKept() {
        val reader = AppHost.openReader(70715)
        AppHost.pages(reader)
        reader.findViewById<View>(R.id.read_more_page_move).performClick()
        // The move style replaces the widget with a MoveReadView and is stored as flip style 2.
        assertEquals(MoveReadView::class.java, AppHost.pages(reader).javaClass)
        assertEquals(2, PrefsManager.getFlipStyle())
        reader.finish()
        assertEquals(MoveReadView::class.java, AppHost.pages(AppHost.openReader(70715)).javaClass)
    }

    @Test
    fun pagesHoldWholeLinesInContiguousByteRangesWithNoLineStartingWithPunctuation() {
        val widget = AppHost.pages(AppHost.openReader(70715))
        // Waits until a next page exists, so the chapter holds several pages.
        AppHost.until(1000) { widget.pageLoader.hasNextPage() }
        val pages = widget.pageLoader.mCurChapter!!.pages
        assertTrue(pages.size > 2)
        val perPage = pages[0].lines.size
        val lineHeight = ReadSettingManager.getInstance().readFontSize * (1 + ReadSettingManager.getLineSpaceRatio())
        // Every line is font size times (1 + spacing ratio) tall, and a full page fits in the
        // widget.
        assertTrue(perPage * lineHeight <= widget.height)
        var bytes = 0
        pages.forEachIndexed { i, page ->
            assertEquals(i, page.index)
            assertEquals(pages.size, page.totalPages)
            if (i < pages.size - 1) assertEquals(perPage, page.lines.size) else assertTrue(page.lines.size <= perPage)
            // Pages are contiguous: each begins one past the previous page's endPos.
            assertEquals(if (i == 0) 0 else pages[i - 1].endPos + 1, page.beginPos)
            bytes += page.lines.sumOf { it.content.toByteArray().size }
            // endPos is the running total of UTF-8 bytes of all lines so far; e.g. 300 bytes on
            // page 0 gives endPos 300 and page 1 begins at 301.
            assertEquals(bytes, page.endPos)
            // No line may begin with a character from ReadTools.fuhaoArr.
            page.lines.forEach { line -> assertFalse(line.content, line.content.first() in ReadTools.fuhaoArr) }
        }
    }

    @Test
    fun readingProgressIsRestoredAsSavedAndDefaultsToChapterOne() {
        // The arguments are book id, chapter id, begin position and end position.
        ReadTools.saveReadProgress(42, 7, 120, 480)
        val saved = ReadTools.getReadProgress(42)
        assertEquals(listOf(42, 7, 120, 480), listOf(saved.bookid, saved.chapterid, saved.beginPos, saved.endPos))
        // The settings manager returns the same progress without the book id.
        assertEquals(listOf(7, 120, 480), ReadSettingManager.getInstance().getReadProgress(42).toList())
        val none = ReadTools.getReadProgress(43)
        // A book with no saved progress gives book id 0 and chapter 1 with zero positions.
        assertEquals(listOf(0, 1, 0, 0), listOf(none.bookid, none.chapterid, none.beginPos, none.endPos))
    }
}
