/*
 * Plain mutable record of one chapter, holding its ids, name, flags, size, price, order, text and
 * coin counts. Every field defaults to 0 or empty.
 */
package app.symezo.com.utils

class BookChapterContentModel {

    var user_id: Int = 0
    var book_id: Int = 0
    var book_name: String = ""
    var chapter_id: Int = 0
    var chapter_name: String = ""
    var chapter_vip: Int = 0
    var chapter_size: Int = 0
    var chapter_price: Int = 0
    var chapter_order: Int = 0
    var content: String = ""
    var user_coin: Int = 0
    var give_coin: Int = 0
    var chapter_buy: Int = 0
    var chapterStatusCode = 0
}
