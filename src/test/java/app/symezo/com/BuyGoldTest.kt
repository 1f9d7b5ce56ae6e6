/*
 * Exercises the gold purchase screen: its grid of four price levels, the header showing user and
 * balance, the login prompt for logged-out users, and the WeChat and Alipay buttons of the pay
 * type dialog. The test object subscribes itself to EventBus only around the steps under test, so
 * purchases counts only the BuySuccessEvents posted meanwhile. open() waits until all four level
 * cells are bound, because pick() clicks a view holder that must already exist. Pay flows end in
 * the toasts and the stub order lines checked in AppHost.text().
 */
package app.symezo.com

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.symezo.com.page.other.login.LoginActivity
import app.symezo.com.page.other.pay.BuyGoldActivity
import app.symezo.com.utils.BuyGoldModel
import app.symezo.com.utils.BuySuccessEvent
import app.symezo.com.utils.LoginSuccessEvent
import app.symezo.com.wxapi.WXPayEntryActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.mm.opensdk.modelpay.PayResp

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BuyGoldTest {
    /**
     * Count of BuySuccessEvents received while this object is registered on EventBus.
     */
    private var purchases = 0

    @Subscribe
    fun onBuy(event: BuySuccessEvent) {
        purchases++
    }

    @Before
    fun setUp() = AppHost.reset()

    private fun open(): BuyGoldActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), BuyGoldActivity::class.java).putExtra("title", "充值")
        val screen = Robolectric.buildActivity(BuyGoldActivity::class.java, intent).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.mRecyclerView)
        // findViewHolderForAdapterPosition stays null until the cell is laid out, so the wait also
        // needs position 3 bound, not just four items.
        AppHost.until { grid.adapter!!.itemCount == 4 && grid.findViewHolderForAdapterPosition(3) != null }
        return screen
    }

    private fun pick(screen: BuyGoldActivity, level: Int) {
        // Levels are zero-based adapter positions; clicking before binding would fail on the !!.
        screen.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(level)!!.itemView.performClick()
    }

    /**
     * e.g. "请登录 / 账户余额：0书币 " when logged out; the trailing space is part of the expected text.
     */
    private fun header(screen: BuyGoldActivity) = listOf(R.id.gold_header_user_name, R.id.gold_header_user_gold)
        .joinToString(" / ") { screen.findViewById<TextView>(it).text.toString() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun theLevelsAndBalanceShowAndALoggedOutPickAsksToLogIn() {
        val screen = open()
        assertTrue(AppHost.until { header(screen) == "请登录 / 账户余额：0书币 " })
        pick(screen, 1)
        @Suppress("UNCHECKED_CAST")
        val levels = (screen.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<BuyGoldModel, *>).data
        // Picking level 1 marks only that cell selected, even while logged out; its pay_money is
        // "30".
        assertEquals(listOf(0, 1, 0, 0), levels.map { it.select })
        assertEquals("30", levels[1].pay_money)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("请先登录", dialog.findViewById<TextView>(R.id.dialog_nomal_detail).text.toString())
        // Confirming the login dialog starts LoginActivity.
        dialog.findViewById<View>(R.id.dialog_nomal_btn_sure).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        AppHost.login("13800138051")
        EventBus.getDefault().post(LoginSuccessEvent())
        // After login and LoginSuccessEvent the header refreshes: the name ends in the phone's
        // last four digits (13800138051 gives 用户8051) and the balance shows 100 gift coins.
        assertTrue(AppHost.until { header(screen) == "充值账号：用户8051 / 账户余额：0书币 100赠币" })
    }

    @Test
    fun weChatPayAndAlipayRecordAnOrderAndEndUnpaidOrWithTheFailedRequestsMessage() {
        AppHost.login("13800138052")
        val screen = open()
        // Registered only after open(), so only purchases from the steps below are counted.
        EventBus.getDefault().register(this)
        pick(screen, 0)
        val payType = ShadowDialog.getLatestDialog()
        assertEquals("¥6", payType.findViewById<TextView>(R.id.buy_dialog_price).text.toString())
        payType.findViewById<View>(R.id.wechatpay_btn).performClick()
        assertTrue(AppHost.until { toast() == "请安装微信" })
        // The order is recorded as pending even though no WeChat app is present; the regex checks
        // pay type, price and a numeric user id.
        assertTrue(AppHost.text().contains(Regex("\\[stub order] \\S+ wechat ¥6 for user \\d+: pending")))

        pick(screen, 3)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alipay_btn).performClick()
        // Either toast is accepted for the Alipay attempt.
        assertTrue(AppHost.until { toast() == "已取消" || toast() == "请稍后" })
        assertTrue(AppHost.text().contains(Regex("\\[stub order] \\S+ alipay ¥100 for user \\d+: pending")))

        // With the network off, the order request fails with the network error toast.
        AppHost.offline {
            pick(screen, 0)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.wechatpay_btn).performClick()
            assertTrue(AppHost.until { toast() == "网络错误" })
        }
        EventBus.getDefault().unregister(this)
        // None of these attempts posted a purchase event, and the balance stays at 0 coins plus
        // 100 gift coins.
        assertEquals(0, purchases)
        assertTrue(AppHost.until { header(screen).endsWith("0书币 100赠币") })
    }

    @Test
    fun aWeChatPayResultReachesTheScreenWithItsMessage() {
        AppHost.login("13800138053")
        val screen = open()
        pick(screen, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wechatpay_btn).performClick()
        assertTrue(AppHost.until { toast() == "请安装微信" })
        EventBus.getDefault().register(this)
        // Codes follow WeChat's PayResp.errCode: -2 is a user cancel, -1 an error, 0 success. Each
        // code gets a fresh entry activity, which finishes after handling it.
        for ((code, message) in listOf(-2 to "已取消", -1 to "请稍后", 0 to "支付成功")) {
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            entry.onResp(PayResp().apply { errCode = code })
            assertTrue(entry.isFinishing)
            assertTrue(AppHost.until { toast() == message })
        }
        EventBus.getDefault().unregister(this)
        // Only code 0 posts a BuySuccessEvent, so exactly one is counted.
        assertEquals(1, purchases)
    }
}
