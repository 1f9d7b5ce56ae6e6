/*
 * Wraps a WechatBuyModel record in the data field of a BaseBean response.
 */
package app.symezo.com.utils

class WechatBuyBean : BaseBean(){
    var data : WechatBuyModel? = null
}
