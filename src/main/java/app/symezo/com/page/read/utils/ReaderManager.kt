/*
 * Chooses the reading typeface. getCurrentFont returns PrefsManager's stored font name, or XITONG
 * when that is empty. loadFont passes Typeface.DEFAULT to the callback for XITONG.
 */
package app.symezo.com.page.read.utils

import android.graphics.Typeface
import android.text.TextUtils

object ReaderManager {

    val XITONG = "XITONG"

    fun loadFont(
        font: String,
        callback: (Typeface) -> Unit
    ) {
        var typeface: Typeface? = null
        try {
            if (font == XITONG) {
                typeface = Typeface.DEFAULT
            }
        } catch (e: Exception) {
            typeface = Typeface.DEFAULT
        }
        // The callback runs synchronously. It never runs for a font name other than XITONG.
        typeface?.let { callback(it) }
    }


    fun getCurrentFont(): String {
        val readFont = PrefsManager.getReadFont()
        if (TextUtils.isEmpty(readFont)) {
            return ReaderManager.XITONG
        }
        return readFont
    }

}
