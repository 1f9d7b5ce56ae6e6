/*
 * Runs in-app gold purchases through Alipay or WeChat Pay, and queries the user's gold balance. A
 * purchase starts at buyItem, which stores the caller's callback and asks the server for an order.
 * On a successful reply, the order data goes to the matching payment SDK. Alipay reports its
 * result inside buyItemWithAlipay, while WeChat results arrive later through wxPayCode. Every
 * outcome is reported through the one stored callback as a success flag plus a message, so buyItem
 * must run before either SDK step.
 */
package app.symezo.com.page.other.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.symezo.com.R
import app.symezo.com.utils.AlipayBuyBean
import app.symezo.com.utils.AlipayBuyModel
import app.symezo.com.utils.BuyGoldModel
import app.symezo.com.utils.FunUtils
import app.symezo.com.utils.NetManager
import app.symezo.com.utils.SimpleEasySubscriber
import app.symezo.com.utils.ToastInstance
import app.symezo.com.utils.UserGoldBean
import app.symezo.com.utils.UserGoldModel
import app.symezo.com.utils.UserInstance
import app.symezo.com.utils.WechatBuyBean
import app.symezo.com.utils.WechatBuyModel
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object BuyUtils {
    /**
     * Shared by both payment paths and by wxPayCode. Each buyItem call replaces it, so when two
     * purchases overlap, only the later caller receives either result.
     */
    private var completPay: ((pay_success:Boolean,info:String) -> Unit)? = null

    /**
     * Passes the response data to block even when the server code is not a success, so block can
     * receive a model from a failed reply, or null. The server message is toasted afterwards, and
     * only on failure. A network error gives block null with no toast.
     */
    fun getUserGold(token:String, block: ((model: UserGoldModel?) -> Unit)?) {
        NetManager.instance().getUserGold(token).subscribe(object : SimpleEasySubscriber<UserGoldBean>() {
            override fun onSuccess(t: UserGoldBean?) {
                super.onSuccess(t)
                block?.invoke(t?.data)
                if (!FunUtils.isSuccess(t?.code)){
                    t?.msg?.let {
                        ToastInstance.showLongMsg(it)
                    }
                }
            }

            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                block?.invoke(null)
            }

        })
    }

    /**
     * Stores complet before the request starts because every later step reports through
     * completPay. Any type other than Alipay takes the WeChat path.
     */
    fun buyItem(type: PayType, item: BuyGoldModel, context: Context, complet: ((pay_success:Boolean,info:String) -> Unit)?) {
        completPay = complet
        if (type == PayType.Alipay) {
            buyItemAlipay(item, context)
        } else {
            buyItemWechat(item, context)
        }
    }

    private fun buyItemAlipay(item: BuyGoldModel, context: Context?) {
        val token = UserInstance.token
        NetManager.instance().alipayBuy(token, "${item.pay_level_id}", "123").subscribe(object : SimpleEasySubscriber<AlipayBuyBean>() {
            override fun onSuccess(t: AlipayBuyBean?) {
                super.onSuccess(t)
                if (FunUtils.isSuccess(t?.code)){
                    t?.data?.let {
                        buyItemWithAlipay(it,context)
                        // This return skips the failure report below, and it is reached only when
                        // the code is a success and data is non-null. For example, a success code
                        // with null data falls through and reports false with the server message,
                        // or with an empty string if msg is null.
                        return
                    }
                }
                completPay?.invoke(false,t?.msg?:"")
            }
            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                completPay?.invoke(false,"网络错误")
            }

        })
    }

    /**
     * Runs the blocking payV2 call on a new thread and reports from that thread, so completPay is
     * invoked off the main thread. context must be an Activity, or the cast throws on that thread.
     */
    internal fun buyItemWithAlipay(model: AlipayBuyModel, context: Context?) {
        val payRunnable = Runnable {
            val alipay = PayTask(context as Activity)
            val result = alipay.payV2(model.orderInfo, true)
            val payResult = PayResult(result)
            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                completPay?.invoke(true,"充值成功")
            } else {
                // 判断resultStatus 为非9000则代表可能支付失败
                if (TextUtils.equals(resultStatus, "6001")) {
                    completPay?.invoke(false,"已取消")
                } else {
                    // Any other status, including null when the result map has no resultStatus
                    // key, is reported as a failure with the generic message.
                    completPay?.invoke(false,"请稍后")
                }
            }
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Follows the same flow as buyItemAlipay: a success code with data hands off to
     * buyItemWithWechat, and otherwise it reports false with the server message or an empty
     * string.
     */
    private fun buyItemWechat(item: BuyGoldModel, context: Context?) {
        val token = UserInstance.token
        NetManager.instance().wechatBuy(token, "${item.pay_level_id}","123").subscribe(object : SimpleEasySubscriber<WechatBuyBean>() {
            override fun onSuccess(t: WechatBuyBean?) {
                super.onSuccess(t)
                if (FunUtils.isSuccess(t?.code)){
                    t?.data?.let {
                        buyItemWithWechat(it,context)
                        return
                    }
                }
                completPay?.invoke(false,t?.msg?:"")
            }
            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                completPay?.invoke(false,"网络错误")
            }

        })
    }

    /**
     * Only sends the payment request; the outcome is not known here and comes back later through
     * wxPayCode.
     */
    internal fun buyItemWithWechat(model: WechatBuyModel, context: Context?){
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        val wxapi = WXAPIFactory.createWXAPI(context, null)
        // Without WeChat installed, the purchase ends at once with a toast and a failure that
        // carries an empty message.
        if (!wxapi.isWXAppInstalled) {
            ToastInstance.showLongMsg("请安装微信")
            completPay?.invoke(false,"")
            return
        }
        // Registers using the app id from resources, while the request itself uses the appid from
        // the server order. The remaining PayReq fields are copied one to one from the order
        // model.
        wxapi.registerApp(FunUtils.getResourceString(R.string.weixin_appid))
        val request = PayReq()
        request.appId = model.appid
        request.partnerId = model.partnerid
        request.prepayId = model.prepayid
        request.nonceStr = model.noncestr
        request.timeStamp = model.timestamp
        request.packageValue = model.newPackage
        request.sign= model.sign
        wxapi.sendReq(request)
    }

    /**
     * Finishes the given activity first, then maps the code: 0 is success, -2 is cancellation, and
     * any other value, such as -1, is a failure with the generic message.
     */
    fun wxPayCode(activity: Activity,errCode:Int){
        activity.finish()
        when (errCode) {
            0->{
                completPay?.invoke(true,"支付成功")
            }
            -2->{
                completPay?.invoke(false,"已取消")
            }
            else->{
                completPay?.invoke(false,"请稍后")
            }
        }
    }

    /**
     * Picks the three known keys out of the map returned by payV2 and ignores all other keys. A
     * null map leaves all three fields null. Only resultStatus is read by buyItemWithAlipay.
     */
    private class PayResult(rawResult: Map<String, String>?) {
        var resultStatus: String? = null
        var result: String? = null
        var memo: String? = null

        init {
            if (rawResult != null) {
                for (key in rawResult.keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult[key]
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult[key]
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult[key]
                    }
                }
            }
        }

    }
}
