/*
 * Runs a phone-number login form with a verification-code button, plus WeChat and QQ sign-in.
 * Every login path is blocked until the agreement box is ticked. Each path ends in a NetManager
 * call whose successful result goes to loginWithBean, which stores the user, posts
 * LoginSuccessEvent and runs loginSucc. The host sets window and loginSucc, and calls finish when
 * leaving so the countdown stops. QQ login and the agreement links need an Activity context, and
 * the loading dialog appears only in a BaseActivity.
 */
package app.symezo.com.page.other.login

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import app.symezo.com.R
import app.symezo.com.interface_.ThirdUtilsQQListener
import app.symezo.com.interface_.ThirdUtilsWxListener
import app.symezo.com.model.QQResultModel
import app.symezo.com.page.base.BaseActivity
import app.symezo.com.page.other.web.WebViewActivity
import app.symezo.com.utils.BaseBean
import app.symezo.com.utils.FunUtils
import app.symezo.com.utils.LoginBean
import app.symezo.com.utils.LoginSuccessEvent
import app.symezo.com.utils.NetManager
import app.symezo.com.utils.NetworkUtils
import app.symezo.com.utils.PhoneLogin
import app.symezo.com.utils.SimpleEasySubscriber
import app.symezo.com.utils.ThirdUtils
import app.symezo.com.utils.TimerCount
import app.symezo.com.utils.ToastInstance
import app.symezo.com.utils.UserInstance

import com.blankj.utilcode.util.RegexUtils

import kotlinx.android.synthetic.main.view_layout_login.view.*

import org.greenrobot.eventbus.EventBus

