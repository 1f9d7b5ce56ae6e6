/*
 * Callbacks a web view host implements for load completion, book navigation, login and account
 * actions.
 */
package app.symezo.com.view

interface ProgressWebViewListener {
    fun webViewLoadFinish()
    fun webViewOpenBookDetail(book_id : Int,book_name: String)
    fun webViewOpenBookRead(book_id :Int,chapter_id : Int)
    fun webViewOpenActivity(type : WebType , title : String)
    fun webViewLoginAction()
    fun showDetailTabList()
    fun deleteAccount()
    fun logoutClick()
}
