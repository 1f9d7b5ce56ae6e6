/*
 * Splits chapter text fetched over the network into pages sized to the screen and the current
 * font, and draws them into three reusable screen-sized bitmaps for the previous, current and next
 * page. init works out the layout from ReadSettingManager, paginates the requested chapter on an
 * IO thread, shows the page holding the saved byte position and then loads the neighbouring
 * chapters in the background. movePageCursor shifts that three-page window, rotating the chapter
 * buffers when a move crosses a chapter edge, and saves reading progress. Each page is drawn as
 * background, optional header and footer, text lines and, for unbought chapters, a purchase panel
 * whose touch bands isClickBuyView maps to ReadListener calls. Chapter buffers and page slots are
 * touched from both the IO and main threads, and their swaps synchronize on the helper instance.
 */
package app.symezo.com.page.read.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.symezo.com.R
import app.symezo.com.YueLuApp
import app.symezo.com.page.read.model.StringTools
import app.symezo.com.page.read.view.BaseReaderView
import app.symezo.com.utils.BookChapterContentModel
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.utils.ChpaterItemBean
import app.symezo.com.utils.NetManager
import app.symezo.com.utils.SimpleEasySubscriber
import app.symezo.com.utils.UserInstance

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * bookBean supplies the chapter list, book id and book name, and its chaptersList must be non-null
 * because the second init block dereferences it with !!. listener is told about page and chapter
 * changes, load failures and purchase taps.
 */
class ReadPageHelp(private var bookBean : BookDetailModel, private var listener : ReadListener?) {

    /**
     * Read by PageX.loadPage, so a change shows only on pages drawn after it.
     */
    private var drawDecor: Boolean = false
    fun setDrawDecor(draw: Boolean) {
        this.drawDecor = draw
    }

    /**
     * Runs init again on the current chapter at the last stored byte offset, keeping the
     * full-screen mode. Because init rereads the font size, line spacing and theme, this
     * repaginates with the new settings. reInit = true stops init from saving progress. With no
     * chapter loaded, the callback receives false at once.
     */
    fun reInit(cb: ((Boolean)->Unit)?){
        mCurChapter?.let {
            init(it.chapter, mCurBytePos, cb,mContentFullScreen,true)
        } ?: cb?.invoke(false)
    }

    /**
     * Gives the starting byte offset of each page in the current chapter, for example [0, 812,
     * 1625], or an empty list when no chapter is loaded.
     */
    fun getCurrentPoint() : ArrayList<Int>{
        var result : ArrayList<Int> = ArrayList()
        mCurChapter?.let {
            it.pages.forEach {
                result?.add(it.beginPos)
            }
        }
        return result
    }

    /**
     * Screen metrics are vals set once in the first init block, so later size changes are not
     * picked up.
     */
    private val mWidth : Int
    private val mHeight : Int
    private val marginWidth : Int
    private val marginHeight : Int
    private val marginTopHeight : Int
    private val mScreenRectF : Rect
    private var mBookPageBg : Bitmap? = null
    private var mFontSize = 0
    private var mDecorFontSize = 0
    private var mLineSpace : Int = 0
    /**
     * Text lines per page, computed in init from the content height and the line pitch; pagination
     * flushes a page when it reaches this count.
     */
    private var mPageLineCount = 0
    private var mAdLimitPageLineCount = 0
    private var mContentHeight = 0
    private var mContentWidth = 0
    /**
     * Set by each init call; in full-screen mode the content area grows and drawContent starts
     * text higher on most pages.
     */
    private var mContentFullScreen = false

    fun setBgBitmap(bg : Bitmap){
        mBookPageBg = bg
    }
    init {
        mWidth = ScreenUtils.getScreenWidth()
        mHeight = ScreenUtils.getScreenHeight()
        marginWidth = ScreenUtils.dpToPxInt(20f)
        marginHeight = ScreenUtils.dpToPxInt(14f)
        // The header baseline sits 2dp below the status bar.
        marginTopHeight = BarUtils.getStatusBarHeight() + ScreenUtils.dpToPxInt(2f)
        mScreenRectF = Rect(0,0, mWidth, mHeight)
    }


    //当前章节 前一章节 下一章节
    var mCurPage = PageX()
        set(value) {
            // Runs on every assignment, including the slot swaps in loadPages, so pageChange
            // receives the index the incoming slot held before loadWhileDiff refreshes it; for a
            // move within one chapter that already equals the new page number.
            field = value
            value.index?.let {
                listener?.pageChange(it)
            }
        }
    /**
     * The three slots rotate in loadPages rather than being reallocated, and each slot owns one
     * full-screen bitmap.
     */
    var mPrePage = PageX()
    var mNextPage = PageX()

    var coverAsyRefresh : BaseReaderView.CoverAsyRefresh? = null

    /**
     * 1-based chapter number; it indexes mChaptersList at chapterId - 1.
     */
    var mCurChapterId = 1
    var mCurChapter : ChapterBuf? = null
    /**
     * These stay null until the background load in init or a chapter switch fills them, and also
     * past the first or last chapter.
     */
    private var mPreChapter : ChapterBuf? = null
    private var mNextChapter : ChapterBuf? = null

    private var mChaptersList : ArrayList<ChpaterItemBean>? = bookBean.chaptersList
    private var mTopRect: Rect
    private var mBottomRect: Rect
    /**
     * The pay-info box spans the content width and is 0.7 times as tall, e.g. a 1080px screen with
     * 60px margins gives 960 x 672.
     */
    private val mNeedPayInfoWidth : Int = mWidth - marginWidth * 2
    private val mNeedPayInfoHeight : Float = mNeedPayInfoWidth * 0.7f
    private var mNeedPayInfoRectF : RectF

