/*
 * Lists gold packages in a two-column grid, with the user's account and balance above them.
 * onCreate loads both and registers with EventBus so that a LoginSuccessEvent refreshes the
 * balance. Tapping a package selects it, then either asks for login or opens a payment-type dialog
 * that hands off to BuyUtils.buyItem. A successful purchase reloads the balance and posts
 * BuySuccessEvent.
 */
package app.symezo.com.page.other.pay

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import app.symezo.com.R
import app.symezo.com.page.base.BaseActivity
import app.symezo.com.page.other.login.LoginActivity
import app.symezo.com.utils.BuyGoldBean
import app.symezo.com.utils.BuyGoldModel
import app.symezo.com.utils.BuySuccessEvent
import app.symezo.com.utils.FunUtils
import app.symezo.com.utils.LoginSuccessEvent
import app.symezo.com.utils.NetManager
import app.symezo.com.utils.SimpleEasySubscriber
import app.symezo.com.utils.ToastInstance
import app.symezo.com.utils.UserInstance

import com.blankj.utilcode.util.KeyboardUtils

import kotlinx.android.synthetic.main.activity_buy_gold.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BuyGoldActivity : BaseActivity() {
    val goldAdapter = BuyGoldAdapter()

    companion object {
        operator fun invoke(context: Context, title: String) {
            context.startActivity(Intent(context, BuyGoldActivity::class.java).also {
                it.putExtra("title", title)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_gold)
        val title = intent.getStringExtra("title")
        web_title.setTitle(title)
        initView()
        getData()
        // This registration is paired with the unregister in onDestroy, so the bus keeps no
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    private fun initView() {
        web_title.setOnClickLeftListener {
            KeyboardUtils.hideSoftInput(this)
            finish()
        }
        goldAdapter.bindToRecyclerView(mRecyclerView)

        // Selection is single: every model's select is reset to 0 and only the tapped one is set
        // to 1. notifyDataSetChanged then redraws all cells, so the previous highlight is cleared.
        goldAdapter.setOnItemClickListener { adapter, view, position ->
            adapter.data.forEach {
                it as BuyGoldModel
                it.select = 0
            }
            val item = adapter.getItem(position) as BuyGoldModel
            item.select = 1
            adapter.notifyDataSetChanged()
            itemSelect(item)
        }

        mRecyclerView.layoutManager = GridLayoutManager(this, 2)

    }
    private fun getData() {
        val token = UserInstance.token
        NetManager.instance().getGoldList(token)
                .subscribe(object : SimpleEasySubscriber<BuyGoldBean>() {
                    override fun onSuccess(obj: BuyGoldBean?) {
                        super.onSuccess(obj)
                        // The list is replaced only when the code counts as success and data is
                        // non-null. Otherwise, and on error, the grid keeps its current contents.
                        if (FunUtils.isSuccess(obj?.code) && obj != null) {
                            obj.data?.let {
                                goldAdapter.replaceData(it)
                            }
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)

                    }
                })
        //获取用户充值信息
        UserInstance.verifyLocalUser {
            // This reuses the token captured at the start of getData.
            changeUserInfo(token)
        }
    }

    fun changeUserInfo(token: String) {
        // A null result is treated as no logged-in user and shows the placeholder header with a
        // zero balance.
        BuyUtils.getUserGold(token) {
            if (it != null) {
                UserInstance.userGold = it
                showUserInfo()
            } else {
                showNoLoginUserInfo()
            }
        }
    }

    private fun showUserInfo() {
        gold_header_user_name.text = "充值账号：${UserInstance.nick_name}"
        gold_header_user_gold.text =
                "账户余额：${UserInstance.userGold.user_coin}书币 ${UserInstance.userGold.give_coin}赠币"
    }

    private fun showNoLoginUserInfo() {
        gold_header_user_name.text = "请登录"
        gold_header_user_gold.text = "账户余额：0书币 "
    }

    private fun itemSelect(item: BuyGoldModel) {
        if (UserInstance.isLogin()) {
            buyItemSelect(item)
        } else {
            // Without a login, only a dialog leading to LoginActivity is shown and the purchase is
            // not resumed. The LoginSuccessEvent handler later refreshes the header.
            DialogNomal(this@BuyGoldActivity, "登录", "请先登录") {
                LoginActivity(this@BuyGoldActivity, "登录")
            }.apply {
                setCancelable(true)
            }.show()
        }
    }

    private fun buyItemSelect(item: BuyGoldModel) {
        DialogPayType(this@BuyGoldActivity, item.pay_money) {
            showLoadingDialog(true)
            // The pay type chosen in the dialog arrives as it. The loading dialog stays up until
            // the result callback runs.
            BuyUtils.buyItem(it, item, this) { isok, msg ->
                web_title.post {
                    if(isok){
                        val token = UserInstance.token
                        changeUserInfo(token)
                        EventBus.getDefault().post(BuySuccessEvent());
                    }
                    if (msg.isNotEmpty())
                        ToastInstance.showLongMsg(msg)
                    dismissLoadingDialog()
                }
            }
        }.apply {
            setCancelable(true)
        }.show()
    }

    /**
     * MAIN thread mode lets this handler update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun loginSuccess(event: LoginSuccessEvent) {
        changeUserInfo(UserInstance.token)
    }
}
