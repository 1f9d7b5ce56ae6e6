/*
 * Response wrapper carrying a list of BuyGoldModel entries in data, null by default.
 */
package app.symezo.com.utils

/**
 * 充值额度
 */
class BuyGoldBean : BaseBean() {

    var data: List<BuyGoldModel>? = null
}
