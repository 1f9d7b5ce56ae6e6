/*
 * Covers the phone-and-code login screen: requesting an SMS code and its resend countdown,
 * successful login, the validation order of refused requests, and the WeChat and QQ buttons when
 * neither app is installed. The test subscribes to EventBus only around the login step, so
 * loginEvents counts the LoginSuccessEvents posted by that step. A successful login finishes the
 * activity and leaves the token and nickname in PrefsTools.prefs2.
 */
package app.symezo.com

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import app.symezo.com.page.other.login.LoginActivity
import app.symezo.com.utils.LoginSuccessEvent
import app.symezo.com.utils.PrefsTools
import app.symezo.com.utils.UserInstance

import java.time.Duration

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class LoginTest {
    /**
     * Count of LoginSuccessEvents received while this object is registered.
     */
    private var loginEvents = 0

    @Subscribe
    fun onLogin(event: LoginSuccessEvent) {
        loginEvents++
    }

    @Before
    fun setUp() = AppHost.reset()

    private fun open(): LoginActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("title", "登录")
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun aNewUserGetsACodeWaitsOutTheCountdownAndLogsIn() {
        val login = open()
        val phone = "13800138001"
        login.findViewById<EditText>(R.id.mLoginTelEt).setText(phone)
        val codeButton = login.findViewById<TextView>(R.id.getCodeBt)
        codeButton.performClick()
        assertTrue(AppHost.until { toast() == "验证码发送成功" })
        // The countdown starts at 60 s right after a sent code.
        assertEquals("重新发送60s", codeButton.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(codeButton.text.startsWith("重新发送"))
        // 30 s plus 31 s passes the 60 s countdown, so the button is back to its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("获取验证码", codeButton.text.toString())

        EventBus.getDefault().register(this)
        login.findViewById<EditText>(R.id.mLoginCodeEt).setText(AppHost.smsCode(phone))
        login.findViewById<CheckBox>(R.id.agreeBtn).performClick()
        login.findViewById<TextView>(R.id.mLoginBtn).performClick()
        assertTrue(AppHost.until { login.isFinishing })
        EventBus.getDefault().unregister(this)
        // Exactly one LoginSuccessEvent is posted per login.
        assertEquals(1, loginEvents)
        assertTrue(UserInstance.isLogin())
        // The token held by UserInstance is also stored under "token".
        assertEquals(UserInstance.token, PrefsTools.prefs2.getString("token"))
        // The nickname ends in the phone's last four digits: 13800138001 gives 用户8001.
        assertEquals("用户8001", PrefsTools.prefs2.getString("nick_name"))
    }

    @Test
    fun codeAndLoginRequestsAreRefusedWithTheirMessages() {
        val login = open()
        val phone = login.findViewById<EditText>(R.id.mLoginTelEt)
        val code = login.findViewById<EditText>(R.id.mLoginCodeEt)
        val getCode = login.findViewById<TextView>(R.id.getCodeBt)
        val loginButton = login.findViewById<TextView>(R.id.mLoginBtn)

        // The code request checks the phone first: empty, then not valid, then no active network.
        getCode.performClick()
        assertEquals("手机号为空", toast())
        phone.setText("12345")
        getCode.performClick()
        assertEquals("不是有效的手机号码", toast())
        val connectivity = login.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // The active network is saved and restored, so later requests are not refused as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        phone.setText("13800138002")
        getCode.performClick()
        assertEquals("网络不给力", toast())
        shadowOf(connectivity).setActiveNetworkInfo(network)

        // The login button checks the agreement box before anything else, then an empty code, an
        // empty phone and an invalid phone.
        loginButton.performClick()
        assertEquals("请同意《使用条款》和《隐私协议》", toast())
        login.findViewById<CheckBox>(R.id.agreeBtn).performClick()
        loginButton.performClick()
        assertEquals("验证码为空", toast())
        phone.setText("")
        code.setText("123456")
        loginButton.performClick()
        assertEquals("手机号为空", toast())
        // A ten-digit number is rejected as invalid.
        phone.setText("1380013800")
        loginButton.performClick()
        assertEquals("不是有效的手机号码", toast())

        phone.setText("13800138002")
        getCode.performClick()
        val sent = AppHost.smsCode("13800138002")
        // Chooses a code certain to differ from the one sent.
        code.setText(if (sent == "000000") "111111" else "000000")
        loginButton.performClick()
        assertTrue(AppHost.until { toast() == "验证码错误" })
        assertFalse(UserInstance.isLogin())
        // A wrong code neither logs in nor closes the screen.
        assertFalse(login.isFinishing)

        // With the correct code but no network, the login fails with "请稍后" and stays logged out.
        AppHost.offline {
            code.setText(sent)
            loginButton.performClick()
            assertTrue(AppHost.until { toast() == "请稍后" })
        }
        assertFalse(UserInstance.isLogin())
    }

    @Test
    fun weChatAndQqSayTheirAppIsNotInstalled() {
        val login = open()
        login.findViewById<CheckBox>(R.id.agreeBtn).performClick()
        login.findViewById<View>(R.id.wechatLoginIv).performClick()
        assertEquals("您还未安装微信客户端！", toast())
        login.findViewById<View>(R.id.qqLoginIv).performClick()
        assertEquals("您还未安装QQ客户端！", toast())
        AppHost.until(100)
        // No dialog is left showing after either attempt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(UserInstance.isLogin())
    }
}
