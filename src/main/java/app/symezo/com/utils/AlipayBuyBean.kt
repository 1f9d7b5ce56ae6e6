/*
 * Response wrapper on BaseBean carrying an AlipayBuyModel in data, null by default.
 */
package app.symezo.com.utils

class AlipayBuyBean: BaseBean() {
    var data: AlipayBuyModel? = null
}
