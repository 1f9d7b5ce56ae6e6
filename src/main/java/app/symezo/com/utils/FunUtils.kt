/*
 * Small shared helpers: one checks a response code against 200, and the other loads a string
 * resource through the application instance.
 */
package app.symezo.com.utils

import app.symezo.com.YueLuApp

object FunUtils {
    private var SUCCESS_CODE: Int = 200


    /*
    *   接口请求是否成功
    * */
    fun isSuccess(code:Int?):Boolean{
        return code != null && code == SUCCESS_CODE
    }
    fun getResourceString(resourceId: Int): String {
        val app = YueLuApp.instance()
        return app.resources.getString(resourceId)
    }
}
