/*
 * Shows the bookshelf web page with a login overlay that is hidden once the user is signed in. It
 * inflates its layout into itself, points the base fields at the web view and refresh layout, and
 * listens on the default EventBus for shelf changes. Showing the page or a successful login
 * reloads the page and rechecks login. onDestory unregisters from the bus and finishes the
 * overlay.
 */
package app.symezo.com.page.bookshelf

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import app.symezo.com.R
import app.symezo.com.page.base.ContentView
import app.symezo.com.page.other.login.LoginView
import app.symezo.com.utils.BookshelfChange
import app.symezo.com.utils.UserInstance
import app.symezo.com.view.ProgressWebView

import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookshelfView(context: Context) : ContentView(context) {

    override fun getPageName(): String {
        return ""
    }

    override fun initStatusBar(){
        // The context is cast to Activity without a check, so this view must be created with an
        // Activity context.
        ImmersionBar.with(context as Activity).reset().navigationBarEnable(false).statusBarDarkFont(true).init()
    }

    override fun onCreate() {
        LayoutInflater.from(context).inflate(R.layout.view_bookshelf, this, true)
        this.url = "https://app.bookapp.example/bookshelf"
        webView = findViewById(R.id.m_webview)
        refresh = findViewById<SmartRefreshLayout>(R.id.mRefresh)
        // This registration pairs with the unregister in onDestory.
        EventBus.getDefault().register(this)

        findViewById<LoginView>(R.id.bookshelf_login_view).window = (context as? Activity)?.window
        // After login, the page reloads so it reflects the signed-in user, and checkLogin hides
        // the overlay.
        findViewById<LoginView>(R.id.bookshelf_login_view).loginSucc = {
            findViewById<ProgressWebView>(R.id.m_webview).reload()
            this.checkLogin()
        }
    }

    /**
     * Delivered on the main thread. Any BookshelfChange reloads the page, whatever the event
     * holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bookshelfChange(event : BookshelfChange){
        findViewById<ProgressWebView>(R.id.m_webview).reload()
    }

    override fun onShow() {
        checkLogin()
        findViewById<ProgressWebView>(R.id.m_webview).reload()
    }

    private fun checkLogin() {
        // The overlay is visible exactly when UserInstance reports no login.
        if(UserInstance.isLogin()){
            findViewById<LoginView>(R.id.bookshelf_login_view).visibility = View.GONE
        }else{
            findViewById<LoginView>(R.id.bookshelf_login_view).visibility = View.VISIBLE
        }
    }

    override fun onDismiss() {

    }

    override fun onDestory() {
        EventBus.getDefault().unregister(this)
        findViewById<LoginView>(R.id.bookshelf_login_view).finish()
    }

}
