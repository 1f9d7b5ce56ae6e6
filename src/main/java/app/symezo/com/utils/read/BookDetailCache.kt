/*
 * Mutable holder pairing a book id, starting at 0, with that book's detail model.
 */
package app.symezo.com.utils.read

import app.symezo.com.utils.BookDetailModel

class BookDetailCache {
    var bookid=0
    var model=BookDetailModel()
}
