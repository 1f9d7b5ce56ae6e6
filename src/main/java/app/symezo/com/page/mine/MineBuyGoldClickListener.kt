/*
 * Handles a click on the title bar's right button on this page by opening the gold purchase screen
 * with the mine view's context.
 */
package app.symezo.com.page.mine

import app.symezo.com.page.other.pay.BuyGoldActivity
import app.symezo.com.view.TitleView

internal class MineBuyGoldClickListener(private val view: MineView) : TitleView.OnClickRightListener {
    override fun onClick() {
        //前往购买页面
        BuyGoldActivity(view.context, "")
    }
}
