/*
 * Single shared instance implementing TitleView's right-button click listener interface.
 */
package app.symezo.com.page.bookstore

import app.symezo.com.view.TitleView

object BookstoreRightClickListener : TitleView.OnClickRightListener {
    override fun onClick() {

    }
}
