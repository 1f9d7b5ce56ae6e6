/*
 * Home tab page that inflates its own layout and sets the inherited url to the home web address.
 * It also supplies the base class its web view and refresh container.
 */
package app.symezo.com.page.home

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater

import app.symezo.com.R
import app.symezo.com.h5_url_home
import app.symezo.com.page.base.ContentView

import com.gyf.immersionbar.ImmersionBar

class HomeView(context: Context) : ContentView(context) {
    override fun onCreate() {
        LayoutInflater.from(context).inflate(R.layout.view_home, this, true)
        url = h5_url_home
        webView = findViewById(R.id.m_webview)
        refresh = findViewById(R.id.mRefresh)
    }

    override fun onDismiss() {
    }

    override fun onShow() {
    }

    override fun initStatusBar() {
        // reset clears bar settings left by another page before applying dark status-bar text with
        // the navigation bar disabled.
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
