/*
 * Runs WeChat and QQ login through the app-wide SDK instances held by YueLuApp and reports each
 * outcome to the one listener stored per platform. WeChat login only sends an auth request; the
 * answer comes back later through weixinResult, which forwards it. QQ login goes through
 * BaseUiListener, which stores the access token and open id, then starts separate profile and
 * union id requests whose callbacks fill shared fields. Results are posted to the main looper,
 * except the not-installed checks, which call the listener directly, and the QQ success is
 * reported once, when nickname, union id and avatar are all non-empty.
 */
package app.symezo.com.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.symezo.com.YueLuApp
import app.symezo.com.interface_.ThirdUtilsQQListener
import app.symezo.com.interface_.ThirdUtilsWxListener
import app.symezo.com.model.QQResultModel
import com.tencent.connect.UnionInfo
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

object ThirdUtils {
    /**
     * Set by loginQQ and read only by the profile and union id requests as their context.
     */
    private var mContext: Context? = null
    private var listener_wx : ThirdUtilsWxListener? = null
    private var listener_qq : ThirdUtilsQQListener? = null

    /**
     * Filled by the two QQ requests and cleared to empty on each new authorization, so the
     * completion check in qqResult() starts fresh.
     */
    private var nickname: String = ""
    private var headerIcon: String = ""
    private var unionid : String = ""

    // 微信登录
    fun loginWeixin(listener_wx: ThirdUtilsWxListener){
        // When WeChat is missing, failure is reported at once on the caller's thread and the
        // listener is not stored.
        if (!YueLuApp.instance().mWxApi.isWXAppInstalled()) {
            listener_wx.wxLoginResult(false, "您还未安装微信客户端！", "")
            return
        }
        this.listener_wx = listener_wx

        val req = SendAuth.Req()
        // Asks for user-info scope; the answer arrives later through weixinResult, not as a return
        // value.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        YueLuApp.instance().mWxApi.sendReq(req)
    }

    // 微信登录、分享回调
    fun weixinResult(isShare: Boolean, isOk : Boolean, wxCode: String, msg: String){
            if (isShare) {
                this.wxShareResult(isOk, wxCode, msg)
            }else {
                this.wxLoginResult(isOk, wxCode, msg)
            }
    }

    private fun wxLoginResult(isOk : Boolean, wxCode: String, msg: String) {
        val handler = Handler(Looper.getMainLooper())
       handler.post(object :Runnable{
           override fun run() {
            // The listener receives msg before wxCode, the same (ok, message, code) order that
            // loginWeixin uses.
            listener_wx?.wxLoginResult(isOk, msg, wxCode)
           }
       })
    }

    private fun wxShareResult(isOk : Boolean, wxCode: String, msg: String) {

    }

    //qq登录
    fun loginQQ(activity: Activity, listener_qq : ThirdUtilsQQListener){
        if (!YueLuApp.instance().mTencent.isQQInstalled(activity)) {
            listener_qq.qqLoginResult(false, "您还未安装QQ客户端！", null)
            return
        }
        this.listener_qq = listener_qq
        // qqListener receives the authorization result; mContext is assigned afterwards and is
        // read only by the follow-up requests.
        YueLuApp.instance().mTencent.login(activity, "all", qqListener)
        mContext = activity
    }

    private fun getQQuserinfo() {
        val listener = object : com.tencent.tauth.DefaultUiListener() {
            override fun onError(e: UiError) {
                qqResult(false, "请稍后", null)
            }

            override fun onComplete(response: Any) {
                // A response that is not a JSONObject leaves the fields untouched, so this
                // callback reports nothing; getString throws if a key is absent.
                val json = response as? JSONObject
                if (json != null) {
                    nickname = json.getString("nickname")
                    headerIcon = json.getString("figureurl_2")
                    qqResult()
                }
            }

            override fun onCancel() {
                qqResult(false, "请稍后", null)
            }

        }

        var qqInfo = UserInfo(mContext, YueLuApp.instance().mTencent.getQQToken())
        qqInfo.getUserInfo(listener)
    }

    private fun getQQUnionid() {
        val listenerUnionId = object : com.tencent.tauth.DefaultUiListener() {
            override fun onError(e: UiError) {
                qqResult(false, "请稍后", null)
            }

            override fun onComplete(response: Any) {
                // Json解析
                val json = response as? JSONObject
                if (json != null) {
                    unionid = json.getString("unionid")
                    qqResult()
                }

            }

            override fun onCancel() {
                qqResult(false, "请稍后", null)
            }

        }

        val unionidInfo = UnionInfo(mContext, YueLuApp.instance().mTencent.getQQToken())
        unionidInfo.getUnionId(listenerUnionId)
    }

    /**
     * True while a success report is still owed for the current authorization, and cleared once it
     * is sent.
     */
    var successPending = true

    @Synchronized private fun qqResult() {
        if (nickname.length > 0 && unionid.length > 0 && headerIcon.length > 0) {
            if (successPending) {
                successPending = false
                qqResult(true, "登录成功", QQResultModel(nickname, unionid, headerIcon))
            }
        }
    }

    /**
     * The failure calls post here without checking successPending.
     */
    private fun qqResult(isOK: Boolean, msg: String, model : QQResultModel?) {
        val handler = Handler(Looper.getMainLooper())  // 保证在主线程操作UI
        handler.post(object: Runnable{
            override fun run() {
                listener_qq?.qqLoginResult(isOK, msg, model)
            }
        })
    }

    /**
     * One shared listener instance handles every QQ authorization.
     */
    private val qqListener = BaseUiListener()
    class BaseUiListener : IUiListener {
        override fun onComplete(response: Any?) {
            if (response != null) {
                val json = response as? JSONObject
                if (json != null) {
                    // Token and open id are stored on the shared Tencent instance, which
                    // getQQToken then supplies to the profile and union id requests.
                    val accessToken = json.getString("access_token")
                    val expiresIn = json.getString("expires_in")
                    val openID = json.getString("openid")
                    YueLuApp.instance().mTencent.setAccessToken(accessToken, expiresIn)
                    YueLuApp.instance().mTencent.setOpenId(openID)

                    // Re-arms the single success report for this authorization, which waits for
                    // this account's own profile and union id.
                    successPending = true
                    nickname = ""
                    unionid = ""
                    headerIcon = ""

                    // The two requests run independently, and either order of completion works
                    // because qqResult() waits for all three fields.
                    getQQuserinfo()
                    getQQUnionid()
                }
            }
        }

        override fun onCancel() {
            qqResult(false, "已取消", null)
        }

        // A warning is reported as a failure, with the same message as an error.
        override fun onWarning(code: Int) {
            qqResult(false, "请稍后", null)
        }

        override fun onError(error: UiError?) {
            qqResult(false, "请稍后", null)
        }

    }
}
