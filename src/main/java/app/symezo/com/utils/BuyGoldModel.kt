/*
 * One top-up level. pay_money and give_coin are strings, while the level id and flags are ints.
 */
package app.symezo.com.utils

class BuyGoldModel {

    /**
     * pay_level_id : 1
     * pay_money : 20
     * give_coin : 20
     * first_pay : 0
     * select : 1
     * content :
     */

    var pay_level_id: Int = 0
    var pay_money: String = ""
    var give_coin: String = ""
    var first_pay: Int = 0
    var select: Int = 0
    var content: String = ""
}
