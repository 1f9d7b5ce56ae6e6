/*
 * Turns pages with a sliding push: the current page and its neighbour are drawn side by side, both
 * shifted by moveDeltaX. A press records the start point and fetches bitmaps. A drag of more than
 * 30 px, or a tap in the left or right third, picks the next or previous page. On release the page
 * loader's cursor moves and startAnimation seeds mScroller, whose positions computeScroll turns
 * back into moveDeltaX for onDraw. The protected fields carry this state between touch, draw and
 * scroll, and resetTouchEvent clears them.
 */
package app.symezo.com.page.read.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import app.symezo.com.page.read.utils.ReadListener;
import app.symezo.com.utils.BookDetailModel;

/**
 * 推进效果
 */
public class MoveReadView extends BaseReaderView {

    /**
     * Last touch position. It is compared with originX to pick the side the neighbour is drawn on
     * and the way the scroll runs: an x below originX means a leftward move toward the next page.
     */
    protected PointF mCurrentTouchPoint = new PointF();

    protected float moveDeltaX = 0, moveDeltaY = 0;
    /**
     * originX/Y anchors moveDeltaX. It starts at the press point and moves to where a drag crossed
     * the 30 px threshold, so the slide starts from zero offset. downX/Y keep the press point for
     * the threshold test.
     */
    protected float originX, originY, downX, downY;
    /**
     * Set once the gesture is classified as a drag or a tap; while set, moves only update the
     * offset instead of classifying again.
     */
    protected boolean moveHandled = false;

    protected int direction = 0; // 0-无动画 1-下一页 -1-上一页

    public MoveReadView(Context context, BookDetailModel bookInfoModel, ReadListener listener) {
        super(context, bookInfoModel, listener);
        // A start just above the zero originX selects the draw branch where a zero offset leaves
        // the neighbour off-screen at -mScreenWidth.
        mCurrentTouchPoint.x = 0.01f;
        mCurrentTouchPoint.y = 0.01f;
    }


    /**
     * 记录当前触摸点的位置
     */
    protected void calcCurrentPoint(float x, float y) {
        mCurrentTouchPoint.x = x;
        mCurrentTouchPoint.y = y;
    }

