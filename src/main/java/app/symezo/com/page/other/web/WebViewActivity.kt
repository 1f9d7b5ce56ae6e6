/*
 * Shows a web page in an embedded view under a title bar whose left button closes the screen. The
 * companion's invoke puts "url" and "title" extras in an intent and starts the screen. onCreate
 * reads those extras back, sets the title only when that extra exists, loads the page, then wires
 * the back button.
 */
package app.symezo.com.page.other.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.symezo.com.R
import app.symezo.com.page.base.BaseActivity
import app.symezo.com.view.TitleView
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebViewActivity : BaseActivity() {

	private var url = ""
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_web)
		if (this.intent.hasExtra("title")) {
			web_title.setTitle(this.intent.getStringExtra("title"))
        }
        url = this.intent.getStringExtra("url").toString()
        m_webview_activity.loadUrl(url)
		addAction()
	}

	private fun addAction() {
		web_title.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
			override fun onClick() {
				KeyboardUtils.hideSoftInput(this@WebViewActivity)
				finish()
			}
		})
	}

	companion object {
		/**
		 * Called as WebViewActivity(context, url, title) through the operator invoke on the
		 * companion. Both extras are always set on this path, so the hasExtra check in onCreate
		 * passes.
		 */
		operator fun invoke(activity: Context, url: String, title: String) {
			val intent = Intent(activity, WebViewActivity::class.java)
			intent.putExtra("url", url)
			intent.putExtra("title", title)
			activity.startActivity(intent)
		}
	}

}
