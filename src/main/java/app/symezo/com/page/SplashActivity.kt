/*
 * Launch screen that at once opens MainActivity and closes itself, so it does not stay on the back
 * stack.
 */
package app.symezo.com.page

import android.content.Intent
import android.os.Bundle

import app.symezo.com.MainActivity
import app.symezo.com.R
import app.symezo.com.page.base.BaseActivity

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMainActivity();
    }

    fun showMainActivity() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
        // Called after finish so that the fade animation applies to this exit.
        overridePendingTransition(R.anim.fade, R.anim.hold)
    }
}
