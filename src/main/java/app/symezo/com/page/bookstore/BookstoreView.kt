/*
 * Bookstore tab page that inflates its own layout and sets the inherited url to the goods web
 * page. It also hands the base class its web view and refresh container, and gives the status bar
 * dark text.
 */
package app.symezo.com.page.bookstore

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater

import app.symezo.com.R
import app.symezo.com.h5_url_good
import app.symezo.com.page.base.ContentView

import com.gyf.immersionbar.ImmersionBar

class BookstoreView(context: Context) : ContentView(context) {
    override fun onCreate() {
        LayoutInflater.from(context).inflate(R.layout.view_bookstore, this, true)
        url = h5_url_good
        webView = findViewById(R.id.m_webview)
        refresh = findViewById(R.id.mRefresh)
    }

    override fun onDismiss() {
    }

    override fun onShow() {
    }

    override fun initStatusBar() {
        // Throws ClassCastException unless the view was created with an Activity context.
        ImmersionBar.with(context as Activity)
            .reset()
            .navigationBarEnable(false)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onDestory() {
    }

    override fun getPageName(): String {
        return ""
    }
}
