package app.symezo.com.utils

/**
 * 购买成功后发送的事件
 */
class BuySuccessEvent {
}
