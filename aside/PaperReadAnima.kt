/*
 * Implements a horizontal slide page turn: the current page bitmap is drawn shifted by moveX, and
 * the incoming page fills the strip it uncovers. drawCurPage builds clipPath and drawNextPage
 * reuses it, so onDraw must call them in that order. handleTouch turns touches into state:
 * ACTION_DOWN takes the bitmaps and resets offsets, the first move past 30 px picks the direction
 * and the new page, later moves update moveX, and release either starts the slide or resets. While
 * the slide runs, computeScroll maps the scroller position back into moveX.
 */
package app.symezo.com.page.read.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Region
import android.os.Build
import android.view.MotionEvent
import android.view.View
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.page.read.helper.PageFlipListener
import app.symezo.com.page.read.helper.ScreenUtils

/**
 * 平移翻页：当前页随手指水平移动，露出下一页/上一页
 */
@SuppressLint("ViewConstructor")
class PaperReadAnima(context: Context?, model: BookDetailModel?, listener: PageFlipListener?) :
    BaseReaderAnima(context, model, listener) {

    // ── 触摸与动画状态 ──
    private var originX = 0f
    private var originY = 0f
    /**
     * Horizontal offset of the current page bitmap: negative while sliding left, positive while
     * sliding right.
     */
    private var moveX = 0f
    private var moveY = 0f
    private var moveHandled = false
    /**
     * Sign convention: 1 means next page and -1 means previous page. The release step multiplies
     * by this sign to decide whether to commit the turn.
     */
    private var direction = 0    // 0=无, 1=下一页, -1=上一页
    /**
     * Created lazily by findCachedView and emptied by clearViewCache.
     */
    private var viewCache2: HashMap<Int, View>? = null
    private var downX = 0f
    private var downY = 0f
    /** 当前触点（用于计算 moveX/moveY） */
    private var currentPoint = PointF()
    /**
     * Shared between the two draw methods and rebuilt at the start of every drawCurPage call.
     */
    private val clipPath: Path

    init {
        // Before any touch, originX is 0, which is not greater than 0.01. The draw and scroll code
        // therefore takes the right-slide branch.
        currentPoint.x = 0.01f
        currentPoint.y = 0.01f
        clipPath = Path()
    }

    /** 更新当前触点 */
    private fun setCurrentPoint(x: Float, y: Float) {
        currentPoint.x = x
        currentPoint.y = y
    }

    /** 绘制当前页，并生成新页的裁剪路径 */
    private fun drawCurPage(canvas: Canvas) {
        clipPath.reset()
        canvas.save()

        // Origin versus current touch picks the branch. For example, origin 800 and finger at 500
        // is a left slide. With width 1080 and moveX -300, the path spans x 780..1080, the strip
        // the page has uncovered.
        if (originX > currentPoint.x) {
            // 向左滑动：当前页左移，路径为其右侧露出的区域
            clipPath.moveTo(moveX + ScreenUtils.getScreenWidth(), 0f)
            clipPath.lineTo(moveX + ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight().toFloat())
            clipPath.lineTo(ScreenUtils.getScreenWidth().toFloat(), ScreenUtils.getScreenHeight().toFloat())
            clipPath.lineTo(ScreenUtils.getScreenWidth().toFloat(), 0f)
            clipPath.lineTo(moveX + ScreenUtils.getScreenWidth(), 0f)
            clipPath.close()
            // No clip is set here; the shifted bitmap simply ends at moveX + width.
            canvas.drawBitmap(mCurPageBitmap, moveX, 0f, null)
        } else {
            // 向右滑动：当前页右移，裁剪到 moveX 右侧
            clipPath.moveTo(moveX, 0f)
            clipPath.lineTo(moveX, ScreenUtils.getScreenHeight().toFloat())
            clipPath.lineTo(ScreenUtils.getScreenWidth().toFloat(), ScreenUtils.getScreenHeight().toFloat())
            clipPath.lineTo(ScreenUtils.getScreenWidth().toFloat(), 0f)
            clipPath.lineTo(moveX, 0f)
            clipPath.close()
            canvas.clipPath(clipPath)
            canvas.drawBitmap(mCurPageBitmap, moveX, 0f, null)
        }

        // Any exception from restore is swallowed so drawing carries on.
        try {
            canvas.restore()
        } catch (_: Exception) {}
    }

    /** 在当前页未覆盖的区域绘制新页 */
    private fun drawNextPage(canvas: Canvas) {
        canvas.save()

        if (originX > currentPoint.x) {
            // 向左滑动：新页绘制在露出的区域内
            canvas.clipPath(clipPath)
            canvas.drawBitmap(mNewPageBitmap, 0f, 0f, null)
        } else {
            // 向右滑动：新页绘制在裁剪路径的补集内
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26+ 使用 XOR 补集
                val complementPath = Path()
                complementPath.moveTo(0f, 0f)
                complementPath.lineTo(width.toFloat(), 0f)
                complementPath.lineTo(width.toFloat(), height.toFloat())
                complementPath.lineTo(0f, height.toFloat())
                complementPath.close()
                complementPath.op(clipPath, Path.Op.XOR)
                canvas.clipPath(complementPath)
            } else {
                // API 26 以下使用 Region.Op.XOR
                canvas.clipPath(clipPath, Region.Op.XOR)
            }
            canvas.drawBitmap(mNewPageBitmap, 0f, 0f, null)
        }

        try {
            canvas.restore()
        } catch (_: Exception) {}
    }

    /** 开始滚动动画 */
    private fun startScroll2() {
        // Left example: moveX -300 and width 1080 start the scroller at 780 with dx -780.
        // computeScroll maps x back to -(1080 - x), so moveX runs from -300 to -1080 over 700 ms.
        if (currentPoint.x < originX) {
            // 向左滑出
            val dx = (-(ScreenUtils.getScreenWidth() + moveX)).toInt()
            mScroller.startScroll((moveX + ScreenUtils.getScreenWidth()).toInt(), 0, dx, 0, 700)
        } else {
            // 向右滑出
            val dx = (ScreenUtils.getScreenWidth() - moveX).toInt()
            mScroller.startScroll(moveX.toInt(), 0, dx, 0, 700)
        }
    }

    /** 根据滚动进度更新当前页偏移 */
    override fun computeScroll() {
        super.computeScroll()
        // True only while the scroller is running. The branch repeats the drawCurPage comparison,
        // so originX and currentPoint must stay put during the slide.
        if (mScroller.computeScrollOffset()) {
            val x = mScroller.currX.toFloat()
            moveX = if (originX > currentPoint.x) {
                // 向左滑动
                -(ScreenUtils.getScreenWidth() - x)
            } else {
                // 向右滑动
                x
            }
            postInvalidate()
        }
    }

    // ── 主控触摸处理 ──
    override fun handleTouch(event: MotionEvent?): Boolean {
        // A null event is still reported as consumed.
        if (event == null) return true
        // Updated before the action switch so every branch and the release check see this touch.
        setCurrentPoint(event.x, event.y)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                clearPageState()
                downX = event.x
                downY = event.y

                originX = downX
                originY = downY

                moveX = 0f
                moveY = 0f
                moveHandled = false
                // Requires pageHelp to be set; the !! throws otherwise.
                mCurPageBitmap = pageHelp!!.getCurBitmap()
                mNewPageBitmap = pageHelp!!.getNextBitmap()

                // 打断未完成的动画
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                    postInvalidate()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Until the finger moves more than 30 px from the down point, nothing is decided
                // or redrawn.
                if (!moveHandled) {
                    // 根据移动方向选择新页图片
                    if (event.x < downX - 30) {
                        moveHandled = true
                        if (pageHelp!!.hasNextPage()) {
                            mNewPageBitmap = pageHelp!!.getNextBitmap()
                            // Rebases the origin to where the threshold was crossed, so moveX
                            // starts near 0 instead of jumping 30 px. For example, down at 500 and
                            // move to 465 gives origin 465.
                            originX = event.x
                            originY = event.y
                            direction = 1
                        } else {
                            mNewPageBitmap = pageHelp!!.getCurBitmap()
                            // At the first or last page, direction 0 keeps moveX at 0, so the page
                            // does not move and the listener is asked for more pages.
                            direction = 0
                            listener?.onPageRequest(pageHelp!!.getCurPosition())
                        }
                    } else if (event.x > downX + 30) {
                        moveHandled = true
                        if (pageHelp!!.hasPrePage()) {
                            mNewPageBitmap = pageHelp!!.getPreBitmap()
                            originX = event.x
                            originY = event.y
                            direction = -1
                        } else {
                            mNewPageBitmap = pageHelp!!.getCurBitmap()
                            direction = 0
                            listener?.onPageRequest(pageHelp!!.getCurPosition())
                        }
                    }
                } else {
                    if (direction != 0) {
                        moveX = currentPoint.x - originX
                        moveY = currentPoint.y - originY
                    }
                    postInvalidate()
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 点击中心区域 (a tap only; a handled drag keeps its direction)
                if (!moveHandled && pageHelp!!.isCenterTouch(event.x, event.y)) {
                    direction = 0
                } else if (!moveHandled) {
                    // 根据点击位置判定翻页方向
                    if (originX < ScreenUtils.getScreenWidth() * 0.33) {
                        // 左侧区域: 上一页
                        if (pageHelp!!.hasPrePage()) {
                            mNewPageBitmap = pageHelp!!.getPreBitmap()
                            direction = -1
                            originX = event.x
                            originY = event.y
                            // A 1 px offset puts currentPoint right of the origin, so drawing and
                            // startScroll2 use the right-slide branch.
                            moveX = 1f
                            moveY = 0f
                            setCurrentPoint(originX + moveX, originY + moveY)
                        } else {
                            // 没有上一页时保持当前页
                            mNewPageBitmap = pageHelp!!.getCurBitmap()
                            direction = 0
                            listener?.onPageRequest(pageHelp!!.getCurPosition())
                        }
                    } else if (originX > ScreenUtils.getScreenWidth() * 0.67) {
                        // 右侧区域: 下一页
                        if (pageHelp!!.hasNextPage()) {
                            mNewPageBitmap = pageHelp!!.getNextBitmap()
                            direction = 1
                            originX = event.x
                            originY = event.y
                            // The -1 px offset selects the left-slide branch in the same way.
                            moveX = -1f
                            moveY = 0f
                            setCurrentPoint(originX + moveX, originY + moveY)
                        } else {
                            // 没有下一页时保持当前页
                            mNewPageBitmap = pageHelp!!.getCurBitmap()
                            direction = 0
                            listener?.onPageRequest(pageHelp!!.getCurPosition())
                        }
                    } else {
                        // 中间区域
                        listener?.onCenterClick()
                        direction = 0
                    }
                    moveHandled = true
                }

                // A handled drag that found a page commits the flip on release, however short it
                // was, unless it was taken back past where it turned the page. Direction 0 resets
                // moveX so the page snaps back.
                if (direction * (currentPoint.x - originX) > 0) direction = 0
                if (direction == 0) {
                    // Zeroes moveX with no animation, so the page returns at once.
                    clearPageState()
                } else if (direction > 0) {
                    listener?.onPageFlip(true)
                    // The slide continues from the current moveX toward fully off screen.
                    startScroll2()
                    if (!isPageStop) pageHelp!!.startFlip(true, null)
                } else if (direction < 0) {
                    listener?.onPageFlip(false)
                    startScroll2()
                    if (!isPageStop) pageHelp!!.startFlip(false, null)
                }
                postInvalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // Order matters: drawNextPage clips with the path drawCurPage has just built.
        drawCurPage(canvas)
        drawNextPage(canvas)
    }

    /** 重置触摸与偏移状态 */
    override fun clearPageState() {
        originX = 0f
        originY = 0f
        downX = 0f
        downY = 0f
        // Keeps currentPoint.x above the zeroed originX, so the right-slide branch is chosen.
        setCurrentPoint(0.1f, 0.1f)  // 重置为非零值
        moveX = 0f
        moveY = 0f
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }
    /**
     * Creates the map on first use. A miss is looked up with findViewById and stored, so later
     * calls for the same id skip the lookup.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache2 == null) viewCache2 = HashMap()
        return viewCache2!![id] ?: findViewById<View>(id).also { viewCache2!![id] = it }
    }
}
