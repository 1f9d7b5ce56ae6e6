/*
 * Pairs a book id with its chapter list; ReaderUtils fills it after each successful chapter-list
 * fetch.
 */
package app.symezo.com.utils.read

import app.symezo.com.utils.ChpaterItemBean

class BookListCacheModel {
    var bookid=0
    var list=ArrayList<ChpaterItemBean>()
}
