/*
 * Follows the same flow as FinanceActivity with a different page address. It reuses the
 * activity_mine_finance layout and its view ids, and hands url, webView and refresh to
 * BaseWebActivity before calling _initData(). The title bar's left button hides the keyboard and
 * closes the screen.
 */
package app.symezo.com.page.other.mineabout

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.symezo.com.R
import app.symezo.com.page.base.BaseWebActivity

import com.blankj.utilcode.util.KeyboardUtils

import kotlinx.android.synthetic.main.activity_mine_finance.*

class SubscribeActivity : BaseWebActivity() {
    companion object {
        operator fun invoke(context: Context, title: String) {
            context.startActivity(Intent(context, SubscribeActivity::class.java).also { it.putExtra("title", title) })
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_finance)
        val title = intent.getStringExtra("title")
        web_title.setTitle(title)
        // Only this address differs from FinanceActivity; everything else in onCreate matches.
        url = "https://app.bookhost.example/subscribe"
        webView = m_webview_activity
        refresh = mRefresh_detail
        _initData()
        web_title.setOnClickLeftListener{
            KeyboardUtils.hideSoftInput(this)
            finish()
        }
    }
}
