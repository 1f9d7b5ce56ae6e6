/*
 * Callback for a QQ login result: success flag, message, optional profile.
 */
package app.symezo.com.interface_

import app.symezo.com.model.QQResultModel

interface ThirdUtilsQQListener {
    fun qqLoginResult(isok: Boolean, msg: String, model: QQResultModel?)
}
