/*
 * An abstract page-turning View that hands pagination and rendering to a ReadPageHelp. It holds
 * two bitmaps, the current and next page, for subclasses to draw. Every loader completion — init,
 * jumpToPage, reInit after a settings change, a page move or an asynchronous cover refresh —
 * copies both bitmaps back from the loader and posts an invalidate. isPrepared is cleared when a
 * load starts and set again only in the loader's callback. Theme, font-size and line-space changes
 * re-layout through reInit only while it is true. Subclasses supply handleTouchEvent and
 * resetTouchEvent and track gestures in the base* fields.
 */
package app.symezo.com.page.read.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import app.symezo.com.page.read.utils.ReadListener;
import app.symezo.com.page.read.utils.ReadPageHelp;
import app.symezo.com.page.read.utils.ReadSettingManager;
import app.symezo.com.page.read.utils.ScreenUtils;
import app.symezo.com.page.read.utils.ThemeTools;
import app.symezo.com.utils.BookDetailModel;
import app.symezo.com.utils.LogUtil;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.Observer;

public abstract class BaseReaderView extends View implements MovePage {
    private static final String TAG = "BaseReadView";
    /**
     * Created in the constructor and recycled in onDetachedFromWindow.
     */
    public ReadPageHelp pageLoader = null;
    /**
     * Read once, when the view is constructed.
     */
    protected int mScreenWidth = ScreenUtils.getScreenWidth();
    protected int mScreenHeight = ScreenUtils.getScreenHeight();

	/*-----1 绘制页面相关-----*/

    public boolean isPrepared = false;    //1 区分第一个界面刚显示则不允许触摸事件处理，等加载完
    public boolean isPageStop = false;
    protected Bitmap mCurPageBitmap, mNewPageBitmap;    //7 bitmap对象数据

	/*-----4 Scroller相关变量-----*/

    public Scroller mScroller;      //1滚动对象

	/*-----5 对touch事件相关-----*/

    protected ReadListener listener;

	/*-----1 回调，有数据更新时，主View执行postInvalidate()-----*/

    public interface CoverAsyRefresh {
        void callBack();
    }

    public BaseReaderView(Context context, BookDetailModel bd, ReadListener listener) {
        super(context);

        this.listener = listener;
        pageLoader = new ReadPageHelp(bd, listener);
        // drawContentWithDecor is called from the superclass constructor, so a subclass override
        // runs before that subclass's own fields are initialized.
        pageLoader.setDrawDecor(drawContentWithDecor());
        pageLoader.setCoverAsyRefresh(new CoverAsyRefresh() {
            @Override
            public void callBack() {
                mCurPageBitmap = pageLoader.getCurBitmap();
                mNewPageBitmap = pageLoader.getNextBitmap();
                // postInvalidate can be called from any thread, so this refresh does not depend on
                // which thread the loader calls back on.
                postInvalidate();
            }
        });
        // Takes whatever bitmaps the loader holds before any init; init replaces them once loading
        // finishes.
        mCurPageBitmap = pageLoader.getCurBitmap();
        mNewPageBitmap = pageLoader.getNextBitmap();

        // 初始化动画
        mScroller = new Scroller(getContext());

    }

