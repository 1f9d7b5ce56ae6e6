/*
 * Sets up a web view for app pages: JavaScript and DOM storage on, a progress strip that follows
 * loading and hides once loading completes, a page-finished callback, and a bridge whose methods
 * pass page requests to the listener. While the listener is null, every callback and bridge call
 * does nothing.
 */
package app.symezo.com.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView with a WebViewProgressBar along its top edge. Pages reach the app through the "android"
 * JavaScript object; each call is handed to progressWebViewListener on the main thread.
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    /**
     * Set by the host screen; null drops every event.
     */
    var progressWebViewListener: ProgressWebViewListener? = null

    private val progressBar = WebViewProgressBar(context)

    init {
        // WebView is an AbsoluteLayout, so these params place the strip at (0, 0), as wide as the
        // view and 6 px high.
        addView(progressBar, android.widget.AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0))
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                progressWebViewListener?.webViewLoadFinish()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The strip hides at 100 and shows again at any lower value, so a new load brings
                // it back.
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                progressBar.setProgress(newProgress)
                super.onProgressChanged(view, newProgress)
            }
        }
        addJavascriptInterface(PageBridge(), "android")
    }

    /**
     * What a page may call. Names outside WebType are ignored.
     */
    inner class PageBridge {
        @JavascriptInterface
        fun openBookDetail(bookId: Int, bookName: String?) {
            // JavascriptInterface methods run off the main thread, so post moves each call onto
            // the view's thread. A null name is passed on as an empty string.
            post { progressWebViewListener?.webViewOpenBookDetail(bookId, bookName ?: "") }
        }

        @JavascriptInterface
        fun openBookRead(bookId: Int, chapterId: Int) {
            post { progressWebViewListener?.webViewOpenBookRead(bookId, chapterId) }
        }

        @JavascriptInterface
        fun openActivity(type: String?, title: String?) {
            // The type must match a WebType constant name exactly. A null or unknown type returns
            // before posting, so the listener never hears of it.
            val webType = WebType.values().firstOrNull { it.name == type } ?: return
            post { progressWebViewListener?.webViewOpenActivity(webType, title ?: "") }
        }

        @JavascriptInterface
        fun loginAction() {
            post { progressWebViewListener?.webViewLoginAction() }
        }

        @JavascriptInterface
        fun showChapterList() {
            // The page's showChapterList is delivered as showDetailTabList.
            post { progressWebViewListener?.showDetailTabList() }
        }

        @JavascriptInterface
        fun logout() {
            post { progressWebViewListener?.logoutClick() }
        }

        @JavascriptInterface
        fun deleteAccount() {
            post { progressWebViewListener?.deleteAccount() }
        }
    }
}
