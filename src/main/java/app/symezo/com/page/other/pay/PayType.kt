/*
 * Names the two payment channels that BuyUtils and DialogPayType switch on.
 */
package app.symezo.com.page.other.pay

enum class PayType { Alipay,WechatPya}
