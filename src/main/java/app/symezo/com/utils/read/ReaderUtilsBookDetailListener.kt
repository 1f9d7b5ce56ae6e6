/*
 * Receives getBookDetail's outcome: either a detail model or an error message.
 */
package app.symezo.com.utils.read

import app.symezo.com.utils.BookDetailModel

interface ReaderUtilsBookDetailListener {
    fun OnError(msg: String)
    fun OnSuccess(model: BookDetailModel)
}
