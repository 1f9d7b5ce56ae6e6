/*
 * Shows short or long toasts through the application-wide YueLuApp.mContext, so callers need no
 * Context of their own.
 */
package app.symezo.com.utils

import android.widget.Toast

import app.symezo.com.YueLuApp

object ToastInstance {
    fun showShortMsg(msg: String) {
        Toast.makeText(YueLuApp.mContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLongMsg(msg: String) {
        Toast.makeText(YueLuApp.mContext, msg, Toast.LENGTH_LONG).show()
    }
}
