/*
 * Holds one book's saved position and the key names ReadTools stores it under.
 */
package app.symezo.com.page.read.utils

class ReadProgress {
    val bookid_key = "bookid_key"
    val chapterid_key = "chapterid_key"
    val beginPos_key = "beginPos_key"
    val endPos_key = "endPos_key"
    var bookid: Int = 0
    var chapterid: Int = 1
    var beginPos: Int = 0
    var endPos: Int = 0
}
