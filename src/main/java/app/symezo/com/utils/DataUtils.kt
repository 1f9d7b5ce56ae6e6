/*
 * Keeps two one-time flags: whether the app is starting for the first time, and whether the
 * agreement dialog still needs showing. The first lives in the yuelu preferences file and the
 * second in PrefsTools.prefs1.
 */
package app.symezo.com.utils

import android.content.Context
import android.content.SharedPreferences

import app.symezo.com.YueLuApp

object DataUtils {
    private var IsFirstIn: String = "IsFirstIn"
    private var isShowAgreenWin: String = "isShowAgreenWin"  //服务协议和隐私协议弹框不在弹出

    val editor: SharedPreferences =
        YueLuApp.mContext.getSharedPreferences("yuelu", Context.MODE_PRIVATE)

    //是否第一次执行APP
    fun isFirstIn(): Boolean {
        // Returns true only on the first call ever, because that call also stores false.
        val isFirst = editor.getBoolean(IsFirstIn, true)
        if (isFirst) {
            val mEdit = editor.edit()
            mEdit.putBoolean(IsFirstIn, false)
            mEdit.apply()
        }
        return isFirst
    }

    /**
     *
     * 首次启动应用时显示服务协议和隐私政策弹框
     * return 是true
     */
    fun isShowAgreenWin(): Boolean {
        return !PrefsTools.prefs1.getBoolean(isShowAgreenWin, false)
    }

    fun agreenAlreadyShow() {
        PrefsTools.prefs1.putBoolean(isShowAgreenWin, true)
    }
}
