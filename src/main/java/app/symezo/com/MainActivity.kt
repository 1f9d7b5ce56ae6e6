/*
 * Runs a four-tab main screen. Each tab's page object is created on its first click, kept in a
 * field for the life of the activity, and swapped into the content container by itemClick, which
 * tracks the selected tab and the page on display. onCreate shows the home page first and then
 * wires up the tab clicks. After that it may show the agreement dialog, then loads and checks the
 * local user. onDestroy destroys every page that was ever created, whether or not it is on screen.
 */
package app.symezo.com

import android.os.Bundle
import android.view.WindowManager

import app.symezo.com.page.base.BaseActivity
import app.symezo.com.page.base.ContentView
import app.symezo.com.page.bookshelf.BookshelfView
import app.symezo.com.page.bookstore.BookstoreView
import app.symezo.com.page.home.HomeView
import app.symezo.com.page.mine.MineView
import app.symezo.com.utils.DataUtils
import app.symezo.com.utils.DialogAgreen
import app.symezo.com.utils.UserInstance
import app.symezo.com.view.TabView

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    // The tab that is currently marked selected. itemClick compares against it so a click on the
    // active tab does not swap pages again.
    private var mCurrentTabView: TabView? = null

    // setContentView must run before selectDefaultItem and addAction, because both use views from
    // activity_main.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setContentView(R.layout.activity_main)
        selectDefaultItem()
        addAction()
        initData()
        showAgreenDialog()
        UserInstance.getLocalData()
        UserInstance.verifyLocalUser(null)
    }

    // The dialog appears only when DataUtils says it should. Accepting records that it was shown;
    // declining closes the activity. Because it cannot be cancelled, the user has to choose one.
    private fun showAgreenDialog() {
        if (!DataUtils.isShowAgreenWin()) return
        val agreen = DialogAgreen(this) {
            if (it) {
                DataUtils.agreenAlreadyShow()
            } else {
                finish()
            }
        }
        agreen.setCancelable(false)
        agreen.show()
    }

    // Reapplies the bottom UI flags on every resume. It then tells the visible page it has
    // resumed; this does nothing if no page has been shown yet.
    override fun onResume() {
        super.onResume()
        _hideBottomUIMenu()
        currentPage?.onViewResum()
    }

    override fun onDestroy() {
        super.onDestroy()
        mHomeView?.destroy()
        mBookstoreView?.destroy()
        mBookshelfView?.destroy()
        mMineView?.destroy()
    }

    // Makes sure the home page exists and selects it, so the first screen is always the home tab.
    private fun selectDefaultItem() {
        if (mHomeView == null) {
            mHomeView = HomeView(this)
            mHomeView!!.create()
        }
        itemClick(mHomeView!!, mHomeTabView)
    }

    // Each listener repeats the same steps: create the page on first use, then select it. Later
    // clicks reuse the stored instance.
    private fun addAction() {
        mHomeTabView.setOnClickListener {
            if (mHomeView == null) {
                mHomeView = HomeView(this)
                mHomeView!!.create()
            }
            itemClick(mHomeView!!, mHomeTabView)
        }
        mBookstoreTabView.setOnClickListener {
            if (mBookstoreView == null) {
                mBookstoreView = BookstoreView(this)
                mBookstoreView!!.create()
            }
            itemClick(mBookstoreView!!, mBookstoreTabView)
        }
        mBookshelfTabView.setOnClickListener {
            if (mBookshelfView == null) {
                mBookshelfView = BookshelfView(this)
                mBookshelfView!!.create()
            }
            itemClick(mBookshelfView!!, mBookshelfTabView)
        }
        mMineTabView.setOnClickListener {
            if (mMineView == null) {
                mMineView = MineView(this)
                mMineView!!.create()
            }
            itemClick(mMineView!!, mMineTabView)
        }
    }

    private fun initData() {
    }

    private var mHomeView: HomeView? = null
    private var mBookstoreView: BookstoreView? = null
    private var mBookshelfView: BookshelfView? = null
    private var mMineView: MineView? = null
    // The page now shown in mContentContainerView. Before it is swapped out, it is dismissed.
    private var currentPage: ContentView? = null

    // Swaps pages only when the tab changes: deselect the old tab, select the new one, dismiss the
    // old page, show the new one. On the first call nothing is selected, so the ?. calls are
    // skipped. Clicking Home while Home is active skips the swap and only hides the bottom UI
    // again.
    private fun itemClick(content: ContentView, tabView: TabView) {
        if (mCurrentTabView != tabView) {
            mCurrentTabView?.setonSelected(false)
            mCurrentTabView = tabView
            mCurrentTabView?.setonSelected(true)
            currentPage?.dismiss()
            currentPage = content
            currentPage!!.show(mContentContainerView)
        }
        _hideBottomUIMenu()
    }
}
