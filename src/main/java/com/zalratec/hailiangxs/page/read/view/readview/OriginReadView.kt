/*
 * A tap-and-swipe page turner that shows one bitmap at a time and swaps it between the loader's
 * previous, current and next page bitmaps. handleTouchEvent settles on a direction in
 * baseDirection, either from a horizontal drag of more than 30 pixels or from a tap in the left or
 * right third of the screen. On release it reports the flip to the listener and calls nextPage or
 * prePage unless isPageStop is set. onDraw paints only mCurPageBitmap at the origin, so the
 * visible page changes only when that field is reassigned. The touch state is inherited from
 * BaseReaderView and is zeroed by resetTouchEvent.
 */
package com.zalratec.hailiangxs.page.read.view.readview

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import app.symezo.com.page.read.utils.ReadListener
import app.symezo.com.page.read.view.BaseReaderView
import app.symezo.com.utils.BookDetailModel

class OriginReadView(context: Context?, bookBean: BookDetailModel, listener: ReadListener?)
    : BaseReaderView(context, bookBean, listener) {


    /////////////////////计算触摸点常用方法//////////////
    private fun calcCurrentPoint(x: Float, y: Float) {

        // Stores the point in the shared mBaseCurrentTouchPoint, which ACTION_MOVE reads to
        // compute deltas from the origin.
        mBaseCurrentTouchPoint.x = x
        mBaseCurrentTouchPoint.y = y

    }

    override fun reload() {
        super.reload()
        // Runs after the base reload so the next draw shows the loader's current page.
        mCurPageBitmap = pageLoader.curBitmap
    }

    // 方向：1 下一页，-1 上一页，0 不翻页
    override fun handleTouchEvent(event: MotionEvent): Boolean {


        // Runs before the action switch, so every branch sees this event's coordinates in
        // mBaseCurrentTouchPoint.
        calcCurrentPoint(event.x, event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                resetTouchEvent()//中断动画
                baseDownX = event.x
                baseOriginX = baseDownX
                baseDownY = event.y
                baseOriginY = baseDownY
                baseMoveDeltaX = 0f
                baseMoveDeltaY = 0f
                baseMoveHandled = false
                // A new gesture starts with both down and origin at the touch point, no direction
                // chosen and the current page shown.
                mCurPageBitmap = pageLoader.curBitmap
            }
            MotionEvent.ACTION_MOVE ->{
                // Once a direction is settled, later moves only refresh the deltas, and only while
                // a flip is pending.
                if (baseMoveHandled) {
                    if (baseDirection != 0) {
                        baseMoveDeltaX = mBaseCurrentTouchPoint.x - baseOriginX
                        baseMoveDeltaY = mBaseCurrentTouchPoint.y - baseOriginY
                    }
                    postInvalidate()
                }else{
                    // For example, after a down at x=500, a move to x=469 commits to the next
                    // page, while moves within 470..530 leave the gesture undecided.
                    // baseMoveHandled becomes true either way, so the choice is made once per
                    // gesture.
                    if (event.x < baseDownX -30) {
                        baseMoveHandled = true
                        if (pageLoader.hasNextPage()) {
                            mCurPageBitmap = pageLoader.nextBitmap
                            // The origin moves to where the direction was decided, so later deltas
                            // are measured from here.
                            baseOriginX = event.x
                            baseOriginY = event.y
                            baseDirection = 1
                        } else {
                            mCurPageBitmap = pageLoader.curBitmap
                            baseDirection = 0
                            // With no next page, the view stays on the current bitmap and passes
                            // the loader's failure result to the listener.
                            listener.onLoadChapterFail(pageLoader.checkFailResult())
                        }
                    } else {
                        if (event.x > baseDownX+ 30) {
                            baseMoveHandled = true
                            if (pageLoader.hasPrePage()) {
                                mCurPageBitmap = pageLoader.preBitmap
                                baseOriginX = event.x
                                baseOriginY = event.y
                                baseDirection = -1
                            } else {
                                mCurPageBitmap = pageLoader.curBitmap
                                baseDirection = 0
                                listener.onLoadChapterFail(pageLoader.checkFailResult())
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->{

                // A release on the buy area cancels any flip. Because of the else-if, the tap
                // zones are skipped.
                if (pageLoader.isClickBuyView(event.x,event.y)) {
                    baseDirection = 0
                } else if (!baseMoveHandled) {
                    if (baseOriginX < mScreenWidth * 0.33) {
                        if (pageLoader.hasPrePage()) {
                            mCurPageBitmap = pageLoader.preBitmap
                            baseOriginX = event.x
                            baseOriginY = event.y
                            // A synthetic 10-pixel delta makes the tap look like a short drag. The
                            // next-page branch uses -10.
                            baseMoveDeltaX = 10f
                            baseMoveDeltaY = 0f
                            calcCurrentPoint(baseOriginX + baseMoveDeltaX, baseOriginY + baseMoveDeltaY)
                            baseDirection = -1
                        } else {
                            mCurPageBitmap = pageLoader.curBitmap
                            baseDirection = 0
                            listener.onLoadChapterFail(pageLoader.checkFailResult())
                        }
                    } else if (baseOriginX > mScreenWidth * 0.67) {
                        if (pageLoader.hasNextPage()) {
                            mCurPageBitmap = pageLoader.nextBitmap
                            baseOriginX = event.x
                            baseOriginY = event.y
                            baseMoveDeltaX = -10f
                            baseMoveDeltaY = 0f
                            calcCurrentPoint(baseOriginX + baseMoveDeltaX,
                                baseOriginY + baseMoveDeltaY)
                            baseDirection = 1
                        } else {
                            mCurPageBitmap = pageLoader.curBitmap
                            baseDirection =
                                0
                            listener.onLoadChapterFail(pageLoader.checkFailResult())
                        }
                    } else {
                        listener.onCenterClick() // 点击中间
                        baseDirection = 0 // 点击中间，不能让点页面动起来
                    }
                    baseMoveHandled = true
                }

                // Direction 0 only clears the touch state. The sign picks which flip is reported
                // and performed.
                if (baseDirection == 0) {
                    resetTouchEvent()
                } else if (baseDirection > 0) {
                    listener.onFlip(true)
                    if (!isPageStop) {
                        nextPage()

                    }
                } else if (baseDirection < 0) {
                    listener.onFlip(false)
                    if (!isPageStop) {
                        prePage()
                    }
                }
                postInvalidate()

            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        drawCurrentPageArea(canvas)
    }

    ///////////////////绘制区域实现方法/////////////////////////////

    /**
     * 绘制当前页
     */
    fun drawCurrentPageArea(canvas: Canvas?) {
        // A null canvas draws nothing.
        canvas?.drawBitmap(mCurPageBitmap, 0f, 0f, null)
    }

    ///////////////////动画方法//////////////////////
    override fun resetTouchEvent() {
        // Leaves baseDirection and mCurPageBitmap untouched. ACTION_DOWN and ACTION_UP set them
        // themselves.
        baseOriginX = 0f
        baseOriginY = 0f
        baseDownX = 0f
        baseDownY = 0f
        calcCurrentPoint(.1f, .1f)
        baseMoveDeltaX = 0f
        baseMoveDeltaY = 0f
    }



}