    private var mPaint = Paint()
    private var mDecorPaint = TextPaint()

    private val dateFormat = SimpleDateFormat("HH:mm")

    /**
     * minChapter and maxChapter bound the valid chapter numbers (1 to the list size) for
     * prepareChapter and movePageCursor.
     */
    private var minChapter : Int
    private var maxChapter : Int
    private var battery : Int = 40
    /**
     * A pixel gap taken off both the content height and the footer baseline.
     */
    val bottomPreSpace = 20

    init{
        mTopRect = Rect(0,0,0,0)
        mBottomRect = Rect(0,0,0,0)

        mNeedPayInfoRectF = RectF(0f,0f,0f,0f)
        mPaint = Paint()
        mDecorPaint = TextPaint()

        minChapter = 1
        maxChapter = this.mChaptersList!!.size
    }

    /**
     * Recomputes every layout metric, rebuilds both paints, then paginates chapter on an IO thread
     * and loads the page whose byte range contains startPos. The callback and onChapterChanged
     * fire on the main thread once the current chapter is ready, and the neighbouring chapters are
     * fetched afterwards.
     */
    fun init(chapter: Int, startPos: Int, cb: ((Boolean)->Unit)?,  contentFullScreen: Boolean = false,reInit : Boolean = false) {
        mPrePage.reset()
        mCurPage.reset()
        mNextPage.reset()
        mContentFullScreen = contentFullScreen
        mFontSize = ReadSettingManager.getInstance().getReadFontSize()
        // Line gap is the font size times the settings ratio, truncated, e.g. 48px at 0.5 gives
        // 24px.
        mLineSpace = (mFontSize * ReadSettingManager.getLineSpaceRatio()).toInt()
        mDecorFontSize = ScreenUtils.dpToPxInt(13f)
        // Full-screen mode keeps only the top margin and one decoration row. Otherwise the bottom
        // margin, two decoration rows and 20dp are also reserved. bottomPreSpace comes off in both
        // cases.
        mContentHeight = (if (mContentFullScreen) {mHeight - marginTopHeight - mDecorFontSize} else {mHeight - marginHeight - marginTopHeight - mDecorFontSize * 2 - ScreenUtils.dpToPxInt(20f)}) - bottomPreSpace
        mContentWidth = mWidth - marginWidth * 2
        // Integer division gives whole lines only, e.g. 2000px of content with a 72px pitch yields
        // 27 lines.
        mPageLineCount = mContentHeight / (mFontSize + mLineSpace)
        mAdLimitPageLineCount = mPageLineCount - (ScreenUtils.dpToPxInt(330f) + marginHeight * 2) / (mFontSize + mLineSpace)
        // The header and footer strips; drawDecor copies exactly these regions from the background
        // when it is asked to repaint them.
        mTopRect = Rect(0, 0, mWidth, (marginTopHeight + mLineSpace + mDecorFontSize))
        mBottomRect = Rect(0,mHeight - marginHeight - mLineSpace - mDecorFontSize,mWidth,mHeight)


        // Centred horizontally with its bottom edge on the footer top; drawContent stops text
        // lines above its top edge.
        mNeedPayInfoRectF = RectF((mWidth - mNeedPayInfoWidth) * 0.5f, mBottomRect.top - mNeedPayInfoHeight, (mWidth + mNeedPayInfoWidth) * 0.5f,mBottomRect.top.toFloat())

        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = mFontSize.toFloat()
            style = Paint.Style.FILL
            strokeWidth = 3f
        }
        mDecorPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = mDecorFontSize.toFloat()
        }

        val readTheme = ReadSettingManager.getInstance().getReadTheme()
        mPaint.setColor(ContextCompat.getColor(YueLuApp.instance(), ThemeTools.getThemeFontColor(readTheme)))
        mDecorPaint.setColor(ContextCompat.getColor(YueLuApp.instance(), R.color._7F888A))

        val fontPath  = ReaderManager.getCurrentFont()
        // The loaded typeface is applied to both paints when the callback runs.
        ReaderManager.loadFont(fontPath){
            mPaint.typeface = it
            mDecorPaint.typeface = it
        }

        mCurChapterId = chapter

        // Runs prepareChapter synchronously on the IO thread, so the network fetch and pagination
        // stay off the main thread.
        Observable.just<Void>(null).map {
            mCurChapter = prepareChapter(mCurChapterId)
            mCurChapter?.let {
                for (i in 0 .. (it.pageSize() - 1)) {
                    val page = it.getPage(i)
                    val start = page?.beginPos ?: 0
                    val end = page?.endPos ?: 0
                    // Page ranges do not overlap, because each page begins one byte after the
                    // previous end. For example startPos 900 with pages 0..811 and 812..1630
                    // selects page 1, with page 0 as previous and page 2 as next. If no range
                    // contains startPos, no slot is loaded.
                    if (start <= startPos && end >= startPos) {
                        mCurPage.loadPage(page)
                        mPrePage.loadPage(pickPrePage(i))
                        mNextPage.loadPage(pickNextPage(i))
                    }
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleEasySubscriber<Any?>() {
            override fun onSuccess(t: Any?) {


                // prepareChapter returns null when offline, when the chapter is out of range or
                // when fetching throws.
                if (mCurChapter == null){
                    cb?.invoke(false)
                }
                else{
                    listener?.onChapterChanged(mCurChapterId,mCurPage.index?:0)
                    cb?.invoke(true)
                }
                //后台加载上一章节和下一章节
                Observable.just<Void>(null).map {
                    // The neighbouring chapters load in the background after the callback. Until
                    // they arrive, pickPrePage and pickNextPage return null across chapter edges.
                    // A flip across a chapter edge meanwhile sets its own, and these are dropped.
                    val chapterId = mCurChapterId
                    val pre = prepareChapter(chapterId - 1)
                    val next = prepareChapter(chapterId + 1)
                    synchronized(this@ReadPageHelp) { if (chapterId == mCurChapterId) { mPreChapter = pre; mNextChapter = next } }
                }.subscribeOn(Schedulers.io()).subscribe(object : SimpleEasySubscriber<Any>(){})
            }

            override fun onFail(reason: String?) {
                cb?.invoke(false)
            }

            // Runs after success or failure, so mCurBytePos takes startPos either way and reInit
            // later reopens at that position.
            override fun onFinish(suc: Boolean, result: Any?, throwable: Throwable?) {
                //更新进度
                mCurBytePos = startPos
                if(!reInit){
                    val position = mCurPage.page
                    // The first page of a chapter begins at byte 0, so it is never saved here.
                    // With reInit, nothing is saved.
                    if (position != null && position.beginPos > 0 && position.endPos > 0) {
                        ReadSettingManager.getInstance().saveReadProgress(bookBean.book_id, mCurChapterId, position.beginPos, position.endPos)
                    }
                }
            }
        })
    }

    /**
     * These are the same bitmaps the slots keep drawing into, so their contents change on the next
     * load.
     */
    val curBitmap: Bitmap get() = mCurPage.bitmap
    val preBitmap: Bitmap get() = mPrePage.bitmap
    val nextBitmap: Bitmap get() = mNextPage.bitmap

    /**
     * Uses the current page's index (0 when empty), so crossing into a neighbouring chapter
     * depends on mPreChapter or mNextChapter being loaded.
     */
    fun getPrePage(): Page? = pickPrePage(mCurPage.pageId)
    fun getNextPage(): Page? = pickNextPage(mCurPage.pageId)

    fun hasPrePage(): Boolean = getPrePage() != null
    fun hasNextPage(): Boolean = getNextPage() != null

    /**
     * The slot bitmaps are recycled but stay referenced, so nothing may be drawn through this
     * helper afterwards.
     */
    fun recycle() {
        mBookPageBg.let {
            if (it?.isRecycled == false) {
                it.recycle()
                mBookPageBg = null
            }
        }
        batteryBitmap.let {
            if (it?.isRecycled == false) {
                it.recycle()
                batteryBitmap = null
            }
        }
        mPrePage.bitmap?.apply { if (!this.isRecycled) this.recycle() }
        mCurPage.bitmap?.apply { if (!this.isRecycled) this.recycle() }
        mNextPage.bitmap?.apply { if (!this.isRecycled) this.recycle() }
    }

    // 将电量进度条绘制成位图
    fun setBattery(battery: Int) {
        this.battery = battery
        val bar = LayoutInflater.from(YueLuApp.instance()).inflate(R.layout.layout_battery_progress, null) as ProgressBar
        val drawableId = if (ReadSettingManager.getInstance().getReadTheme() < ThemeTools.Black) R.drawable.seekbar_battery_bg else R.drawable.seekbar_battery_night_bg
        bar.progressDrawable = ContextCompat.getDrawable(YueLuApp.instance(), drawableId)
        bar.progress = battery
        bar.isDrawingCacheEnabled = true
        bar.measure(
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPxInt(26f), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPxInt(14f), View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, bar.measuredWidth, bar.measuredHeight)
        bar.buildDrawingCache()
        batteryBitmap = Bitmap.createBitmap(bar.drawingCache)
        bar.isDrawingCacheEnabled = false
        bar.destroyDrawingCache()
    }

    /**
     * Starting byte offset of the page last shown, updated on init and on each successful move;
     * reInit reopens at it.
     */
    private var mCurBytePos = 0
    // 取上一页页码
    private fun pickPrePage(curPageId: Int): Page? {
        val pre = curPageId - 1

        return if ((mCurChapter?.pageSize() ?: 0) > pre && pre >= 0) {
            mCurChapter?.getPage(pre)
        } else {
            val prevChapterPage = mPreChapter?.pageSize()?: 0
            if (prevChapterPage > 0) {
                mPreChapter?.getPage(prevChapterPage - 1)
            } else null
        }
    }

    /**
     * Unlike its neighbours, this never reaches into another chapter and returns null outside
     * 0..last.
     */
    private fun pickCurrentPage(curPageId: Int): Page? {
        val last = (mCurChapter?.pageSize() ?: 0) - 1
        return if (curPageId in 0..last) {
            mCurChapter?.getPage(curPageId)
        } else null
    }

    // 取下一页页码
    private fun pickNextPage(curPageId: Int): Page? {
        val next = curPageId + 1
        if ((mCurChapter?.pageSize() ?: 0) > next && next >= 0) {
            return mCurChapter?.getPage(next)
        } else {
            val nextChapterPage = mNextChapter?.pageSize()?: 0
            return if (nextChapterPage > 0) {
                mNextChapter?.getPage(0)
            } else null
        }
    }

    /**
     * Runs on an IO thread and hands a READ_* code to cb on the main thread. A move inside the
     * chapter just shifts the slots. Moving back from page 0 goes to the last page of chapter - 1,
     * and moving on from the last page goes to page 0 of chapter + 1, each time fetching any
     * chapter not yet cached, e.g. backing out of chapter 5 leaves 4 current, 5 next and 3
     * previous.
     */
    fun movePageCursor(forward : Boolean, cb: ((Int)->Unit)?){

        Observable.just<Void>(null).map {
            var curPageId = mCurPage.pageId
            var cPageSize = (mCurChapter?.pageSize() ?: 0) - 1

            if(forward) curPageId += 1 else curPageId -= 1

            if (curPageId < 0) {
                val ncid = mCurChapterId - 1
                if (ncid in minChapter..maxChapter) {
                    val cur = mCurChapter

                    val next = mNextChapter

                    val prev = mPreChapter
                    // The cached previous chapter is used when the background load has finished;
                    // otherwise it is fetched synchronously here.
                    val waitNextChapter = mPreChapter ?: prepareChapter(ncid)
                    val waitPreChapter = prepareChapter(ncid - 1)
                    val pageSize = waitNextChapter?.pageSize()?:0
                    // Takes the same monitor as init's background load, so that load, which checks
                    // mCurChapterId, drops results meant for a chapter that is no longer current.
                    if (pageSize > 0) synchronized(this@ReadPageHelp) {
                        mCurChapter = waitNextChapter
                        mNextChapter = cur
                        mPreChapter = waitPreChapter
                        loadPages(forward, mCurChapter!!.pageSize() - 1)
                        mCurChapterId = ncid //切完之后 章节id弯车
                        listener?.onChapterChanged(mCurChapterId,mCurPage.index?:0)
                        return@map READ_SUCC
                    }
                    else{
                        // An empty fetch outside chapter 1 reports missing data. Chapter 1, or no
                        // earlier chapter, reports the start of the book.
                        if (!reachStart()) return@map READ_FAIL_WHEN_NO_DATA
                    }
                }
                return@map READ_FAIL_WHEN_REACH_START
            } else if (curPageId > cPageSize || curPageId < 0) {
                //计算加载下一章节
                val ncid = mCurChapterId + 1
                if (ncid in minChapter..maxChapter) {
                    val last = mCurChapter

                    // The next chapter is reused from the cache if present, and the one after it
                    // is always fetched afresh.
                    val waitNextChapter = mNextChapter ?: prepareChapter(ncid)
                    val waitPreChapter = mPreChapter

                    val waitNNextChapter = prepareChapter(ncid + 1)
                    val pageSize = waitNextChapter?.pageSize()?:0
                    if (pageSize > 0) synchronized(this@ReadPageHelp) {
                        mCurChapter = waitNextChapter
                        mNextChapter = waitNNextChapter
                        mPreChapter = last
                        loadPages(forward, 0)
                        mCurChapterId = ncid //切完之后 章节id弯车
                        listener?.onChapterChanged(mCurChapterId,mCurPage.index?:0)
                        return@map READ_SUCC
                    }else{
                        // An empty fetch reports missing data unless the current chapter is the
                        // last in the list, which reports the end.
                        if (!reachEnd()) return@map READ_FAIL_WHEN_NO_DATA
                    }
                }
                return@map READ_FAIL_WHEN_REACH_END
            } else {
                loadPages(forward, curPageId)
            }
            return@map READ_SUCC
        }.map {
            // Progress is saved on the IO thread and only for READ_SUCC, using the new current
            // page's byte range.
            if ( it == READ_SUCC){
                mCurPage.page?.apply {
                    mCurBytePos = this.beginPos
                    ReadSettingManager.getInstance().saveReadProgress(bookBean.book_id, mCurChapterId, this.beginPos, this.endPos)
                }
            }
            return@map it
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleEasySubscriber<Any>() {
            override fun onSuccess(o: Any?) {
                val t = (o as Number).toInt()
                cb?.invoke(t)
                // onShowLastPage fires after the callback when a successful move lands on the last
                // page of the current chapter.
                if ((t == READ_SUCC) and isLastPageOfCurrentChapter()){
                    listener?.onShowLastPage()
                }
            }
            override fun onFail(reason: String?) {
                // Any error in the chain reaches the callback as READ_FAIL_WHEN_NO_DATA.
                cb?.invoke(READ_FAIL_WHEN_NO_DATA )
            }
        })
    }

    /**
     * Rotates the slots so an already drawn neighbour becomes current without redrawing, then
     * refreshes all three for curPageIndex. For example, moving forward to page 4: the old next
     * slot already shows page 4 and is kept, and the old previous slot becomes next and is redrawn
     * with page 5. The monitor is re-entrant, so calls from movePageCursor's synchronized blocks
     * do not deadlock.
     */
    @Synchronized
    private fun loadPages(forward: Boolean, curPageIndex: Int) {
        if (forward) {
            val tmpPage = mPrePage
            mPrePage = mCurPage
            mCurPage = mNextPage
            mNextPage = tmpPage
        } else {
            val tmpPage = mNextPage

            mNextPage = mCurPage
            mCurPage = mPrePage
            mPrePage = tmpPage
        }

        // curPageIndex - 1 can be -1 when the previous page comes from the preceding chapter; the
        // index is stored as is.
        mPrePage.loadWhileDiff(pickPrePage(curPageIndex), curPageIndex - 1)
        mCurPage.loadWhileDiff(pickCurrentPage(curPageIndex), curPageIndex)
        mNextPage.loadWhileDiff(pickNextPage(curPageIndex), curPageIndex + 1)
    }

    /**
     * One page slot: the Page it shows, its index and a full-screen bitmap with a canvas that is
     * redrawn only when the page changes.
     */
    inner class PageX {
        var page : Page? = null
        private var screenWidth = mWidth
        private var screenHeight = mHeight

        var index: Int? = 0
        /**
         * ARGB_4444 uses two bytes per pixel, so each of the three slots holds width x height x 2
         * bytes.
         */
        var bitmap : Bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444)
        var canvas : Canvas = Canvas(bitmap)

        /**
         * The stored index is updated on every call, but the bitmap is redrawn only when p differs
         * from the page shown.
         */
        fun loadWhileDiff(p: Page?, index: Int?) {
            if (!isSamePage(p)) {
                loadPage(p)
            }
            this.index = index
        }

        /**
         * A null page gets only the background, which clears any earlier text in the bitmap.
         */
        fun loadPage(p: Page?): PageX {
            page = p
            if (p == null) {
                drawEmpty(canvas)
            } else {
                this@ReadPageHelp.draw(p, canvas, drawDecor)
            }

            return this
        }

        /**
         * Clears only the page reference. The bitmap keeps its old image until the next load, and
         * the next isSamePage check is false, so that load redraws.
         */
        fun reset(){
            page = null
        }

        /**
         * A null argument never counts as the same page, so empty slots are always repainted.
         * Pages match on begin offset, chapter, index and wallet info.
         */
        fun isSamePage(p: Page?): Boolean {
            if (p == null)
                return false

            if (page?.beginPos == p.beginPos && page?.chapter == p.chapter && page?.index == p.index
                    && page?.walletInfo == p.walletInfo) {
                return true
            }

            return false
        }

        val pageId: Int
            get() = page?.index ?: 0
    }

    //定义一个静态类，获取页与行，用对象的方式把相关内容保存到外部调用
    data class Page (val chapter: Int, var index: Int, var totalPages : Int, val beginPos: Int, val endPos: Int, val lines: List<Line>, val walletInfo: BookChapterContentModel?) {
        var type: Int = 0
    }
    /**
     * Character offsets are inclusive, and textMargin is extra spacing added after each character
     * when the line is drawn.
     */
    data class Line (val charBeginPos: Int, val charEndPos: Int, val content: String,  val textMargin : Float)


    /**
     * One paginated chapter. len is the character length of the formatted text, and walletInfo is
     * the fetched chapter model that showBuyView reads.
     */
    class ChapterBuf {
        var bookId: Int = -1
        var chapter: Int = -1
        var len: Long = 0//当前普通文本长度
        var pages: List<Page> = ArrayList<Page>()
        var status: Int = 0
        var walletInfo: BookChapterContentModel? = null

        companion object {
            const val STATUS_NONE: Int = 0
            const val STATUS_LOADING: Int = 1
            const val STATUS_SUCCESS : Int = 2
        }

        fun pageSize(): Int = pages.size
        /**
         * Returns null for a null or out-of-range index instead of throwing.
         */
        fun getPage(index: Int?): Page? = index?.let {
            val last = pageSize() - 1
            if (last >= it && it >= 0) {
                pages[it]
            } else null
        }
    }

    /**
     * False with no chapter or with an empty one, since pageId 0 never equals -1.
     */
    fun isLastPageOfCurrentChapter() : Boolean{
        mCurChapter?.let {
            return (mCurPage.pageId == (it.pageSize() - 1))
        }?:return false
    }

    fun drawEmpty(canvas: Canvas?) {
        drawBg(canvas)
    }

    private var batteryBitmap : Bitmap? = null

    /**
     * Draws in layering order, so the buy panel covers the text beneath it. The chapter log always
     * uses mCurChapter's book id and length, even when the page belongs to a neighbouring chapter.
     */
    fun draw(page: Page?, canvas: Canvas?,drawDecor : Boolean) {
        drawBg(canvas)
        if(drawDecor)
            drawDecor(canvas, page,false)
        drawContent(page, canvas)
        showBuyView(page,canvas)
        page?.let { if (null != mCurChapter) YueLuApp.instance().addChapterLog(mCurChapter!!.bookId, it.chapter, mCurChapter!!.len) }
    }

    /**
     * Finds the buffer whose chapter number matches the page, so preloaded neighbour pages also
     * show their own purchase panel when unbought.
     */
    fun showBuyView(page : Page?,canvas: Canvas?){
        val chapter = page?.chapter

        val ret : ChapterBuf? =
                when(chapter) {
                    mCurChapter?.chapter -> mCurChapter
                    mPreChapter?.chapter -> mPreChapter
                    mNextChapter?.chapter -> mNextChapter
                    else -> null
                }

        ret?.walletInfo?.let {
            if (it.chapter_buy == 0) {
                drawBuyView(canvas,it)
            }
        }
    }
    /**
     * Returns false early only when the current chapter is marked bought. Otherwise the buy button
     * band is 35dp tall and ends 100dp above the screen bottom, and the auto-buy band is 35dp tall
     * and ends 155dp above it. On a 2340px screen at density 3 these are y 1935..2040 and
     * 1770..1875. The auto-buy band is tested even when there is no wallet info. Only y is
     * compared.
     */
    fun isClickBuyView(x : Float, y : Float) : Boolean{
        val chapter = mCurChapter
        if(chapter?.walletInfo != null &&  chapter.walletInfo?.chapter_buy == 1)
            return false

        val buyBtnHeight = 35
        val buyInfoHeight = 100
        val autoBuyHeight = 55

        val clickBottom = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxInt(buyInfoHeight.toFloat())
        val clickTop = clickBottom - ScreenUtils.dpToPxInt(buyBtnHeight.toFloat())
        chapter?.walletInfo?.let {
            if(y <= clickBottom && y>= clickTop){
                val title = getBuyTitle(it)
                // The action is recovered by matching the button's current text against the three
                // string resources.
                val clickType = when(title){
                    YueLuApp.instance().getString(R.string.read_buy_btn_goBuyGold) -> BuyClickType.goBuyGold
                    YueLuApp.instance().getString(R.string.read_buy_btn_buyChapter) -> BuyClickType.buyChapter
                    YueLuApp.instance().getString(R.string.read_buy_btn_login) -> BuyClickType.login
                    else -> BuyClickType.buyChapter
                }
                listener?.buyClick(clickType)
                return true
            }
        }

        val autoBottom = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxInt((buyInfoHeight + autoBuyHeight).toFloat())
        val autoTop = autoBottom - ScreenUtils.dpToPxInt(buyBtnHeight.toFloat())
        if(y <= autoBottom && y >= autoTop){
            listener?.autoBuyClick()
            return true
        }
        return false
    }

    /**
     * Logged-in users see the coin-purchase text when the stored response code is 4, and the
     * chapter-buy text otherwise.
     */
    private fun getBuyTitle(walletInfo : BookChapterContentModel): String {
        return  if (UserInstance.isLogin()) {
            if (walletInfo.chapterStatusCode == 4) { YueLuApp.instance().getString(R.string.read_buy_btn_goBuyGold)} else { YueLuApp.instance().getString(R.string.read_buy_btn_buyChapter)}
        } else {YueLuApp.instance().getString(R.string.read_buy_btn_login)}
    }

    /**
     * Inflates and fills the buy layout on every draw, applies the theme colours, rasterizes it at
     * screen width by 300dp and draws it flush with the bottom edge.
     */
    private fun drawBuyView(canvas: Canvas?,walletInfo : BookChapterContentModel) {
        val v = LayoutInflater.from(YueLuApp.mContext).inflate(R.layout.read_buy_view ,null)

        val tvPrice  = v.findViewById<TextView>(R.id.read_pay_view_price)
        tvPrice.text = "价格：${walletInfo.chapter_price}书币"

        val tvBalance    =   v.findViewById<TextView>(R.id.read_pay_view_user_gold)
        tvBalance.text   =   "余额：${walletInfo.user_coin}书币 ${walletInfo.give_coin}赠币"

        val autoBuyBtn  =   v.findViewById<RadioButton>(R.id.read_buy_btn_auto_pay)
        autoBuyBtn.isChecked = listener?.isOpenAutoBuy() ?: false

        val readTheme = ReadSettingManager.getInstance().getReadTheme()
        val themeFontColor = ThemeTools.getThemeFontColor(readTheme)
        val resID = ThemeTools.getThemeResId(readTheme)

        v.setBackgroundColor(ContextCompat.getColor(YueLuApp.instance(), resID))
        v.findViewById<TextView>(R.id.read_pay_view_price).setTextColor(ContextCompat.getColor(YueLuApp.instance(), themeFontColor))
        v.findViewById<TextView>(R.id.read_pay_view_user_gold).setTextColor(ContextCompat.getColor(YueLuApp.instance(), themeFontColor))
        v.findViewById<TextView>(R.id.read_pay_view_user_auto_buy).setTextColor(ContextCompat.getColor(YueLuApp.instance(), themeFontColor))
        v.findViewById<TextView>(R.id.read_buy_author).setTextColor(ContextCompat.getColor(YueLuApp.instance(), themeFontColor))

        val btn    =   v.findViewById<TextView>(R.id.read_pay_view_user_buy_btn)
        btn.text   =   getBuyTitle(walletInfo)


        val clickViewHeight = ScreenUtils.dpToPxInt(300f)

        val payBtnBitmap = createViewBitmap(v,ScreenUtils.getScreenWidth(),clickViewHeight)
        val screenHeight = ScreenUtils.getScreenHeight() -clickViewHeight

        payBtnBitmap?.let {
            canvas?.drawBitmap(it, 0f,screenHeight.toFloat(), mDecorPaint)
        }
    }
    /**
     * Exact measure specs force the view to the given size before it is laid out and drawn into a
     * new ARGB_8888 bitmap.
     */
    private fun createViewBitmap(v : View,  width : Int,  height : Int) : Bitmap {
        v.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight())
        val bitmap = Bitmap.createBitmap(v.width, v.height,    Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        c.drawColor(Color.WHITE)
        /* 如果不设置canvas画布为白色，则生成透明 */
        v.draw(c)
        return bitmap
    }

    /**
     * The background is stretched to the full screen rect. Without one, the page is plain white.
     */
    fun drawBg(canvas: Canvas?) {
        val pair = mBookPageBg
        if (pair == null) {
            canvas?.drawColor(Color.WHITE)
        }
        else{
            pair.apply { canvas?.drawBitmap(pair, null, mScreenRectF, null)}
        }
    }


    /**
     * Header: chapter title at the top left. Footer: battery image 60dp from the left, book name
     * centred, page number as "index+1/total" on the right (e.g. 1/12) and the clock on the left.
     * drawBg repaints only the header and footer strips from the background.
     */
    fun drawDecor(canvas: Canvas?,  page: Page?, drawBg: Boolean) {
        page?.let { if(it.type != 0)return }
        if(drawBg){
            //top
            mBookPageBg?.apply {
                canvas?.drawBitmap(this, mTopRect, mTopRect,mDecorPaint)
            }
            //bottom
            mBookPageBg?.apply {
                canvas?.drawBitmap(this, mBottomRect, mBottomRect,mDecorPaint)
            }
        }
        mChaptersList?.let {
            // Chapter numbers are 1-based, so chapter 3 reads list entry 2. A page-less call gives
            // -1 and draws no title.
            val index = (page?.chapter ?: 0) - 1
            val size = it.size
            if (index in 0..(size - 1)) {
                val charSequence = it[index].chapter_name

                canvas?.drawText(charSequence ?: "",
                        marginWidth.toFloat(),
                        (marginTopHeight + mDecorFontSize).toFloat(), mDecorPaint)
            }
        }

        //底部边栏画书名
        val decorBottomY = (mHeight - marginHeight).toFloat() - bottomPreSpace

        val tmp = batteryBitmap
        if(tmp != null)    canvas?.drawBitmap(tmp,ScreenUtils.dpToPxInt(60f).toFloat(),decorBottomY-ScreenUtils.dpToPxInt(12f),mDecorPaint)

        // Alignment is set before each footer text and ends as LEFT, the paint's default, so the
        // header title on the next call is still left-aligned.
        mDecorPaint.textAlign = Paint.Align.CENTER
        canvas?.drawText(bookBean.book_name.toString(), (mWidth / 2).toFloat(), decorBottomY, mDecorPaint)

        //底部边栏 页面
        mDecorPaint.textAlign = Paint.Align.RIGHT
        canvas?.drawText("${(page?.index ?: 0) + 1}/${ page?.let { it.totalPages}?:0}", (mWidth - marginWidth - 2).toFloat(), decorBottomY, mDecorPaint)

        //底部边栏左下角时间
        mDecorPaint.textAlign = Paint.Align.LEFT
        val time = dateFormat.format(Date())
        canvas?.drawText(time, (marginWidth + 2).toFloat(), decorBottomY, mDecorPaint)
    }

    /**
     * Full-screen pages start at the top margin, except the first page of chapter 1, which keeps
     * the header offset. Each line moves the baseline down by font size plus line gap before it is
     * drawn.
     */
    fun drawContent(page: Page?, canvas: Canvas?) {
        var baseY: Int
        if (mContentFullScreen && !(page?.let {
                    it.chapter == 1 && page.index == 0 } ?: false)) {
            baseY = marginTopHeight
        } else {
            baseY = marginTopHeight + mDecorFontSize
        }
        val marginX = marginWidth.toFloat()
        var width = 0f
        page?.lines?.let {
            var justPayMarginX = 0f
            for (line in it) {
                baseY += (mLineSpace + mFontSize)

                page.walletInfo?.let {
                    // On pages with wallet info, drawing stops at the first line that would reach
                    // the pay box, so the remaining lines are never drawn.
                    if (baseY + mLineSpace > mNeedPayInfoRectF.top) return
                }

                width = 0f
                justPayMarginX = 0f
                val textWidth = mPaint.measureText(line.content)
                canvas?.save()
                canvas?.translate(marginX, 0f)
                // Pagination lets a line overrun by the character that crossed the width, so wider
                // lines are squeezed horizontally to fit.
                if (textWidth > mContentWidth) {
                    val scaleX = mContentWidth / textWidth
                    canvas?.scale(scaleX, 1f)
                }
                // Justified lines are drawn one character at a time, each advancing by the average
                // character width plus textMargin, e.g. a 200px four-character line with margin 5
                // advances 55px per character.
                if (line.textMargin > 0.05) {
                    justPayMarginX = textWidth / line.content.length
                    for (c in line.content) {
                        canvas?.drawText(c.toString(), width, baseY.toFloat(), mPaint)
                        width += justPayMarginX + line.textMargin
                    }
                } else {
                    canvas?.drawText(line.content, width, baseY.toFloat(), mPaint)
                }
                canvas?.restore()
            }
        }
    }

    private fun reachStart(): Boolean = mCurChapter?.let { it.chapter == 1 }?:false
    private fun reachEnd(): Boolean =  mCurChapter?.let { it.chapter == mChaptersList!!.size }?:false
    /**
     * Start of book takes priority over end of book, and either takes priority over missing data.
     */
    fun checkFailResult(): Int = if (reachStart()) READ_FAIL_WHEN_REACH_START else if (reachEnd()) READ_FAIL_WHEN_REACH_END else READ_FAIL_WHEN_NO_DATA
    /**
     * Fetches and paginates one chapter synchronously, so callers run it off the main thread.
     * Offline it reports code 40 to the listener and returns null. Response codes 1 and 2 go to
     * the listener and leave the text empty. An empty text gives a buffer without pages (apart
     * from the blank lead line in full-screen chapter 1), which callers treat as missing data
     * through pageSize.
     */
    internal fun prepareChapter(chapter: Int): ChapterBuf? {

        if (!NetManager.instance().isConnectedNet(YueLuApp.instance())) {
            listener?.onLoadFail(40)
            return null
        }

        try {
            if ((chapter in minChapter..maxChapter)) {
                val buf = ChapterBuf().apply {
                    bookId = bookBean.book_id
                    this.chapter = chapter
                    this.status = ChapterBuf.STATUS_LOADING
                }

                var contentModel: BookChapterContentModel? = null
                val chapterText = if (TextUtils.isEmpty("")) {
                    val  token = UserInstance.token
                    val  b_id = bookBean.book_id.toString()
                    // Chapter numbers map to list entries at chapter - 1, and the request uses the
                    // user token, book id and that entry's chapter id.
                    val  c_id = (mChaptersList!![chapter - 1]).chapter_id.toString()
                    val response = NetManager.instance().getChapterSync(token,b_id, c_id)
                    if (response != null) {
                        if (response.code == 1 || response.code == 2) {
                            listener?.onLoadFail(response.code)
                        } else {
                            contentModel = response.data
                            // The response code is kept on the model; getBuyTitle checks it for 4.
                            contentModel?.chapterStatusCode = response.code
                        }
                    }
                    StringTools.formatContent(contentModel?.content ?: "")
                } else {
                    buf.status = ChapterBuf.STATUS_SUCCESS
                    ""
                }
                // The fetched model is attached to the buffer after pagination has returned.
                return pagination(chapter, chapterText ?: "", buf,buf.walletInfo,true).apply {
                    walletInfo = contentModel
                }
            } else {
                return null
            }
        } catch (ex: Exception) {
            // Any exception, such as a failed fetch or a bad list index, is logged and yields
            // null.
            LogUtils.e(ex.message)
        }
        return null
    }
    //计算页和行
    private fun pagination(chapter: Int,chapterContent: String,
                           chapterBuf: ChapterBuf = ChapterBuf(),
                           wallet: BookChapterContentModel? = null, isContent: Boolean = false): ChapterBuf {
        var pages: MutableList<Page> = mutableListOf()
        var lines: MutableList<Line>? = mutableListOf()

        val  charsetName  =  "UTF-8"
        var  beginPos: Int = 0
        var charPos = 0
        var aline_str: StringBuilder = StringBuilder()
        var p_st: StringBuilder = StringBuilder()
        var end_fuhao = false
        var lastEnd: Char? = null
        var byteSize = 0

        if(mContentFullScreen && chapter == 1 ){
            // Full-screen chapter 1 starts with an empty line that takes one line slot on its
            // first page.
            lines?.add(Line(-1,-1,"",0f))
        }

        for (i in chapterContent.indices) {
            var marginX = 0f
            aline_str.append(chapterContent[i])

            val measuredWidth = mPaint.measureText(aline_str, 0, aline_str.length)
            // The character that crosses the width stays on this line, which drawContent then
            // squeezes to fit.
            val end_new = measuredWidth >= mContentWidth
            if (chapterContent[i] == '\n' || end_new || i == chapterContent.length - 1) {//换行
                // A line holding only a newline is dropped, so blank lines between paragraphs take
                // no space.
                if(aline_str.length == 1 && aline_str.first() == '\n') {aline_str.delete(0,aline_str.length)}
                else{
                    val c = if (i + 1 < chapterContent.length) chapterContent[i + 1] else null
                    c?.let {
                        // When a full line would be followed by a character from
                        // ReadTools.fuhaoArr, the line's last character is carried to the
                        // next line. If that character is itself in the set, the one before it is
                        // carried too. marginX then spreads the freed width over the gaps between
                        // the remaining characters.
                        if (end_new && ReadTools.fuhaoArr.contains(it)) {
                            lastEnd = aline_str.last()
                            aline_str.deleteCharAt(aline_str.length - 1)
                            // Spreads the freed width over the gaps, e.g. 960px of content with
                            // 912px of text in 19 characters gives 48 / 18 ≈ 2.67px per gap.
                            marginX =  (mContentWidth - mPaint.measureText(aline_str, 0, aline_str.length)) / (aline_str.length - 1)
                            val index = lastEnd
                            index?.let {
                                val end = ReadTools.fuhaoArr.contains(it)
                                if (end) {
                                    p_st.append(aline_str.last())
                                    aline_str.deleteCharAt(aline_str.length - 1)
                                    marginX =  (mContentWidth - mPaint.measureText(aline_str, 0, aline_str.length)) / (aline_str.length - 1)
                                }
                            }

                            p_st.append(chapterContent[i])
                            end_fuhao = true
                        }
                    }

                    // lines is null right after a page flush and restarts empty here.
                    lines = if (lines == null) mutableListOf() else lines
                    val  lineStr  =  aline_str.toString()
                    if(aline_str.isNotEmpty()) aline_str.delete(0,aline_str.length)
                    var len = lineStr.toByteArray(charset(charsetName)).size

                    byteSize += len
                    lines?.let { it.add(Line(charPos, charPos + lineStr.length - 1,lineStr,marginX)) }
                    charPos += lineStr.length
                    // Cuts a page when the line count is reached or at the text's last character;
                    // endPos is the byte total so far.
                    if ((lines?.size ?: 0) >= mPageLineCount ||  i == chapterContent.length - 1) {

                        val page = Page(chapter,pages.size,0,beginPos,byteSize,lines!!,wallet)
                        pages.add(page)
                        beginPos = byteSize + 1
                        lines = null
                    }
                    // The carried characters start the next line after any flush.
                    if (end_fuhao) {//添加了符号
                        aline_str.append(p_st)
                        p_st = StringBuilder()
                        end_fuhao = false
                    }
                }
            }
        }

        // A text ending in a lone '\n' skipped the flush above: its last lines make the last page.
        lines?.takeIf { it.isNotEmpty() }?.let { pages.add(Page(chapter,pages.size,0,beginPos,byteSize,it,wallet)) }

        // Pages are renumbered and given the final total, which the footer shows as "n/total".
        pages.forEachIndexed { index, page ->
            page.index = index
            page.totalPages = pages.size
        }

        chapterBuf.bookId = bookBean.book_id
        chapterBuf.chapter = chapter
        chapterBuf.len = chapterContent.length.toLong()
        chapterBuf.pages = pages
        return chapterBuf
    }

    companion object {
        /**
         * Result codes that movePageCursor passes to its callback and that checkFailResult
         * returns.
         */
        const val READ_SUCC : Int = 0
        const val READ_FAIL_WHEN_NO_DATA : Int = 1
        const val READ_FAIL_WHEN_REACH_START = 2
        const val READ_FAIL_WHEN_REACH_END = 3

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class TurningResult
    }
}
