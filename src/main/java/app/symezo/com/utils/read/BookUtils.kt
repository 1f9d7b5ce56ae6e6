/*
 * Wraps four shelf and purchase requests made through NetManager, each subscribing with a
 * SimpleEasySubscriber and reporting one Boolean to an optional callback. A reply counts as
 * success only when FunUtils.isSuccess accepts its code; a failing code or a transport error
 * yields false. The auto-buy and chapter-purchase calls also toast the server's message on a
 * failing code. The shelf lookup additionally stores the fetched shelf in bookShelfModels, shared
 * state that other code can read afterwards. The calls are independent of each other, and every
 * reply handled here ends in exactly one callback invocation.
 */
package app.symezo.com.utils.read

import app.symezo.com.utils.BaseBean
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.utils.BookshelfModels
import app.symezo.com.utils.FunUtils
import app.symezo.com.utils.NetManager
import app.symezo.com.utils.SimpleEasySubscriber
import app.symezo.com.utils.ToastInstance

object BookUtils {
    /**
     * Last shelf list fetched by bookIsInBookshelf; replaced only on a success code with data,
     * otherwise left as it was, and empty until the first such reply.
     */
    var bookShelfModels= arrayListOf<BookDetailModel>()
    /**
     * Fetches the whole shelf for token and reports whether any entry's book_id equals bookid;
     * with a null callback the call only refreshes bookShelfModels.
     */
    fun bookIsInBookshelf(token:String,bookid:Int,complet:((Boolean)->Unit)?) {
        NetManager.instance().getUserBookshelf(token)
            .subscribe(object : SimpleEasySubscriber<BookshelfModels>() {
                override fun onSuccess(t: BookshelfModels?) {
                    super.onSuccess(t)
                    if (FunUtils.isSuccess(t?.code)) {
                        t?.data?.let {
                            bookShelfModels=it
                            it.forEach { model->
                                if (model.book_id==bookid){
                                    complet?.invoke(true)
                                    // Because forEach is inline, this return leaves onSuccess
                                    // itself, so the false call below is skipped after a match.
                                    return
                                }
                            }
                        }
                    }
                    // Not on the shelf, or a failure code or no data.
                    complet?.invoke(false)
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    complet?.invoke(false)
                }

            })
    }
    /**
     * Adds or removes bookid on the server shelf; true means the server accepted the code, and the
     * local bookShelfModels is never touched here.
     */
    fun editeForBookshelf(type:EditeBookshelfType,token:String,bookid:Int,complet:((Boolean)->Unit)?){
        // The flag is "1" for AddFromBookshelf and "0" for deleteFromBookshelf, so adding book 42
        // sends ("42", "1").
        var add="0"
        if (type==EditeBookshelfType.AddFromBookshelf){
            add="1"
        }
        NetManager.instance().editeBookshelf(token,bookid.toString(),add)
            .subscribe(object : SimpleEasySubscriber<BookshelfModels>() {
                override fun onSuccess(t: BookshelfModels?) {
                    super.onSuccess(t)
                    if (FunUtils.isSuccess(t?.code)) {
                        complet?.invoke(true)
                        return
                    }
                    complet?.invoke(false)
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    complet?.invoke(false)
                }

            })
    }


    /**
     * Turns automatic purchase for bookid on (sends "1") or off (sends "0"); the callback gets
     * true only on a success code.
     */
    fun changeAutoBuy(isOpen: Boolean,token:String,bookid:Int,complet:((Boolean)->Unit)?){
        var open="0"
        if (isOpen){
            open="1"
        }
        NetManager.instance().changeAutoBuy(token, bookid.toString(), open)
            .subscribe(object : SimpleEasySubscriber<BaseBean>(){
                override fun onSuccess(t: BaseBean?) {
                    super.onSuccess(t)
                    if (FunUtils.isSuccess(t?.code)){
                        complet?.invoke(true)
                        return
                    }
                    // Only a failing reply that carries a server message shows a toast; a
                    // transport error reports false silently.
                    t?.msg?.let { ToastInstance.showShortMsg(it) }
                    complet?.invoke(false)
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    complet?.invoke(false)
                }

            })
    }
    /**
     * Buys one chapter; the three Ints are sent as decimal strings, so book 7, chapter 3, auto_buy
     * 1 become "7", "3", "1", with auto_buy passed through unchecked.
     */
    fun buyBookChapter(token:String,bookid: Int,chapterid:Int,auto_buy:Int,complet:((Boolean)->Unit)?){
        NetManager.instance().buyChapter(token,"$bookid","$chapterid","$auto_buy").subscribe(object :
            SimpleEasySubscriber<BaseBean>(){
            override fun onSuccess(t: BaseBean?) {
                super.onSuccess(t)
                if (FunUtils.isSuccess(t?.code)){
                    complet?.invoke(true)
                    return
                }
                t?.msg?.let { ToastInstance.showShortMsg(it) }
                complet?.invoke(false)
            }

            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                complet?.invoke(false)
            }

        })
    }
}