    @Override
    protected boolean handleTouchEvent(MotionEvent curMotionEvent) {
        calcCurrentPoint(curMotionEvent.getX(), curMotionEvent.getY());
        switch (curMotionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears the previous gesture first. direction is not cleared here; it is set
                // again when this gesture is classified on move or release.
                this.resetTouchEvent();
                //记录按下开始时的点
                originX = downX = curMotionEvent.getX();
                originY = downY = curMotionEvent.getY();
                moveDeltaX = 0;
                moveDeltaY = 0;
                moveHandled = false;

                mCurPageBitmap = pageLoader.getCurBitmap();
                mNewPageBitmap = pageLoader.getNextBitmap();

                // A press during a running slide stops it, so the new gesture works on the freshly
                // fetched bitmaps.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    this.postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveHandled) {
                    if (direction != 0) {
                        // The offset follows the finger from the re-anchored origin; with
                        // direction 0 (no page available) it stays 0 and the page does not move.
                        moveDeltaX = mCurrentTouchPoint.x - originX;
                        moveDeltaY = mCurrentTouchPoint.y - originY;
                    }
                    this.postInvalidate();
                    Log.e("pageflip", "draw11");
                } else if (curMotionEvent.getX() < downX - 30) {
                    moveHandled = true;
                    if (pageLoader.hasNextPage()) {
                        mNewPageBitmap = pageLoader.getNextBitmap();
                        // Re-anchoring makes the slide start at zero offset instead of jumping by
                        // the 30 px already travelled.
                        originX = curMotionEvent.getX();
                        originY = curMotionEvent.getY();
                        direction = 1;
                    } else {
                        // With no next page the neighbour slot gets the current bitmap, direction
                        // 0 keeps the page still, and the listener receives the loader's failure
                        // result.
                        mNewPageBitmap = pageLoader.getCurBitmap();
                        direction = 0;
                        listener.onLoadChapterFail(pageLoader.checkFailResult());
                    }
                } else if (curMotionEvent.getX() > downX + 30) {
                    moveHandled = true;
                    if (pageLoader.hasPrePage()) {
                        mNewPageBitmap = pageLoader.getPreBitmap();
                        originX = curMotionEvent.getX();
                        originY = curMotionEvent.getY();
                        direction = -1;
                    } else {
                        mNewPageBitmap = pageLoader.getCurBitmap();
                        direction = 0;
                        listener.onLoadChapterFail(pageLoader.checkFailResult());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release on the loader's buy area never turns the page, drag or not.
                if (pageLoader.isClickBuyView(curMotionEvent.getX(), curMotionEvent.getY())) {
                    direction = 0;
                } else if (!moveHandled) {
                    // Tap zones: with mScreenWidth 1080, a press below 356.4 px goes back, one
                    // above 723.6 px goes forward, and anything between is a center click.
                    if (originX < mScreenWidth * 0.33) {
                        if (pageLoader.hasPrePage()) {
                            mNewPageBitmap = pageLoader.getPreBitmap();
                            originX = curMotionEvent.getX();
                            originY = curMotionEvent.getY();
                            // The +1 offset and matching touch point act as a one-pixel drag to
                            // the right, so later checks see a backward turn: -1 * (+1) < 0 keeps
                            // the flip, and the previous page is drawn on the left.
                            moveDeltaX = +1;
                            moveDeltaY = 0;
                            calcCurrentPoint(originX + moveDeltaX, originY + moveDeltaY);
                            direction = -1;
                        } else {
                            mNewPageBitmap = pageLoader.getCurBitmap();
                            direction = 0;
                            listener.onLoadChapterFail(pageLoader.checkFailResult());
                        }
                    } else if (originX > mScreenWidth * 0.67) {
                        if (pageLoader.hasNextPage()) {
                            mNewPageBitmap = pageLoader.getNextBitmap();
                            originX = curMotionEvent.getX();
                            originY = curMotionEvent.getY();
                            // Mirror of the left tap: the touch x becomes origin-1, so 1 * (-1) <
                            // 0 keeps the flip and the next page is drawn to the right.
                            moveDeltaX = -1;
                            moveDeltaY = 0;
                            calcCurrentPoint(originX + moveDeltaX, originY + moveDeltaY);
                            direction = 1;
                        } else {
                            mNewPageBitmap = pageLoader.getCurBitmap();
                            direction = 0;
                            listener.onLoadChapterFail(pageLoader.checkFailResult());
                        }
                    } else {
                        listener.onCenterClick();
                        direction = 0;
                    }
                    moveHandled = true;
                }
                // A drag taken back past the point where it turned the page cancels the flip.
                if (direction * (mCurrentTouchPoint.x - originX) > 0) {
                    direction = 0;
                }
                // The listener and the animation run even when isPageStop is set; only the cursor
                // move is skipped.
                if (direction == 0) {
                    this.resetTouchEvent();
                } else if (direction > 0) {
                    listener.onFlip(true);
                    // startAnimation reads moveDeltaX and mCurrentTouchPoint, so it has to run
                    // before anything resets them.
                    this.startAnimation();
                    if (!isPageStop) {
                        pageLoader.movePageCursor(true, null);
                    }
                } else if (direction < 0) {
                    listener.onFlip(false);
                    this.startAnimation();
                    if (!isPageStop) {
                        pageLoader.movePageCursor(false, null);
                    }
                }
                this.postInvalidate();
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCurrentPageArea(canvas);
        drawNextPageAreaAndShadow(canvas);
    }

    /**
     * 绘制当前页
     */
    protected void drawCurrentPageArea(Canvas canvas) {
        canvas.save();
        // Both branches shift the current page by moveDeltaX: negative values slide it left toward
        // the next page, positive values slide it right.
        if (originX > mCurrentTouchPoint.x) {
            canvas.drawBitmap(mCurPageBitmap, moveDeltaX, 0, null);
        } else {
            canvas.drawBitmap(mCurPageBitmap, moveDeltaX, 0, null);
        }
        try {
            canvas.restore();
        } catch (Exception e) {
        }
    }

    /**
     * 绘制下一页
     * 是部分显示
     */
    protected void drawNextPageAreaAndShadow(Canvas canvas) {
        canvas.save();
        // The neighbour sits one screen width beside the current page. With mScreenWidth 1080 and
        // moveDeltaX -300 the next page is drawn at x=780; with moveDeltaX 200 the previous page
        // is drawn at x=-880, so its right 200 px show.
        if (originX > mCurrentTouchPoint.x) {
            canvas.drawBitmap(mNewPageBitmap, moveDeltaX + mScreenWidth, 0, null);
        } else {
            canvas.drawBitmap(mNewPageBitmap, moveDeltaX - mScreenWidth, 0, null);
        }
        try {
            canvas.restore();
        } catch (Exception e) {
        }
    }

    @Override
    public void computeScroll() {
        //判断Scroller是否执行完毕：
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            float x = mScroller.getCurrX();
            // Turns the scroller position back into an offset. A forward slide runs x from
            // mScreenWidth+moveDeltaX down to 0, taking moveDeltaX from its release value to
            // -mScreenWidth; a backward slide uses x directly, up to mScreenWidth.
            if (originX > mCurrentTouchPoint.x) {
                moveDeltaX = -(mScreenWidth - x);
            } else {
                moveDeltaX = x;
            }
            postInvalidate();
        }
    }

    /**
     * 开始翻页动画
     */
    protected void startAnimation() {
        int dx, dy;
        // dx 水平方向滑动的距离，负值会使滚动向左滚动
        // dy 垂直方向滑动的距离，负值会使滚动向上滚动
        if (mCurrentTouchPoint.x < originX) {
            // With mScreenWidth 1080, releasing a leftward drag at moveDeltaX -300 starts at 780
            // with dx -780 and ends at 0, where the current page is fully off to the left. A
            // rightward drag at 200 starts at 200 with dx 880 and ends at 1080. Floats are
            // truncated to int, and the slide lasts 700 ms.
            dx = (int) -(mScreenWidth + moveDeltaX);
        } else {
            dx = (int) (mScreenWidth - moveDeltaX);
        }
        dy = 0;
        mScroller.startScroll((int) (mCurrentTouchPoint.x < originX ? mScreenWidth + moveDeltaX : moveDeltaX), 0, dx, dy, 700);
    }

    @Override
    protected void resetTouchEvent() {
        // Zeroing the anchor and setting the touch point to 0.1 keeps originX below the touch x.
        // That selects the draw branch that puts the neighbour at -mScreenWidth, off-screen while
        // the offset is 0.
        originX = 0;
        originY = 0;
        downX = 0;
        downY = 0;
        calcCurrentPoint(0.1f, 0.1f);
        //重新复位两点的位置
        moveDeltaX = 0;
        moveDeltaY = 0;
    }
}
