/*
 * Page kinds passed to webViewOpenActivity to choose which web screen opens.
 */
package app.symezo.com.view

enum class WebType {
    UserService,
    Privacy,
    finace,
    subscribe,
    search,
    login,
    buyGold,
    AccountSet
}
