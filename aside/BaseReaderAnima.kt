/*
 * Base view for page-turn animations: a PageHelper renders pages into two bitmaps, the current
 * page and the next one, which subclasses draw and animate from touch input passed to handleTouch.
 * Each operation that changes the page (opening a chapter, skipping, flipping, or changing theme,
 * font size or line spacing) asks the helper to do the work, then refetches both bitmaps in the
 * completion callback and posts a redraw. isPrepared is cleared before a load or reload and set
 * again in its callback, so settings changes reload only when a page is already showing.
 * clearPageState runs before each load or reload to reset subclass state.
 */
package app.symezo.com.page.read.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller

import app.symezo.com.utils.BookDetailModel

import app.symezo.com.page.read.helper.PageBitmapLoader
import app.symezo.com.page.read.helper.PageFlipListener
import app.symezo.com.page.read.helper.PageHelper
import app.symezo.com.page.read.helper.PageResult
import app.symezo.com.page.read.helper.ReaderSettings
import app.symezo.com.page.read.callback.ReaderAnimation

import d.b.a.c.j0

import rx.Observable
import rx.Observer

import java.util.concurrent.TimeUnit

abstract class BaseReaderAnima(context: Context?, bookBean: BookDetailModel?, listener: PageFlipListener?) : View(context), ReaderAnimation {

    /**
     * Created on first use in findCachedView; a stored null is looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    var pageHelp: PageHelper? = null
    var mScroller: Scroller
    var baseDownX: Float = 0.toFloat()
    var baseDownY: Float = 0.toFloat()
    var baseOriginX: Float = 0.toFloat()
    var baseOriginY: Float = 0.toFloat()
    var baseMoveDeltaX: Float = 0.toFloat()
    var baseMoveDeltaY: Float = 0.toFloat()
    var baseMoveHandled: Boolean = false
    var baseDirection: Int = 0
    var listener: PageFlipListener? = null

    /** 当前触点位置  */
    var mBaseCurrentTouchPoint = PointF()

    /**
     * Shared state fields accessible by subclasses.
     */
    var mCurPageBitmap: Bitmap
    var mNewPageBitmap: Bitmap

    /** 带三个参数的构造器  */
    init {
        this.listener = listener
        // bookBean must not be null, or the !! throws during construction.
        pageHelp = PageHelper(bookBean!!, this.listener)
        pageHelp!!.setCacheEnabled(shouldCache())
        // The callback is registered before the first bitmaps are fetched; postInvalidate lets
        // onLoaded trigger a redraw from any thread.
        pageHelp!!.setPageLoadCallback(object : PageLoadCallback {
            override fun onLoaded() {
                mCurPageBitmap = pageHelp!!.getCurBitmap()
                mNewPageBitmap = pageHelp!!.getNextBitmap()
                postInvalidate()
            }
        })
        // Kotlin requires these non-null fields to be set in init, so they take whatever the
        // helper returns before any chapter is opened.
        mCurPageBitmap = pageHelp!!.getCurBitmap()
        mNewPageBitmap = pageHelp!!.getNextBitmap()
        mScroller = Scroller(getContext())
    }

    /**
     * Template methods for subclasses.
     */
    abstract fun handleTouch(event: MotionEvent?): Boolean

    abstract fun clearPageState()

    /**
     * This function is not open, so every subclass enables caching; init reads it once.
     */
    fun shouldCache(): Boolean {
        return true
    }

    open fun onInitialize() {
    }

    /**
     * The first call for an id runs findViewById and stores the result; later calls return the
     * stored view without searching the hierarchy.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var `val` = viewCache!![Integer.valueOf(id)]
        if (`val` == null) {
            `val` = findViewById(id)
            viewCache!![Integer.valueOf(id)] = `val`
        }
        return `val`
    }

    /**
     * Drops all stored lookups so the next findCachedView searches again.
     */
    open fun clearViewCache() {
        if (viewCache != null) viewCache!!.clear()
    }

    interface PageLoadCallback {
        fun onLoaded()
    }

