/*
 * Shows the service agreement and privacy policy dialog. It turns two stretches of the
 * agreen_content string into colored links that open WebViewActivity. The agree and disagree
 * buttons each pass their choice to the optional block and then dismiss. With a null block the
 * buttons only close the dialog.
 */
package app.symezo.com.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import app.symezo.com.R
import app.symezo.com.page.other.web.WebViewActivity

class DialogAgreen(context: Context, private val block: ((isAgreen: Boolean) -> Unit)?) :
    Dialog(context) {

    init {
        setContentView(R.layout.dialog_agreen_layout)

        val content = context.getString(R.string.agreen_content)

        val mSpan = SpannableString(content)

        val clickUser = MyClickableSpan("https://www.novelsite.example/service.html", "用户协议")
        val clickPri = MyClickableSpan("https://www.novelsite.example/privacy.html", "隐私政策")


        val colorSpanMain1 = ForegroundColorSpan(context.resources.getColor(R.color.main_color))
        val colorSpanMain2 = ForegroundColorSpan(context.resources.getColor(R.color.main_color))

        // Span bounds come from the text itself: the first link runs from the first 《 up to the
        // first 和, and the second starts just after that 和. If either character is missing,
        // indexOf gives -1 and setSpan throws.
        val startUser = content.indexOf("《", 0, false)
        val endUser = content.indexOf("和", 0, false)
        val endPri = mSpan.length

        mSpan.setSpan(colorSpanMain1, startUser, endUser, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        mSpan.setSpan(colorSpanMain2, endUser + 1, endUser + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        mSpan.setSpan(clickUser, startUser, endUser, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        mSpan.setSpan(clickPri, endUser + 1, endPri, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)



        // LinkMovementMethod routes taps to the ClickableSpans; without it the links do nothing.
        findViewById<TextView>(R.id.dialog_agreen_content).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.dialog_agreen_content).highlightColor = Color.parseColor("#36969696")
        findViewById<TextView>(R.id.dialog_agreen_content).setText(mSpan)

        findViewById<TextView>(R.id.dialog_agreen_true).setOnClickListener {
            block?.let { it(true) }
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_agreen_false).setOnClickListener {
            block?.let { it(false) }
            dismiss()
        }

    }

    inner class MyClickableSpan(val url: String, val title: String) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            // Only removes the underline; the link color comes from the separate
            // ForegroundColorSpan.
            ds.isUnderlineText = false //去掉下划线
        }

        override fun onClick(widget: View) {
            WebViewActivity.invoke(context, url, title)
        }

    }

}
