/*
 * Response wrapper whose data is a list of ChpaterItemBean entries, null by default.
 */
package app.symezo.com.utils

class ChapterListBean: BaseBean() {
    var data: List<ChpaterItemBean>? = null
}