class LoginView(context: Context, attrs:AttributeSet
                ) : LinearLayout(context, attrs) {

    /**
     * Assigning a window also sets its soft input mode so the keyboard stays hidden; assigning
     * null only clears the field.
     */
    var window: Window? = null
    set(value) {
        field = value
        value?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
    /**
     * Invoked by loginWithBean only after the user is saved and LoginSuccessEvent is posted.
     */
    var loginSucc: (() -> Unit)? = null

    /**
     * Created on the first successful code request and reused for every later one; finish cancels
     * it.
     */
    private var timer: TimerCount? = null
    /**
     * Tracks the agreement box for its own click handler, while the login methods read
     * agreeBtn.isChecked directly.
     */
    private var isCheck: Boolean = false
    /**
     * Set to false while a code request is in flight, so repeated taps send no second request;
     * success, failure and error each set it back to true.
     */
    private var canClick: Boolean = true

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_login, this, true)
        initViews()
        addAction()
    }

    private fun initViews(){
        // The span indices below depend on this exact wording.
        val str = "同意[${context.resources.getString(R.string.app_name)}]的《用户协议》及《隐私政策》"
        val spannable = SpannableString(str)
        val style1 = MyClickableSpan("https://www.bookcloud.example/service.html", "用户协议")
        val style2 = MyClickableSpan("https://www.bookcloud.example/privacy.html", "隐私政策")
        val ss1 = ForegroundColorSpan(resources.getColor(R.color.main_color))
        val ss2 = ForegroundColorSpan(resources.getColor(R.color.main_color))
        // the first title runs from the first 《 up to 及, the second from after 及 to the end
        val m1 = str.indexOf("《", 0, false)
        // Worked example: with an app name of 4 characters, 《 sits at index 9 and 及 at 15, so the
        // first span covers 9 until 15 and the second covers 16 until 22, the string length. An
        // app name containing 《 or 及 would move these indices.
        val m2 = str.indexOf("及", 0, false)
        spannable.setSpan(ss1, m1, m2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ss2, m2+1, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The click spans use the same ranges as the color spans, so each colored title is exactly
        // its tappable area.
        spannable.setSpan(style1, m1, m2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(style2, m2+1, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        bottomTip.movementMethod = LinkMovementMethod.getInstance()
        bottomTip.highlightColor = Color.parseColor("#36969696")
        bottomTip.text = spannable

        agreeBtn.setOnClickListener {
            agreeBtn.isChecked = !isCheck
            isCheck = !isCheck
        }
    }

    private fun addAction(){
        getCodeBt.setOnClickListener {
            getCodeClick()
        }
        mLoginBtn.setOnClickListener {
            loginClick()
        }
        wechatLoginIv.setOnClickListener {
            loginWechat()
        }
        qqLoginIv.setOnClickListener {
            loginWithQQ()
        }
    }

    /**
     * Checks run in this order: pending request, button label, network, empty phone, phone format.
     * Only a request that passes them all locks canClick.
     */
    private fun getCodeClick(isBind: Boolean=false){
        if(!canClick){
            return
        }
        // Taps are ignored unless the button shows its initial label; a successful send changes
        // the text to the resend label, so the button stays inactive while that text remains.
        if (getCodeBt.text.toString() !=  "获取验证码") {
            return
        }

        if(!NetworkUtils.isConnected(context)){
            ToastInstance.showShortMsg("网络不给力")
            return
        }
        val phone = mLoginTelEt.text.toString()

        if(TextUtils.isEmpty(phone)){
            ToastInstance.showShortMsg("手机号为空")
            return
        }
        if(!RegexUtils.isMobileSimple(phone)){
            ToastInstance.showShortMsg("不是有效的手机号码")
            return
        }
        canClick = false
        // Moves focus to the code field so the user can enter the code next.
        mLoginTelEt.clearFocus()
        mLoginCodeEt.requestFocus()

        NetManager.instance().iphoneCodeGet(phone)
            .subscribe(object: SimpleEasySubscriber<BaseBean?>(){
                override fun onSuccess(t: BaseBean?) {
                    super.onSuccess(t)
                    if(FunUtils.isSuccess(t?.code)){
                        // post queues these updates on the view's UI thread.
                        mLoginBtn.post {
                            ToastInstance.showShortMsg("验证码发送成功")
                            getCodeBt.text = "重新发送60s"
                            canClick = true
                            getCodeBt.setTextColor(Color.parseColor("#888887"))
                            if (timer == null) {
                                // Built once with a 60 s total and a 1 s tick, bound to getCodeBt;
                                // later sends restart the same instance.
                                timer = TimerCount(60 * 1000, 1000, getCodeBt)
                            }
                            timer?.start()
                        }
                    }else{
                        // On a non-success code, the server message is shown if present and the
                        // button becomes usable again.
                        t?.msg?.let { ToastInstance.showShortMsg(it) }
                        canClick = true
                    }
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    canClick = true
                }
            })
    }

    /**
     * The first failing check alone produces a toast: with both fields empty, only the empty-phone
     * message appears.
     */
    private fun checkLoginValid(): Boolean{
        val phone = mLoginTelEt.text.toString()
        val code = mLoginCodeEt.text.toString()
        if(TextUtils.isEmpty(phone)){
            ToastInstance.showShortMsg("手机号为空")
            return false
        }
        if(TextUtils.isEmpty(code)){
            ToastInstance.showShortMsg("验证码为空")
            return false
        }
        if(!RegexUtils.isMobileSimple(phone)){
            ToastInstance.showShortMsg("不是有效的手机号码")
            return false
        }
        if(!NetworkUtils.isConnected(context)){
            ToastInstance.showShortMsg("网络不给力")
            return false
        }
        return true
    }

    private fun loginClick(){
        // The agreement check comes before field validation, so an unticked box hides any field
        // errors.
        if(!agreeBtn.isChecked){
            ToastInstance.showLongMsg("请同意《使用条款》和《隐私协议》")
            return
        }
        if(!checkLoginValid()){
            return
        }
        val phone = mLoginTelEt.text.toString()
        val code = mLoginCodeEt.text.toString()

        showLoading()
        NetManager.instance().phoneLogin(phone, code)
            .subscribe(object : SimpleEasySubscriber<LoginBean?>() {
                override fun onSuccess(t: LoginBean?) {
                    super.onSuccess(t)
                    // Only a success code with non-null data logs in. The msg toast runs in both
                    // cases, so a successful login can also show the server message.
                    if(FunUtils.isSuccess(t?.code) && t?.data !=null){
                        loginWithBean(t.data!!)
                    }
                    t?.msg?.let { ToastInstance.showLongMsg(it) }

                    dismissLoading()
                }
                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    ToastInstance.showLongMsg("请稍后")
                    dismissLoading()
                }

            })
    }

    private fun loginWechat(){
        if(!agreeBtn.isChecked){
            ToastInstance.showLongMsg("请同意《使用条款》和《隐私协议》")
            return
        }
        // Loading stays up through the SDK round trip and is dismissed only on SDK failure or when
        // loginWechatNet completes.
        showLoading()
        ThirdUtils.loginWeixin(object : ThirdUtilsWxListener {
            override fun wxLoginResult(isok: Boolean, msg: String, code: String) {
                // A reported success without a code is handled as a failure.
                if(isok && code.isNotEmpty()){
                    loginWechatNet(code)
                }else{
                    if (msg.isNotEmpty()) ToastInstance.showLongMsg(msg)
                    dismissLoading()
                }
            }
        })
    }

    /**
     * Exchanges the WeChat code for a LoginBean using the same success rule as phone login; an
     * error only dismisses loading, without a toast.
     */
    private fun loginWechatNet(code: String){
        NetManager.instance().wechatLogin(code)
            .subscribe(object : SimpleEasySubscriber<LoginBean?>() {
                override fun onSuccess(t: LoginBean?) {
                    super.onSuccess(t)
                    if(FunUtils.isSuccess(t?.code) && t?.data !=null){
                        loginWithBean(t.data!!)
                    }
                    t?.msg?.let { ToastInstance.showLongMsg(it) }
                    dismissLoading()
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    dismissLoading()
                }

            })
    }

    /**
     * Saves the account into UserInstance before notifying, so EventBus subscribers and loginSucc
     * find the stored user.
     */
    private fun loginWithBean(bean: PhoneLogin){
        UserInstance.nick_name = bean.nick_name
        UserInstance.user_id = bean.user_id
        UserInstance.user_role = bean.user_role
        UserInstance.author_id = bean.author_id
        UserInstance.author_name = bean.author_name
        UserInstance.token = bean.token
        UserInstance.saveUserInfo()

        EventBus.getDefault().post(LoginSuccessEvent())
        loginSucc?.invoke()
        dismissLoading()
    }
    private fun loginWithQQ(){
        if(!agreeBtn.isChecked){
            ToastInstance.showLongMsg("请同意《使用条款》和《隐私协议》")
            return
        }
        showLoading()
        // The cast throws if the view was inflated with a context that is not an Activity.
        ThirdUtils.loginQQ(context as Activity, object : ThirdUtilsQQListener {
            override fun qqLoginResult(isok: Boolean, msg: String, model: QQResultModel?) {
                if(isok){
                    // A successful result must carry a model, or this line throws.
                    loginQQNet(model!!)
                }else{
                    if (msg.isNotEmpty()) ToastInstance.showLongMsg(msg)
                    dismissLoading()
                }
            }

        })
    }

    private fun loginQQNet(model: QQResultModel){
        // Sends the unionid, nickname and headerIcon from the QQ result; success and error
        // handling match loginWechatNet.
        NetManager.instance().qqLogin(model.unionid, model.nickname, model.headerIcon)
            .subscribe(object : SimpleEasySubscriber<LoginBean?>() {
                override fun onSuccess(t: LoginBean?) {
                    super.onSuccess(t)
                    if(FunUtils.isSuccess(t?.code) && t?.data !=null){
                        loginWithBean(t.data!!)
                    }
                    t?.msg?.let { ToastInstance.showLongMsg(it) }
                    dismissLoading()
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    dismissLoading()
                }

            })
    }

    /**
     * Stops the code countdown so it no longer updates getCodeBt after the host leaves.
     */
    fun finish(){
        timer?.cancel()
    }

    /**
     * Opens its url under its title when tapped.
     */
    inner class MyClickableSpan(private val url: String, private val title: String) : ClickableSpan() {
        /**
         * Skipping the super call drops the default link color and underline, so the
         * ForegroundColorSpan color shows.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            // Needs an Activity context for the same reason as QQ login.
            WebViewActivity.invoke(context as Activity, url, title)
        }

    }

    /**
     * Does nothing unless the context is a BaseActivity; dismissLoading follows the same rule.
     */
    private fun showLoading(){
        (context as? BaseActivity)?.showLoadingDialog(true)
    }
    private fun dismissLoading(){
        (context as? BaseActivity)?.dismissLoadingDialog()
    }
}
