/*
 * Base for a page view that hosts a web page inside a pull-to-refresh layout and is attached to or
 * removed from a parent container. A subclass's onCreate must set url, webView and refresh,
 * because create loads the page and wires listeners right after it. A pull reloads the web view,
 * and the page-finished callback ends the refresh. Links raised by the page open activities. show
 * and dismiss add and remove the view, run the subclass hooks around that and keep isShowing in
 * step.
 */
package app.symezo.com.page.base

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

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

abstract class ContentView(context: Context) : FrameLayout(context, null, 0) {

    /**
     * Both views stay null until a subclass's onCreate finds them, and every use goes through a
     * safe call, so a page without them skips loading and callbacks.
     */
    var webView : ProgressWebView? = null
    var refresh: SmartRefreshLayout? = null
    /**
     * Read once by _initView. Later reloads refresh the web view's current page, not this field.
     */
    var url : String = ""

    /**
     * Set to true only after show has attached the view and run onShow. dismiss clears it even
     * when the view had no parent.
     */
    var isShowing : Boolean = false

    abstract fun getPageName(): String

    protected abstract fun onCreate()
    protected abstract fun onDismiss()
    protected abstract fun onShow()
    protected abstract fun onDestory()

    open fun onViewResum(){

    }
    abstract fun initStatusBar()

    /**
     * Order matters: onCreate fills webView, refresh and url before _initView and _addAction read
     * them.
     */
    open fun create(){
        onCreate()

        _initView()
        _addAction()
    }

    fun _initView(){
        // Only pull-to-refresh is used, and the load-more handler below is empty.
        refresh?.setEnableLoadMore(false)
        webView?.loadUrl(url)
    }

    fun _addAction(){
        // A pull reloads the page. The matching finishRefresh comes from webViewLoadFinish, so the
        // spinner stops only when the page reports it has loaded.
        refresh?.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                webView?.reload()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })

        // The login, tab, logout and delete callbacks do nothing on this base page.
        webView?.progressWebViewListener = object : ProgressWebViewListener{
            override fun webViewLoadFinish() {
                refresh?.finishRefresh()
            }

            override fun webViewLoginAction() {
            }

            override fun showDetailTabList() {

            }

            override fun logoutClick() {

            }

            override fun deleteAccount() {

            }

            override fun webViewOpenBookDetail(id: Int, bookName: String) {
                BookDetailActivity.invoke(context, id, bookName)
            }

            override fun webViewOpenActivity(type: WebType, title: String) {
                // Each WebType opens its own activity with the page's title. The user service and
                // privacy types open the generic web activity on a fixed page.
                when(type){
                    WebType.buyGold -> {
                        BuyGoldActivity.invoke(context, title)
                    }

                    WebType.login -> {
                        LoginActivity.invoke(context, title)
                    }

                    WebType.search -> {
                        SearchActivity.invoke(context, title)
                    }

                    WebType.subscribe -> {
                        SubscribeActivity.invoke(context, title)
                    }

                    WebType.finace -> {
                        FinanceActivity.invoke(context, title)
                    }

                    WebType.UserService -> {
                        WebViewActivity.invoke(context, "https://www.bookapp.example/service.html", title)
                    }

                    WebType.Privacy -> {
                        WebViewActivity.invoke(context, "https://www.bookapp.example/privacy.html", title)
                    }

                    WebType.AccountSet -> {
                        AccountSetActivity.invoke(context, title)
                    }
                }
            }

            override fun webViewOpenBookRead(id: Int, chapterId: Int) {
                // The reader opens the fetched book at the page's chapter id; 0 opens saved progress.
                ReaderUtils.getBookDetail(id, object : ReaderUtilsBookDetailListener{
                    override fun OnSuccess(bookDetail: BookDetailModel) {
                        // The chapter id is passed as text, so chapterId 12 becomes "12".
                        ReadActivity.invoke(context, bookDetail, "", chapterId.toString())
                    }

                    override fun OnError(msg: String) {
                        // An error with an empty message is dropped without a toast.
                        if(msg.isNotEmpty()){
                            ToastInstance.showShortMsg(msg)
                        }
                    }

                })
            }
        }
    }

    fun show(vParent : ViewGroup?){//展示view，加入父布局并显示
        // Returns early when no parent is given or this view is already attached. A second show
        // therefore neither re-adds the view nor re-runs onShow.
        if(vParent == null){
            return
        }

        if(parent != null){
            return
        }

        vParent.addView(this)
        initStatusBar()

        this.onShow()

        this.isShowing = true
    }

    fun dismiss(){//页面消失，从父布局中移除
        // onDismiss runs while the view is still attached.
        this.onDismiss()

        if(this.getParent() is ViewGroup){
            (this.getParent() as ViewGroup).removeView(this)
        }
        this.isShowing = false
    }

    /**
     * This only forwards to onDestory and does not detach the view, so dismiss is a separate call.
     */
    fun destroy(){
        this.onDestory()
    }
}
