/*
 * Response wrapper carrying one chapter's BookChapterContentModel in data, null by default.
 */
package app.symezo.com.utils

class BookChapterContentBean: BaseBean() {
    var data: BookChapterContentModel? = null
}
