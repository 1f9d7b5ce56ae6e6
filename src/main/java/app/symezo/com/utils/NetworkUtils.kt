/*
 * Reports whether the device is online by asking NetManager's shared instance.
 */
package app.symezo.com.utils

import android.content.Context

object NetworkUtils {
    fun isConnected(context: Context): Boolean {
        return NetManager.instance().isConnectedNet(context)
    }
}
