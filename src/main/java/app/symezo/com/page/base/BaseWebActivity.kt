/*
 * Base class for screens that show web content in a ProgressWebView inside a pull-to-refresh
 * layout. A subclass assigns url, refresh and webView, then calls _initData, which loads the page
 * and installs the listeners. A view left null is skipped through the ?. calls. Pulling to refresh
 * reloads the page, and the load-finished callback ends the refresh. The web view's callbacks open
 * book detail, the reader or other screens chosen by WebType, and pass a few actions to this
 * activity when it is a BookDetailActivity or AccountSetActivity.
 */
package app.symezo.com.page.base

import app.symezo.com.page.other.account.AccountSetActivity
import app.symezo.com.page.other.bookdetail.BookDetailActivity
import app.symezo.com.page.other.login.LoginActivity
import app.symezo.com.page.other.mineabout.FinanceActivity
import app.symezo.com.page.other.mineabout.SubscribeActivity
import app.symezo.com.page.other.pay.BuyGoldActivity
import app.symezo.com.page.other.search.SearchActivity
import app.symezo.com.page.other.web.WebViewActivity
import app.symezo.com.page.read.ReadActivity
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.utils.ToastInstance
import app.symezo.com.utils.read.ReaderUtils
import app.symezo.com.utils.read.ReaderUtilsBookDetailListener
import app.symezo.com.view.ProgressWebView
import app.symezo.com.view.ProgressWebViewListener
import app.symezo.com.view.WebType

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

open class BaseWebActivity : BaseActivity() {
    var url = ""
    var refresh: SmartRefreshLayout? = null
    var webView: ProgressWebView? = null
    /**
     * When true, a request from the page to read a book closes this activity instead of opening
     * the reader.
     */
    var isReadBack = false

    /**
     * url, refresh and webView must be assigned before this call, because _initView reads them
     * straight away.
     */
    fun _initData() {
        _initView()
        _addAction()
    }

    fun _initView() {
        // Only pull-to-refresh is used, so onLoadMore below is never triggered.
        refresh?.setEnableLoadMore(false)
        webView?.loadUrl(url)
    }

    fun _addAction() {
        refresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Reloads the current page. The refresh indicator stays active until webViewLoadFinish
            // calls finishRefresh.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                webView?.reload()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        webView?.progressWebViewListener = object : ProgressWebViewListener {
            override fun webViewLoadFinish() {
                refresh?.finishRefresh()
            }

            // Opens the detail screen for the book id and name the page supplied.
            override fun webViewOpenBookDetail(book_id: Int, book_name: String) {
                BookDetailActivity.invoke(this@BaseWebActivity, book_id, book_name)
            }

            // Otherwise it shows a loading dialog that can be cancelled by touching outside,
            // fetches the book detail, and opens ReadActivity at the requested chapter, passed as
            // a string. The toast and dismissal on error happen only when the message is
            // non-empty.
            override fun webViewOpenBookRead(book_id: Int, chapter_id: Int) {
                if (isReadBack) {
                    finish()
                } else {
                    showLoadingDialog(true)
                    ReaderUtils.getBookDetail(book_id, object : ReaderUtilsBookDetailListener {
                        override fun OnSuccess(model: BookDetailModel) {
                            ReadActivity.Factory.invoke(this@BaseWebActivity, model, "", chapter_id.toString())
                            dismissLoadingDialog()
                        }

                        override fun OnError(msg: String) {
                            if (msg.length > 0) {
                                ToastInstance.showShortMsg(msg)
                                dismissLoadingDialog()
                            }
                        }
                    })
                }
            }

            override fun webViewLoginAction() {

            }

            // Privacy and UserService open WebViewActivity at a fixed page address with the given
            // title. Every other type starts its own activity, which receives only the title.
            override fun webViewOpenActivity(type: WebType, title: String) {
                when (type) {
                    WebType.Privacy -> {
                        WebViewActivity.invoke(
                            this@BaseWebActivity,
                            "https://www.bookapp.example/privacy.html",
                            title
                        )
                    }
                    WebType.UserService -> {
                        WebViewActivity.invoke(
                            this@BaseWebActivity,
                            "https://www.bookapp.example/service.html",
                            title
                        )
                    }
                    WebType.finace -> {
                        FinanceActivity.invoke(this@BaseWebActivity, title)
                    }
                    WebType.subscribe -> {
                        SubscribeActivity.invoke(this@BaseWebActivity, title)
                    }
                    WebType.search -> {
                        SearchActivity.invoke(this@BaseWebActivity, title)
                    }
                    WebType.login -> {
                        LoginActivity.invoke(this@BaseWebActivity, title)
                    }
                    WebType.buyGold -> {
                        BuyGoldActivity.invoke(this@BaseWebActivity, title)
                    }
                    WebType.AccountSet -> {
                        AccountSetActivity.invoke(this@BaseWebActivity, title)
                    }
                }
            }

            // The as? cast gives null on any other activity, so there the call does nothing; the
            // two callbacks below work the same way with AccountSetActivity.
            override fun showDetailTabList() {
                (this@BaseWebActivity as? BookDetailActivity)?.showList()
            }

            override fun logoutClick() {
                (this@BaseWebActivity as? AccountSetActivity)?.accountLogout()
            }

            override fun deleteAccount() {
                (this@BaseWebActivity as? AccountSetActivity)?.accountDelete()
            }
        }
    }
}
