/*
 * Holds one chapter's book id, chapter id, name, vip, order and unlock values; Serializable lets
 * instances be Java-serialized.
 */
package app.symezo.com.utils

import java.io.Serializable

class ChpaterItemBean : Serializable{
    var book_id : Int = 0
    var chapter_id : Int = 0
    var chapter_name : String = ""
    var chapter_vip : Int = 0
    var chapter_order : Int = 0
    var chapter_unlock:Int = 0
}