    /**
     * This acts only when isFastClick reports a call within 2000 ms of its previous read and
     * isPayCharges is set. After a one-second RxJava timer completes, the requested page's bitmap
     * becomes the next-page bitmap and a redraw is posted. Reading isFastClick here also resets
     * its clock.
     */
    override fun onPageRequest(pageX: PageHelper.PageItem) {
        if (isFastClick) {
            if (isPayCharges) {
                Observable.timer(1000, TimeUnit.MILLISECONDS).subscribe(object : Observer<Long> {
                    override fun onCompleted() {
                        mNewPageBitmap = pageX.bitmap
                        postInvalidate()
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(l: Long?) {

                    }
                })
            }
        }

    }

    companion object {
        private const val FAST_CLICK_DELAY_TIME = 2000
        /**
         * This field lives in the companion object, so it is shared by all instances.
         */
        private var lastClickTime: Long = 0

        /** True when called again within [FAST_CLICK_DELAY_TIME] ms of the previous call. */
        val isFastClick: Boolean
            get() {
                val currentTime = System.currentTimeMillis()
                // If the previous read was at 10,000 ms and this one is at 11,500 ms, the gap of
                // 1,500 is below 2,000 and gives true. A read at 12,000 ms gives a gap of 2,000,
                // which is false. The timestamp is updated in both cases.
                val flag = currentTime - lastClickTime < FAST_CLICK_DELAY_TIME
                lastClickTime = currentTime
                return flag
            }
    }

    val currentPagePoint: ArrayList<Int>
        get() = pageHelp!!.getPagePoints()

    /**
     * Only position[0] is read, as the page within the chapter; an empty array throws, and the
     * catch swallows it. onFlipStart is sent before the load and onFlipEnd from its completion
     * callback. The method returns this for chaining.
     */
    @Synchronized
    fun loadChapter(chapter: Int, position: IntArray): BaseReaderAnima {
        try {
            listener?.onFlipStart()
            isPrepared = false
            clearPageState()
            pageHelp!!.openChapter(chapter, position[0]) {
                listener?.onFlipEnd()
                mCurPageBitmap = pageHelp!!.getCurBitmap()
                mNewPageBitmap = pageHelp!!.getNextBitmap()
                postInvalidate()
                isPrepared = true
            }
        } catch (e: Exception) {
            j0.q(e.toString())
        }

        return this
    }

    var isPageStop: Boolean = false

    var isPayCharges: Boolean = false

    var isPrepared: Boolean = false

    /**
     * This reopens the current chapter at the given page, in the same steps as loadChapter but
     * without onFlipStart; exceptions are dropped.
     */
    @Synchronized
    fun skipToPage(page: Int) {
        try {
            isPrepared = false
            clearPageState()
            val chapter = pageHelp!!.getCurrentChapter()
            pageHelp!!.openChapter(chapter, page) {
                listener?.onFlipEnd()
                mCurPageBitmap = pageHelp!!.getCurBitmap()
                mNewPageBitmap = pageHelp!!.getNextBitmap()
                postInvalidate()
                isPrepared = true
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Any PageResult other than READSU goes to the listener, and the bitmaps stay as they were.
     */
    fun flipNext() {
        pageHelp!!.flipPage(true) { rst ->
            if (rst == PageResult.READSU) {
                mCurPageBitmap = pageHelp!!.getCurBitmap()
                mNewPageBitmap = pageHelp!!.getNextBitmap()
                postInvalidate()
            } else {
                listener?.onFlipResult(rst)
            }
        }
    }

    /**
     * This mirrors flipNext; the false argument asks the helper for the earlier page.
     */
    fun flipPrevious() {
        pageHelp!!.flipPage(false) { rst ->
            if (rst == PageResult.READSU) {
                mCurPageBitmap = pageHelp!!.getCurBitmap()
                mNewPageBitmap = pageHelp!!.getNextBitmap()
                postInvalidate()
            } else {
                listener?.onFlipResult(rst)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The page helper is released when the view leaves its window.
        if (pageHelp != null) pageHelp!!.release()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // All touch handling is delegated to the subclass.
        return handleTouch(event)
    }

    @Synchronized
    fun applyTheme(theme: Int): BaseReaderAnima {
        clearPageState()
        // If no bitmap loads for the theme, nothing changes beyond the cleared page state.
        val bitmap = PageBitmapLoader.loadBitmap(theme, true)
        if (bitmap != null) {
            pageHelp!!.setBackgroundBitmap(bitmap)
            // The view reloads only when a page is showing; otherwise the background is just
            // handed to the helper.
            if (isPrepared) {
                isPrepared = false
                pageHelp!!.reloadPage {
                    isPrepared = true
                    mCurPageBitmap = pageHelp!!.getCurBitmap()
                    mNewPageBitmap = pageHelp!!.getNextBitmap()
                    postInvalidate()
                }
            }
        }

        return this
    }

    fun setBattery(battery: Int) {
        pageHelp!!.setBattery(battery)
    }

    @Synchronized
    fun setFontSize(fontSizePx: Int) {
        // The size is saved first, so that the reload lays out pages with it, and kept for the
        // next load when no page is prepared.
        ReaderSettings.getInstance().fontSize = fontSizePx
        clearPageState()
        if (isPrepared) {
            isPrepared = false
            pageHelp!!.reloadPage {
                isPrepared = true
                mCurPageBitmap = pageHelp!!.getCurBitmap()
                mNewPageBitmap = pageHelp!!.getNextBitmap()
                postInvalidate()
            }
        }
    }

    /**
     * As in setFontSize, the ratio is stored before the reload so the new layout uses it.
     */
    @Synchronized
    fun setLineSpace(spaceRatio: Float) {
        ReaderSettings.setLineSpace(spaceRatio)
        clearPageState()
        if (isPrepared) {
            isPrepared = false
            pageHelp!!.reloadPage {
                isPrepared = true
                mCurPageBitmap = pageHelp!!.getCurBitmap()
                mNewPageBitmap = pageHelp!!.getNextBitmap()
                postInvalidate()
            }
        }
    }


}