    /**
     * 初始化显示
     *
     * @param cxid     章节id
     * @param position 阅读进度position
     * @return PageLoader
     */
    public synchronized BaseReaderView init(int cxid, int[] position) {

        try {
            listener.onLoading();
            isPrepared = false;
            resetTouchEvent();
            // Only position[0] is passed on. A null or empty array throws inside this try, so the
            // error is logged and onLoading has been signalled without a matching onLoadingFinish.
            pageLoader.init(cxid, position[0], new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    listener.onLoadingFinish();
                    mCurPageBitmap = pageLoader.getCurBitmap();
                    mNewPageBitmap = pageLoader.getNextBitmap();
                    BaseReaderView.this.postInvalidate();
                    isPrepared = true;
                    return null;
                }
            }, false, false);

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return this;
    }

    /**
     * Reloads the current chapter at the given page through the same callback as init, but does
     * not call listener.onLoading first.
     */
    public synchronized void jumpToPage(int page) {
    		try{

		        isPrepared = false;

		        resetTouchEvent();
		        int mCurChapterId = pageLoader.getMCurChapterId();
		        pageLoader.init(mCurChapterId, page, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean) {
                        listener.onLoadingFinish();
                        mCurPageBitmap = pageLoader.getCurBitmap();
                        mNewPageBitmap = pageLoader.getNextBitmap();
                        BaseReaderView.this.postInvalidate();
                        isPrepared = true;
                        return null;
                    }
                }, false, false);


    		}catch(Exception e){

    		}


    }

    public int getCuttentChapterPageNum() {
        // Requires the loader to have a current chapter; otherwise this throws.
        return pageLoader.getMCurChapter().pageSize();
    }


    /**
     * 返回当前页的开始 结束位置
     *
     */
    public ArrayList<Integer> getCurrentPagePoint() {
        return pageLoader.getCurrentPoint();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getActionMasked strips the pointer index, so only the first finger's ACTION_DOWN
        // notifies the listener; ACTION_POINTER_DOWN does not.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onTouchDown();
        }
        return handleTouchEvent(event);
    }

    /**
     * 处理触发事件
     */

    protected abstract boolean handleTouchEvent(MotionEvent event);

    /**
     * 重置touch事件
     */
    protected abstract void resetTouchEvent();


    public void nextPage() {
        // true moves forward. The callback gets a status code: on READ_SUCC both bitmaps are
        // refreshed, and any other code goes to listener.onLoadChapterFail.
        pageLoader.movePageCursor(true, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (integer == ReadPageHelp.READ_SUCC) {
                    mCurPageBitmap = pageLoader.getCurBitmap();
                    mNewPageBitmap = pageLoader.getNextBitmap();
                    postInvalidate();
                } else {
                    listener.onLoadChapterFail(integer);
                }
                return null;
            }
        });
    }

    public void prePage() {
        // Same flow as nextPage with the cursor moved backwards.
        pageLoader.movePageCursor(false, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (integer == ReadPageHelp.READ_SUCC) {
                    mCurPageBitmap = pageLoader.getCurBitmap();
                    mNewPageBitmap = pageLoader.getNextBitmap();
                    postInvalidate();
                } else {
                    listener.onLoadChapterFail(integer);
                }
                return null;
            }
        });
    }

    /**
     * 设置主题
     */
    public synchronized BaseReaderView setTheme(int theme) {

        // Clears any gesture in progress before the page bitmaps are replaced.
        resetTouchEvent();

        Bitmap mPageBGBitmap = ThemeTools.getThemeDrawable(theme,true);
        if (mPageBGBitmap == null) return this;

        // The background is set even when not prepared; only the re-layout below is skipped in
        // that case.
        pageLoader.setBgBitmap(mPageBGBitmap);



        if (isPrepared) {
            isPrepared = false;
            pageLoader.reInit(new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    isPrepared = true;
                    mCurPageBitmap = pageLoader.getCurBitmap();
                    mNewPageBitmap = pageLoader.getNextBitmap();
                    postInvalidate();
                    return null;
                }
            });
        }

        return this;

    }

    public void setBattery(int battery) {
        pageLoader.setBattery(battery);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checked because pageLoader is a public field that can be reassigned.
        if (pageLoader != null) {
            pageLoader.recycle();
        }
    }

    public void reload() {

    }


    private static long lastClickTime;
    private static final int FAST_CLICK_DELAY_TIME = 2000;  // 快速点击间隔
    /**
     * lastClickTime is static, so all reader views share one timer, and every call updates it.
     * Calls at 0, 1500 and 3000 ms return true for the second and third, because each is measured
     * from the previous call. The very first call sees a lastClickTime of 0 and returns false.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag = time - lastClickTime < FAST_CLICK_DELAY_TIME;

        lastClickTime = time;
        return flag;
    }

    public boolean isPayCharges;

    protected float baseDownX;
    protected float baseDownY;//MotionEvent 横坐标、纵坐标
    protected PointF mBaseCurrentTouchPoint = new PointF(); //MotionEvent 横坐标、纵坐标

    protected float baseMoveDeltaX = 0;
    protected float baseMoveDeltaY = 0;
    protected float baseOriginX;
    protected float baseOriginY;//原始坐标，处理的过程中上一个坐标
    protected boolean baseMoveHandled = false;// 捕获滚动，捕获后，则不需要再判断

    protected int baseDirection = 0;

    // 是否绘制头部和底部的文字
    public boolean drawContentWithDecor() {
        // Default keeps the header and footer text; subclasses can override it. It is read only
        // once, in the constructor.
        return true;
    }

    @Override
    public void callBack(ReadPageHelp.PageX pageX) {
        // isFastClick is evaluated first and so updates the shared timestamp even when
        // isPayCharges is false. Observable.timer emits one value after 1000 ms and then
        // completes. onCompleted swaps in pageX's bitmap, and postInvalidate is used because
        // RxJava's timer runs on a background scheduler by default.
        if (isFastClick() && isPayCharges) {
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {
                            LogUtil.e("onCompleted翻页");
                            mNewPageBitmap = pageX.getBitmap();
                            postInvalidate();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            LogUtil.e("onCompleted onNext");
                        }
                    });
        }
    }

    // ================ 大小
    public synchronized void setFontSize(int size) {
        resetTouchEvent();

        // Saved regardless of isPrepared; only the re-layout below depends on the view being
        // prepared.
        ReadSettingManager.getInstance().saveFontSize(size);

        if (isPrepared) {
            isPrepared = false;
            pageLoader.reInit(new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    isPrepared = true;
                    mCurPageBitmap = pageLoader.getCurBitmap();
                    mNewPageBitmap = pageLoader.getNextBitmap();
                    postInvalidate();
                    return null;
                }
            });
        }
    }

    public synchronized void setLineSpace(float lineSpace) {
        // Stored through a static setter before the gesture reset, then re-laid out under the same
        // isPrepared rule as setFontSize.
        ReadSettingManager.setLineSpaceRatio(lineSpace);
        resetTouchEvent();
        if (isPrepared) {
            isPrepared = false;
            pageLoader.reInit(new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    isPrepared = true;
                    mCurPageBitmap = pageLoader.getCurBitmap();
                    mNewPageBitmap = pageLoader.getNextBitmap();
                    postInvalidate();
                    return null;
                }
            });
        }
    }

}
