package app.symezo.com.utils

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * The loading dialog: a spinner that BaseActivity shows while a request runs.
 */
class CustomDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
    }

    companion object {
        fun instance(context: Context): CustomDialog {
            return CustomDialog(context)
        }
    }
}
