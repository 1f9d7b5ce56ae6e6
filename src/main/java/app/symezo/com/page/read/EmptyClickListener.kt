/*
 * Shared singleton click listener whose onClick does nothing.
 */
package app.symezo.com.page.read

import android.view.View

/**
 * 点击时不做操作
 */
internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }

}
