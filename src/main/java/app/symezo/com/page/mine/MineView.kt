/*
 * A content page that shows the user area in a web view and puts a login view over it while the
 * user is signed out. onCreate inflates the layout, sets url, webView and refresh for the base
 * class, registers with the event bus and hooks the login callback. onShow, onViewResum and a
 * successful login each reload the web view and check the login state again; a purchase event only
 * reloads the page. onDestory has to run so the view leaves the event bus and the login view is
 * finished.
 */
package app.symezo.com.page.mine

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.symezo.com.R
import app.symezo.com.page.base.ContentView
import app.symezo.com.page.other.login.LoginView
import app.symezo.com.utils.BuySuccessEvent
import app.symezo.com.utils.UserInstance
import app.symezo.com.view.ProgressWebView
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineView : ContentView {
    constructor(context: Context) : super(context)

    override fun onDismiss() {

    }

    override fun getPageName(): String {
        return ""
    }

    override fun initStatusBar() {
        // The hard cast throws if the view was built with a context that is not an Activity.
        ImmersionBar.with(context as Activity)
                .reset()
                .navigationBarEnable(false)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true) //状态栏字体是深色，不写默认为亮色
                .init()
    }

    override fun onCreate() {

        LayoutInflater.from(context).inflate(app.symezo.com.R.layout.view_mine, this, true)

        url = "https://app.symezo.com/user"
        webView = findViewById(R.id.m_webview)
        refresh = findViewById(R.id.mRefresh)

        //注册
        EventBus.getDefault().register(this)
        // The safe cast leaves the login view's window null when the context is not an Activity.
        findViewById<LoginView>(R.id.mine_login).window = (context as? Activity)?.window

        findViewById<LoginView>(R.id.mine_login).loginSucc = {
            findViewById<ProgressWebView>(R.id.m_webview).reload()
            this.checkLogin()
        }
    }

    //购买成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun buySuccess(event: BuySuccessEvent) {
        // Because delivery is on the main thread, this can touch the web view directly, and the
        // login overlay's visibility stays as it was.
        findViewById<ProgressWebView>(R.id.m_webview).reload()
    }

    override fun onShow() {
        findViewById<ProgressWebView>(R.id.m_webview).reload()
        this.checkLogin()
    }

    override fun onViewResum() {
        findViewById<ProgressWebView>(R.id.m_webview).reload()
        this.checkLogin()

    }

    override fun onDestory() {
        //取消注册
        EventBus.getDefault().unregister(this);
        findViewById<LoginView>(R.id.mine_login).finish()
    }

    /**
     * Sets the login view to GONE when UserInstance reports a login and to VISIBLE otherwise, so
     * it follows the current state on every call.
     */
    private fun checkLogin() {
        if (UserInstance.isLogin()) {
            findViewById<LoginView>(R.id.mine_login).visibility = View.GONE
        } else {
            findViewById<LoginView>(R.id.mine_login).visibility = View.VISIBLE
        }
    }


}
