/*
 * Lists the purchase-related taps reported through ReadListener.buyClick.
 */
package app.symezo.com.page.read.utils

enum class BuyClickType {

    /**
     * 点击了登录
     */
    login,
    /**
     * 点击了去购买金币
     */
    goBuyGold,

    /**
     * 购买章节
     */
    buyChapter

}
