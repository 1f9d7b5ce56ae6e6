/*
 * Binds each gold package to a grid cell: the price with a currency sign, the coin amount and the
 * description, plus a background chosen by the select flag.
 */
package app.symezo.com.page.other.pay

import app.symezo.com.R
import app.symezo.com.utils.BuyGoldModel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BuyGoldAdapter : BaseQuickAdapter<BuyGoldModel, BaseViewHolder>(R.layout.cell_mine_buy_gole_item) {
    override fun convert(helper: BaseViewHolder, item: BuyGoldModel) {
        helper
                .setText(R.id.tv_item_coin_num, "¥ ${item.pay_money}")
                .setText(R.id.tv_price, item.give_coin.toString())
                .setText(R.id.tv_send_price, item.content)
        // Both branches set a background because cells are recycled and could otherwise keep
        // another item's highlight.
        if(item.select == 1){
            helper.setBackgroundRes(R.id.lin_root,R.drawable.mine_buy_gold_bg_select)
        }else{
            helper.setBackgroundRes(R.id.lin_root,R.drawable.mine_buy_gold_bg)
        }
    }
}
