/*
 * Robolectric tests of login state against the stub API server that AppHost starts. They cover
 * which response codes count as success, whether a saved login survives an app start depending on
 * whether its token is still accepted, how a network failure during verification clears the login,
 * and the account page's logout and delete calls through its web bridge.
 */
package app.symezo.com

import android.content.Intent

import app.symezo.com.page.other.account.AccountSetActivity
import app.symezo.com.utils.FunUtils
import app.symezo.com.utils.PrefsTools
import app.symezo.com.utils.UserInstance
import app.symezo.com.view.ProgressWebView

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

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun onlyCode200IsSuccess() {
        assertTrue(FunUtils.isSuccess(200))
        assertFalse(FunUtils.isSuccess(null))
        // Only 200 passes; both null and any other code fail.
        assertFalse(FunUtils.isSuccess(4))
    }

    @Test
    fun theSavedLoginIsKeptWhileItsTokenLivesAndClearedOtherwise() {
        AppHost.login("13800138011")
        val token = UserInstance.token
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs the looper for 500 ms so that the token check started by the launch has answered
        // before the test asserts that the login was kept.
        AppHost.until(500)
        assertTrue(UserInstance.isLogin())
        assertEquals(token, PrefsTools.prefs2.getString("token"))

        // An unknown token is saved as the login, so the next launch must clear it, leaving the
        // token as "" and user_id as 0.
        UserInstance.token = "no-such-token"
        UserInstance.saveUserInfo()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(AppHost.until { !UserInstance.isLogin() })
        assertEquals("", PrefsTools.prefs2.getString("token"))
        assertEquals(0, PrefsTools.prefs2.getInt("user_id"))
    }

    @Test
    fun aNetworkErrorWhileVerifyingClearsTheSavedLogin() {
        AppHost.login("13800138012")
        // Inside this block, every request made through NetManager throws an IOException.
        AppHost.offline {
            UserInstance.verifyLocalUser(null)
            assertTrue(AppHost.until { !UserInstance.isLogin() })
        }
        assertEquals("", PrefsTools.prefs2.getString("token"))
    }

    @Test
    fun theAccountPageLogsOutAndDeletesTheAccount() {
        for (call in listOf("logout", "deleteAccount")) {
            // The login is repeated on each pass because the previous pass logged out.
            AppHost.login("13800138013")
            val intent = Intent(RuntimeEnvironment.getApplication(), AccountSetActivity::class.java).putExtra("title", "账户")
            val account = Robolectric.buildActivity(AccountSetActivity::class.java, intent).setup().get()
            val web = account.findViewById<ProgressWebView>(R.id.m_webview_activity)
            assertEquals(h5_url_account, shadowOf(web).lastLoadedUrl)
            val bridge = shadowOf(web).getJavascriptInterface("android")
            // The bridge method is called by reflection, as the page's script would call it.
            bridge.javaClass.getMethod(call).invoke(bridge)
            // Bridge calls are posted to the main thread, so the looper must run before the
            // activity can finish.
            assertTrue(AppHost.until { account.isFinishing })
            assertFalse(UserInstance.isLogin())
            assertEquals("", PrefsTools.prefs2.getString("token"))
        }
    }
}
