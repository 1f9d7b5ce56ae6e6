/*
 * Receives getBookList's outcome: the fetched chapters, or an error message that may be empty.
 */
package app.symezo.com.utils.read

import app.symezo.com.utils.ChpaterItemBean

interface ReaderUtilsChapterListListener {
    fun OnError(msg: String)
    fun OnSuccess(list: ArrayList<ChpaterItemBean>)
}
