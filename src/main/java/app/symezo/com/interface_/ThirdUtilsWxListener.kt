/*
 * Callback delivering a Wx login result: success flag, message, code.
 */
package app.symezo.com.interface_

interface ThirdUtilsWxListener {
    fun wxLoginResult(isok: Boolean, msg: String, code: String)
}
