/*
 * Singleton typeface callback whose invoke ignores the loaded Typeface.
 */
package app.symezo.com.page.read

import android.graphics.Typeface

/**
 * 字体加载完成后不做任何处理
 */
internal object FontTypefaceCallback : Function1<Typeface, Unit> {
    override fun invoke(typeface: Typeface) {

    }
}
