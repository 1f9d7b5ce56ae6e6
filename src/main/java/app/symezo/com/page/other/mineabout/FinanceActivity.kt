/*
 * Shows a titled web page on top of BaseWebActivity. onCreate sets url, webView and refresh on the
 * base class and only then calls _initData(), so those fields are assigned before it runs. The
 * title comes from the "title" extra, and the title bar's left button hides the keyboard before
 * closing.
 */
package app.symezo.com.page.other.mineabout

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.symezo.com.R
import app.symezo.com.page.base.BaseWebActivity

import com.blankj.utilcode.util.KeyboardUtils

import kotlinx.android.synthetic.main.activity_mine_finance.*

class FinanceActivity : BaseWebActivity() {
    companion object {
        operator fun invoke(context: Context, title: String) {
            context.startActivity(Intent(context, FinanceActivity::class.java).also { it.putExtra("title", title) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_finance)
        val title = intent.getStringExtra("title")
        web_title.setTitle(title)
        url = "https://app.bookhost.example/financenotes"
        webView = m_webview_activity
        refresh = mRefresh_detail
        _initData()
        web_title.setOnClickLeftListener {
            KeyboardUtils.hideSoftInput(this)
            finish()
        }
    }
}
