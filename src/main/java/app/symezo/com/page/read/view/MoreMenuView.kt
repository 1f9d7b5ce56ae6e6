/*
 * Builds a drop-down popup for the reading page with a book-detail row and an auto-buy row, and
 * dims the host activity while it is open. The constructor inflates and wires everything, so
 * callers only chain addListener and then call show(). Each row click forwards to the listener and
 * then closes the popup. Any dismissal restores the window alpha that show() lowered.
 */
package app.symezo.com.page.read.view

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import app.symezo.com.R
import app.symezo.com.page.read.utils.PrefsManager
import app.symezo.com.page.read.utils.ThemeTools

class MoreMenuView(var context: Activity, var anchorView: View?, isAuto: Int) {

    private val auto_open = "开启自动购买"
    private val auto_close = "关闭自动购买"

    /**
     * Assigned once in init and never replaced, so the !! uses that follow hold.
     */
    private var mPopupWindow: PopupWindow? = null

    /*
    *
    * 监听
    * */
    private var mListener: Listener? = null

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.view_read_more_menu, null, false)

        // The listener is read at click time, so addListener may be called after construction;
        // with no listener a click only dismisses.
        contentView.findViewById<LinearLayout>(R.id.read_menu_top_showdetail)
            .setOnClickListener {
                mListener?.onShowBookDetail()
                mPopupWindow?.dismiss()
            }

        contentView.findViewById<LinearLayout>(R.id.read_menu_top_autobuy)
            .setOnClickListener {
                mListener?.onChangeAutoBuy()
                mPopupWindow?.dismiss()
            }

        mPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        mPopupWindow!!.isTouchable = true

        // Undoes the 0.4 alpha set in show(), whatever caused the dismissal.
        mPopupWindow!!.setOnDismissListener {
            val window = context.window
            val params = window.attributes
            params.alpha = 1.0f
            window.attributes = params
        }

        // An isAuto of 1 shows auto_close; 0 or any other value shows auto_open.
        contentView.findViewById<TextView>(R.id.mTvisAuto).text = if (isAuto == 1) {
            auto_close
        } else {
            auto_open
        }

        // Night mode swaps the background image, and both labels take the theme font color.
        run {
            var imgRes =
                if (PrefsManager.isNightModel()) R.mipmap.more_menu_bg_night else R.mipmap.more_menu_bg
            contentView.findViewById<LinearLayout>(R.id.layout).setBackgroundResource(imgRes)

            val fontColor = ThemeTools.getFontColor()
            contentView.findViewById<TextView>(R.id.mTvisAuto).setTextColor(fontColor)
            contentView.findViewById<TextView>(R.id.read_more_bookdetail).setTextColor(fontColor)
        }
    }

    fun show() {
        mPopupWindow?.showAsDropDown(anchorView)
        val window = context.window
        val params = window.attributes
        params.alpha = 0.4f
        window.attributes = params
    }


    fun addListener(l: Listener): MoreMenuView {
        mListener = l
        return this
    }

    interface Listener {
        fun onChangeAutoBuy()

        fun onShowBookDetail()
    }


}
