/*
 * Base activity for the app's screens. On creation it styles the status bar (skipped for
 * MainActivity) and sets immersive flags that hide the navigation bar. It also provides a shared
 * loading dialog, a visibility check and a hook for click statistics. Every activity result is
 * passed on to the Tencent SDK.
 */
package app.symezo.com.page.base

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.symezo.com.MainActivity
import app.symezo.com.R
import app.symezo.com.YueLuApp
import app.symezo.com.utils.CustomDialog
import app.symezo.com.utils.ThirdUtils

import com.gyf.immersionbar.ImmersionBar
import com.tencent.tauth.Tencent

open class BaseActivity() : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar()
        _hideBottomUIMenu()
    }

    /**
     * Combines the hide-navigation and immersive flags on the window attributes. Subclasses call
     * it again, for example on resume, after the system UI may have changed.
     */
    fun _hideBottomUIMenu(){
        window.attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    /**
     * MainActivity returns early and keeps its own no-limits layout. Every other screen resets the
     * bar, fits system windows and uses dark status-bar text.
     */
    open fun initStatusBar() {
        if (this is MainActivity) return
        ImmersionBar.with(this)
            .reset()
            .navigationBarEnable(false)
            .statusBarColor(R.color.colorStatusBar)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Created on first use and set to null after a dismissal, so the next show builds a new
     * instance.
     */
    private var dialog: CustomDialog? = null

    /**
     * Calling this while the dialog is already visible only updates the touch-outside setting; it
     * does not show the dialog twice.
     */
    fun showLoadingDialog(isCanceledOnTouchOutside: Boolean) {
        if (dialog == null) {
            dialog = CustomDialog.instance(this)
        }
        dialog?.run {
            setCanceledOnTouchOutside(isCanceledOnTouchOutside)
            if (isShowing.not()) show()
        }
    }

    /**
     * Acts only when the dialog is showing. A dialog that exists but is hidden is kept for reuse.
     */
    fun dismissLoadingDialog() {
        dialog?.run {
            if (isShowing) {
                dismiss()
                dialog = null
            }
        }
    }

    /*控件是否可见*/
    protected open fun isVisible(view: View): Boolean {
        return view.visibility == View.VISIBLE
    }

    open fun statistics(eventId: String?, eventLabel: String?) {
        YueLuApp.instance().statisticsClick(eventId, eventLabel)
    }

    /**
     * Every result is passed to Tencent.onActivityResultData with a new listener, whatever the
     * request code is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(
            requestCode, resultCode, data,
            ThirdUtils.BaseUiListener()
        )
    }
}
