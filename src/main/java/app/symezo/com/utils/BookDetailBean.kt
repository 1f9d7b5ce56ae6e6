/*
 * Response wrapper carrying a BookDetailModel in data, null by default.
 */
package app.symezo.com.utils

class BookDetailBean: BaseBean() {
    var data: BookDetailModel? = null
}
