/*
 * Serializable mutable record of one book. It holds ids, text fields, numeric counters and flags,
 * the current chapter, the last chapter's id and name as strings, and a chapter list.
 */
package app.symezo.com.utils

import java.io.Serializable
import java.util.ArrayList

class BookDetailModel: Serializable {

    var book_id: Int = 0
    var book_name: String = ""
    var author_name: String = ""
    var category_name: String = ""
    var book_intro: String = ""
    var book_cover: String = ""
    var book_save: Int = 0
    var book_end: Int = 0
    var book_price: Int = 0
    var auto_buy: Int = 0
    var book_size: Int = 0
    var chapter_id: Int = 0
    var chapter_vip: Int = 0
    var reply_total: Int = 0
    var book_click: Int = 0
    var time_length: Int = 0
    var chapter_name: String = ""
    /**
     * Starts as an empty ArrayList rather than null. ChpaterItemBean must also be Serializable for
     * the whole model to serialize.
     */
    var chaptersList = ArrayList<ChpaterItemBean>()
    var chapter_id_end: String = ""
    var chapter_name_end: String = ""
}
