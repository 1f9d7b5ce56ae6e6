/*
 * Opens a web-backed search screen. The companion invoke starts the activity with a "title" extra.
 * onCreate shows that title in the title bar, sets the base class's url, webView and refresh from
 * this layout, then calls _initData. The left title button hides the soft keyboard before closing.
 */
package app.symezo.com.page.other.search

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.symezo.com.R
import app.symezo.com.page.base.BaseWebActivity
import app.symezo.com.view.TitleView

import com.blankj.utilcode.util.KeyboardUtils

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseWebActivity() {


    companion object {
        operator fun invoke(context: Context, title: String) {
            val inten = Intent(context, SearchActivity::class.java)
            inten.putExtra("title", title)
            context.startActivity(inten)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val mTitle = intent.getStringExtra("title")
        web_title.setTitle(mTitle)
        // url, webView and refresh are all assigned here, before _initData is called on the next
        // statement.
        url = "https://app.reader.example/search"
        webView = m_webview_activity
        refresh = mRefresh_detail

        _initData()


        web_title.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClick() {
                // The keyboard is hidden first, while this activity is still the current one, so
                // it does not stay open after finish.
                KeyboardUtils.hideSoftInput(this@SearchActivity)
                finish()
            }
        })
    }


}
