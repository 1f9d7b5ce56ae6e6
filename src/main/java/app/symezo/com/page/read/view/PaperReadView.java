/*
 * Turns pages by uncovering the neighbouring page in place behind a moving vertical edge. Touch
 * handling matches the sliding view: a 30 px drag or a tap in an outer third picks the direction,
 * and release moves the page loader's cursor. Each frame, drawCurrentPageArea rebuilds the shared
 * mPath0, a full-height strip bounded by the edge, and drawNextPageAreaAndShadow clips with that
 * path, so the two must run in this order. Only the current page moves by moveDeltaX; the
 * neighbour is always drawn at x=0. startAnimation seeds mScroller, and computeScroll turns its
 * position into moveDeltaX until the edge leaves the screen.
 */
package app.symezo.com.page.read.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.Build;
import android.view.MotionEvent;

import app.symezo.com.page.read.utils.ReadListener;
import app.symezo.com.utils.BookDetailModel;

/**
 * 仿真翻页
 */
public class PaperReadView extends BaseReaderView {

    protected PointF mCurrentTouchPoint = new PointF();

    /**
     * Shift of the current page and of the strip edge: negative while turning forward, positive
     * while turning back, 0 at rest.
     */
    protected float moveDeltaX = 0, moveDeltaY = 0;//中间结果暂存点
    protected boolean moveHandled = false;
    protected float originX, originY, downX, downY;

    protected int direction = 0; // 0-无动画 1-下一页 -1-上一页
    /**
     * Strip rebuilt by drawCurrentPageArea and read by drawNextPageAreaAndShadow in the same
     * frame; one instance is reset and reused every frame.
     */
    private Path mPath0;


