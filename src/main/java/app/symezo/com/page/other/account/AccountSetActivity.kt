/*
 * Web screen for account settings, opened through the companion invoke with a title. It loads the
 * account page, and both account deletion and logout clear stored user data and close the screen.
 */
package app.symezo.com.page.other.account

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.symezo.com.R
import app.symezo.com.h5_url_account
import app.symezo.com.page.base.BaseWebActivity
import app.symezo.com.utils.UserInstance
import app.symezo.com.view.TitleView

import com.blankj.utilcode.util.KeyboardUtils

class AccountSetActivity : BaseWebActivity() {
    companion object {
        /**
         * Lets callers write AccountSetActivity(context, title), which starts the activity instead
         * of constructing it.
         */
        operator fun invoke(context: Context, title: String) {
            val intent = Intent(context, AccountSetActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        val title = intent.getStringExtra("title")
        findViewById<TitleView>(R.id.web_title).title = title
        url = h5_url_account
        webView = findViewById(R.id.m_webview_activity)
        refresh = findViewById(R.id.mRefresh_detail)
        // Runs only after url, webView and refresh are assigned above.
        _initData()
        findViewById<TitleView>(R.id.web_title).setOnClickLeftListener(object : TitleView.OnClickLeftListener{
            override fun onClick() {
                KeyboardUtils.hideSoftInput(this@AccountSetActivity)
                this@AccountSetActivity.finish()
            }
        })
    }

    fun accountDelete() {
        logout()
    }

    fun accountLogout() {
        logout()
    }

    private fun logout() {
        // post defers the work to the UI thread, so callers on other threads still clear data and
        // finish on the main thread.
        findViewById<TitleView>(R.id.web_title).post {
            UserInstance.clearDataAndSave()
            finish()
        }
    }
}
