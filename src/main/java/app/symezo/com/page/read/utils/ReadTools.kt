/*
 * Saves and restores per-book reading progress as JSON in PrefsProvider.p1, keyed by the book id
 * as text. saveReadProgress builds a map with ReadProgress's key names and serializes it with
 * Gson. getReadProgress parses the JSON back with JSONObject into a new ReadProgress, using
 * defaults for missing fields. Font-size and line-height bounds and a punctuation set are kept
 * here too.
 */
package app.symezo.com.page.read.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.json.JSONObject

object ReadTools {

    private val mGSon: Gson = GsonBuilder().disableHtmlEscaping().create()

    val fuhaoArr = "，。、！？…“”".toCharArray()

    /**
     * 保存阅读进度
     */
    fun saveReadProgress(
        bookId: Int,
        currentChapter: Int,
        m_mbBufBeginPos: Int,
        m_mbBufEndPos: Int
    ) {
        val saveStr = bookId.toString()

        // The text of an Int is never empty, so this branch always runs.
        if (saveStr.isNotEmpty()) {
            val readProgress = ReadProgress()
            val mHashmap: HashMap<String, Any> = HashMap()
            mHashmap[readProgress.bookid_key] = bookId
            mHashmap[readProgress.chapterid_key] = currentChapter
            mHashmap[readProgress.beginPos_key] = m_mbBufBeginPos
            mHashmap[readProgress.endPos_key] = m_mbBufEndPos
            val jsonstr = _model2JsonString(mHashmap)
            // Example: book 42, chapter 3, positions 100 to 900 are stored under key "42" as JSON
            // holding bookid_key 42, chapterid_key 3, beginPos_key 100 and endPos_key 900.
            PrefsProvider.p1.putString(saveStr, jsonstr)
        }
    }

    /**
     * 获取阅读进度
     */
    fun getReadProgress(bookId: Int): ReadProgress {
        val saveReadBookIdStr = bookId.toString()

        val readProgress = ReadProgress()

        if (saveReadBookIdStr.isNotEmpty()) {
            // For a book never saved this is an empty string. Parsing it then fails, the map is
            // null, and the defaults are kept.
            val jsonReadProgress: String? = PrefsProvider.p1.getString(saveReadBookIdStr)

            jsonReadProgress?.let {

                val readProgressMap = _json2Model(it)

                // Each field falls back to the ReadProgress default when the map is null or lacks
                // the key.
                readProgress.bookid = readProgressMap?.get(readProgress.bookid_key) as Int? ?: 0
                readProgress.chapterid = readProgressMap?.get(readProgress.chapterid_key) as Int? ?: 1
                readProgress.beginPos = readProgressMap?.get(readProgress.beginPos_key) as Int? ?: 0
                readProgress.endPos = readProgressMap?.get(readProgress.endPos_key) as Int? ?: 0
            }

        }

        return readProgress
    }

    /**
     * json 字符串转 model
     */
    private fun _json2Model(jsonString: String): HashMap<String, Any>? {
        try {

            val map: HashMap<String, Any> = HashMap()

            //解析 json 字符串
            val jsonObject = JSONObject(jsonString)

            //获取键的集合
            val inters: MutableIterator<String> = jsonObject.keys()

            while (inters.hasNext()) {
                val next = inters.next()
                val value: Any = jsonObject[next]
                map[next] = value
            }
            return map
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null result means the string was not a valid JSON object.
        return null
    }

    /**
     * model 转 json 字符串
     */
    private fun _model2JsonString(map: HashMap<String, Any>): String {
        try {

            return mGSon.toJson(map)
        } catch (e: Exception) {
        }
        // If Gson throws, an empty string is returned and then stored as the progress.
        return ""
    }

    /**
     * 最小字体
     */
    val minFontSize = 10

    /**
     * 最大字体
     */
    val maxFontSize = 32

    /**
     * 最小行距
     */
    val minLineH = 0.5
    /**
     * 最大行距
     */
    val maxLineH = 1.3
}
