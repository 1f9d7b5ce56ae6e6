/*
 * Checks the start path under Robolectric. SplashActivity hands off to MainActivity, which opens
 * on the home page and asks for the agreement in a dialog. Accepting is remembered, so a later
 * MainActivity shows no new dialog, while declining closes the app. AppHost.reset clears
 * preferences so that each test sees the dialog afresh.
 */
package app.symezo.com

import android.view.ViewGroup
import android.widget.TextView

import app.symezo.com.page.SplashActivity
import app.symezo.com.page.home.HomeView
import app.symezo.com.utils.DataUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun splashOpensMainWithHomePageAndTheAcceptedAgreementIsRemembered() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Splash finishes itself during setup; AppHost.next builds the activity it started.
        assertTrue(splash.isFinishing)
        val main = AppHost.next<MainActivity>()!!
        val home = main.findViewById<ViewGroup>(R.id.mContentContainerView).getChildAt(0) as HomeView
        assertEquals(h5_url_home, shadowOf(home.webView).lastLoadedUrl)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.dialog_agreen_true).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)

        // Counting shown dialogs before and after a second MainActivity proves the acceptance was
        // saved: no new dialog appears.
        val shown = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun decliningTheAgreementClosesTheApp() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_agreen_false).performClick()
        assertTrue(main.isFinishing)
        assertTrue(DataUtils.isShowAgreenWin())
    }
}
