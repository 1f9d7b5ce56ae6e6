/*
 * Shows a dialog that displays the price and lets the user pick a payment method. Each of the two
 * buttons passes its PayType to block and then dismisses the dialog, so the choice is delivered
 * before the dialog closes.
 */
package app.symezo.com.page.other.pay

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import app.symezo.com.R

class DialogPayType(context: Context,price:String,block: ((type: PayType) -> Unit)?):Dialog(context){
    init {
        this.setContentView(R.layout.buy_dialog_select_buytype)
        initView(price)
        this.findViewById<LinearLayout>(R.id.wechatpay_btn).setOnClickListener {
            block?.invoke(PayType.WechatPya)
            this@DialogPayType.dismiss()
        }
        this.findViewById<LinearLayout>(R.id.alipay_btn).setOnClickListener { 
            block?.invoke(PayType.Alipay)
            this@DialogPayType.dismiss()
        }
    }

    private fun initView(price:String) {
        val view = this.findViewById<TextView>(R.id.buy_dialog_price)
        // The price string is shown exactly as given after the ¥ sign, so any formatting such as
        // decimals must be done by the caller.
        view.text = "¥$price"
    }
}
