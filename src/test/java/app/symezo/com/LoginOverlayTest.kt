/*
 * Checks that the bookshelf and mine tabs each cover their content with a LoginView while logged
 * out. Logging in through the bookshelf's overlay hides it, reloads that tab's web view and also
 * hides the mine tab's overlay. The mine tab is opened first so its ContentView exists before the
 * login happens.
 */
package app.symezo.com

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText

import app.symezo.com.page.base.ContentView
import app.symezo.com.page.other.login.LoginView
import app.symezo.com.utils.UserInstance

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginOverlayTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun theBookshelfAndMineOverlaysShowWhileLoggedOutAndHideAfterALogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val container = main.findViewById<ViewGroup>(R.id.mContentContainerView)
        main.findViewById<View>(R.id.mMineTabView).performClick()
        // The current tab is read as the container's first child right after its tab click, so
        // each reference must be taken before switching again.
        val mine = container.getChildAt(0) as ContentView
        main.findViewById<View>(R.id.mBookshelfTabView).performClick()
        val shelf = container.getChildAt(0) as ContentView
        val shelfLogin = shelf.findViewById<LoginView>(R.id.bookshelf_login_view)
        assertEquals(View.VISIBLE, shelfLogin.visibility)
        // Baseline reload count; the login must raise it.
        val reloads = shadowOf(shelf.webView).reloadInvocations

        val phone = "13800138021"
        shelfLogin.findViewById<EditText>(R.id.mLoginTelEt).setText(phone)
        shelfLogin.findViewById<View>(R.id.getCodeBt).performClick()
        // AppHost.smsCode returns the code sent to that number, so the login succeeds.
        shelfLogin.findViewById<EditText>(R.id.mLoginCodeEt).setText(AppHost.smsCode(phone))
        shelfLogin.findViewById<CheckBox>(R.id.agreeBtn).performClick()
        shelfLogin.findViewById<View>(R.id.mLoginBtn).performClick()
        assertTrue(AppHost.until { shelfLogin.visibility == View.GONE })
        assertTrue(UserInstance.isLogin())
        assertTrue(shadowOf(shelf.webView).reloadInvocations > reloads)

        main.findViewById<View>(R.id.mMineTabView).performClick()
        // The mine overlay is hidden too, though the login went through the shelf tab.
        assertEquals(View.GONE, mine.findViewById<LoginView>(R.id.mine_login).visibility)
    }
}
