/*
 * Holds one order's orderInfo string, which is empty until set.
 */
package app.symezo.com.utils

class AlipayBuyModel {

    var orderInfo: String = ""
}
