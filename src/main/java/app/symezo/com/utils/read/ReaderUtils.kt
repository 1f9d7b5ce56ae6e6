/*
 * Fetches a book's chapter list and its details for the current UserInstance token and hands the
 * results to listeners kept in shared fields. Each public entry point stores its listener first
 * and then starts the request, so a reply goes to whichever listener was stored last. A successful
 * chapter list is also kept in chapterListCache together with its book id; details are not cached.
 * Failure codes pass the server message, or an empty string, to OnError, and transport errors pass
 * a fixed message asking the user to check the network.
 */
package app.symezo.com.utils.read

import app.symezo.com.utils.BookDetailBean
import app.symezo.com.utils.ChapterListBean
import app.symezo.com.utils.ChpaterItemBean
import app.symezo.com.utils.FunUtils
import app.symezo.com.utils.NetManager
import app.symezo.com.utils.SimpleEasySubscriber
import app.symezo.com.utils.UserInstance

object ReaderUtils {
    /**
     * Receiver of chapter-list results, replaced by every getBookList call.
     */
    var chapterListListener: ReaderUtilsChapterListListener? =null
    /**
     * Single-entry cache holding only the most recent successful chapter list; created on the
     * first success and afterwards overwritten, never cleared.
     */
    var chapterListCache:BookListCacheModel? =null
    var bookDetailListener: ReaderUtilsBookDetailListener? =null
    fun getBookList(
        bookid: Int,isShowCache:Boolean,
        chapterListListener: ReaderUtilsChapterListListener) {
        // Stored before the request starts, so a reply to an earlier call is delivered to this
        // newer listener.
        this.chapterListListener=chapterListListener
        _getBookList(bookid)
    }

    private fun _getBookList(bookid: Int) {
        val token = UserInstance.token
        NetManager.instance().getBookList(token, bookid.toString()).subscribe(object : SimpleEasySubscriber<ChapterListBean?>() {
            override fun onSuccess(t: ChapterListBean?) {
                super.onSuccess(t)
                // Success needs both an accepted code and non-null data; if either is missing,
                // control falls to the else branch.
                if (FunUtils.isSuccess(t?.code) && t?.data != null) {
                    t?.data?.let { data ->
                        if (chapterListCache ==null){
                            chapterListCache= BookListCacheModel()
                        }
                        chapterListCache?.bookid=bookid
                        // The cache and the listener receive the same list instance, so changes
                        // the listener makes to it also show in the cache.
                        chapterListCache?.list=  data as ArrayList<ChpaterItemBean>
                        chapterListListener?.let {
                            it.OnSuccess(data as ArrayList<ChpaterItemBean>)
                        }
                        return
                    }
                } else {
                    // A failure or an answer without data: when the server gives no message, the
                    // listener receives an empty string.
                    if (chapterListListener != null) chapterListListener!!.OnError(if (t?.msg != null) t.msg else "")
                }
            }

            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                chapterListListener?.let {
                    it.OnError("请检查网络")
                }
            }

        })
    }

    fun getBookDetail(bookid:Int,listener: ReaderUtilsBookDetailListener){
            bookDetailListener=listener
            _getBookDetail(bookid)
    }
     /**
      * Public, so it can be called directly; it then reports to whatever listener getBookDetail
      * stored last, or to none if that was never called.
      */
     fun _getBookDetail(bookid:Int){
        val token=UserInstance.token
        NetManager.instance().getBookDetail(token,bookid.toString()).subscribe(object : SimpleEasySubscriber<BookDetailBean>(){
            override fun onSuccess(t: BookDetailBean?) {
                super.onSuccess(t)
                // Both an accepted code and non-null data are required; the detail goes straight
                // to the listener without being cached.
                if (FunUtils.isSuccess(t?.code) && t?.data != null){
                    t?.data?.let {
                        bookDetailListener?.OnSuccess(it)

                    }
                }else{
                    // A failure or an answer without data; a missing server message becomes an
                    // empty string.
                    bookDetailListener?.OnError(t?.msg?:"")
                }
            }

            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                bookDetailListener?.OnError("请检查网络")
            }

        })
    }
}
