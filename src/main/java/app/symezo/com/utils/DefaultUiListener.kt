/*
 * Implements the QQ SDK's IUiListener with four callbacks that each ignore their argument and do
 * nothing.
 */
package app.symezo.com.utils

import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

internal class DefaultUiListener : IUiListener{
    override fun onComplete(response: Any) {

    }

    override fun onCancel() {

    }

    override fun onWarning(warning: Int) {

    }

    override fun onError(error: UiError) {

    }

}