    public PaperReadView(Context context, BookDetailModel bookInfoModel, ReadListener listener) {
        super(context, bookInfoModel, listener);
        // A touch x just above the zero originX selects the backward/rest draw branch, where a
        // zero offset makes the strip cover the whole screen and leaves the neighbour's clip
        // empty.
        mCurrentTouchPoint.x = 0.01f;
        mCurrentTouchPoint.y = 0.01f;
        mPath0 = new Path();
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
                this.resetTouchEvent();
                //记录按下开始时的点
                originX = downX = curMotionEvent.getX();
                originY = downY = curMotionEvent.getY();
                moveDeltaX = 0;
                moveDeltaY = 0;
                moveHandled = false;

                mCurPageBitmap = pageLoader.getCurBitmap();
                // The next page is fetched on every press; a drag or tap toward the previous page
                // replaces it before it is drawn.
                mNewPageBitmap = pageLoader.getNextBitmap();

                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    this.postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveHandled) {
                    if (direction != 0) {
                        // The offset is measured from the point where the drag was classified;
                        // with direction 0 it stays 0 and the edge does not move.
                        moveDeltaX = mCurrentTouchPoint.x - originX;
                        moveDeltaY = mCurrentTouchPoint.y - originY;
                    }
                    this.postInvalidate();
                } else if (curMotionEvent.getX() < downX - 30) {
                    moveHandled = true;
                    if (pageLoader.hasNextPage()) {
                        mNewPageBitmap = pageLoader.getNextBitmap();
                        originX = curMotionEvent.getX();
                        originY = curMotionEvent.getY();
                        direction = 1;
                    } else {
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
                // A release on the loader's buy area never turns the page.
                if (pageLoader.isClickBuyView(curMotionEvent.getX(), curMotionEvent.getY())) {
                    direction = 0;
                } else if (!moveHandled) {
                    // With mScreenWidth 1080, taps below 356.4 px go back, taps above 723.6 px go
                    // forward, and the middle goes to onCenterClick.
                    if (originX < mScreenWidth * 0.33) {
                        if (pageLoader.hasPrePage()) {
                            mNewPageBitmap = pageLoader.getPreBitmap();
                            originX = curMotionEvent.getX();
                            originY = curMotionEvent.getY();
                            // A one-pixel drag to the right: the cancel check gives -1 * (+1) < 0
                            // and keeps the flip, and the draw code takes the backward branch.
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
                            // A one-pixel drag to the left, so 1 * (-1) < 0 keeps the flip and the
                            // draw code takes the forward branch.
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
                // Only a turn with a direction animates; otherwise the state is cleared and the
                // current page is redrawn whole. When isPageStop is set the animation still runs
                // but the cursor stays.
                if (direction == 0) {
                    this.resetTouchEvent();
                } else if (direction > 0) {
                    listener.onFlip(true);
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
        mPath0.reset();
        canvas.save();
        // Forward: the strip runs from mScreenWidth+moveDeltaX to the right edge, the area the
        // left-shifted current page no longer covers. With 1080 and -300 that is x 780..1080. The
        // current page is drawn unclipped beside it.
        if (originX > mCurrentTouchPoint.x) {
            mPath0.moveTo(mScreenWidth + moveDeltaX, 0);
            mPath0.lineTo(mScreenWidth + moveDeltaX, mScreenHeight);
            mPath0.lineTo(mScreenWidth, mScreenHeight);
            mPath0.lineTo(mScreenWidth, 0);
            mPath0.lineTo(mScreenWidth + moveDeltaX, 0);
            mPath0.close();
            canvas.drawBitmap(mCurPageBitmap, moveDeltaX, 0, null);
        } else {
            // Backward or at rest: the strip runs from moveDeltaX to the right edge, x 200..1080
            // for an offset of 200, and the right-shifted current page is clipped to it.
            mPath0.moveTo(moveDeltaX, 0);
            mPath0.lineTo(moveDeltaX, mScreenHeight);
            mPath0.lineTo(mScreenWidth, mScreenHeight);
            mPath0.lineTo(mScreenWidth, 0);
            mPath0.lineTo(moveDeltaX, 0);
            mPath0.close();
            canvas.clipPath(mPath0);
            canvas.drawBitmap(mCurPageBitmap, moveDeltaX, 0, null);
        }
        try {
            canvas.restore();
        } catch (Exception e) {
        }
    }

    /**
     * 绘制获取拖动后获取的下一页
     * 是部分显示
     */
    protected void drawNextPageAreaAndShadow(Canvas canvas) {
        canvas.save();
        // The next page is drawn in place and shows only inside the strip, so its right part
        // appears as the current page slides away.
        if (originX > mCurrentTouchPoint.x) {
            canvas.clipPath(mPath0);
            canvas.drawBitmap(mNewPageBitmap, 0, 0, null);
        } else {
            // The previous page shows outside the strip, x 0..moveDeltaX, and nothing at rest.
            // From API 26 that complement comes from Path.op XOR with a rectangle of getWidth by
            // getHeight. This avoids clipPath with Region.Op.XOR, an op that newer platform levels
            // no longer accept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path path1 = new Path();
                path1.moveTo(0, 0);
                path1.lineTo(this.getWidth(), 0);
                path1.lineTo(this.getWidth(), this.getHeight());
                path1.lineTo(0, this.getHeight());
                path1.close();
                path1.op(mPath0, Path.Op.XOR);
                canvas.clipPath(path1);
            } else {
                canvas.clipPath(mPath0, Region.Op.XOR);// 异或
            }
            canvas.drawBitmap(mNewPageBitmap, 0, 0, null);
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
            // A forward slide runs x from mScreenWidth+moveDeltaX down to 0, so moveDeltaX reaches
            // -mScreenWidth, the strip starts at 0 and the next page fills the screen. A backward
            // slide runs x up to mScreenWidth, where the strip is empty.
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
            // With mScreenWidth 1080, a forward release at -300 scrolls from 780 by -780; a
            // backward release at 200 scrolls from 200 by 880. The slide lasts 700 ms, with floats
            // truncated to int.
            dx = (int) -(mScreenWidth + moveDeltaX);
        } else {
            dx = (int) (mScreenWidth - moveDeltaX);
        }
        dy = 0;
        mScroller.startScroll((int) (mCurrentTouchPoint.x < originX ? mScreenWidth + moveDeltaX : moveDeltaX), 0, dx, dy, 700);
    }

    @Override
    protected void resetTouchEvent() {
        // The touch point at 0.1 with a zero origin selects the backward/rest branch. With a zero
        // offset the strip there covers the whole screen, so only the current page shows.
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
