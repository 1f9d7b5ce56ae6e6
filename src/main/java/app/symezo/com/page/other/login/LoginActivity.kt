/*
 * Shows a login screen titled from the launching intent. The embedded loginView does the login and
 * closes the screen through its loginSucc callback, and the title bar's left button hides the
 * keyboard and closes it too.
 */
package app.symezo.com.page.other.login

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.symezo.com.R
import app.symezo.com.page.base.BaseActivity

import com.blankj.utilcode.util.KeyboardUtils

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    companion object {
        operator fun invoke(context: Context, title: String) {
            context.startActivity(Intent(context, LoginActivity::class.java).also {
                it.putExtra("title", title)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mLoginTitleTv.setTitle(intent.getStringExtra("title"))
        loginView.window = window
        loginView.loginSucc = {
            finish()
        }
        mLoginTitleTv.setOnClickLeftListener {
            KeyboardUtils.hideSoftInput(this)
            finish()
        }
    }

    // Both close paths end here, so loginView is always finished with the screen.
    // overridePendingTransition directly follows super.finish() so this exit gets its custom
    // animation.
    override fun finish() {
        super.finish()
        loginView.finish()
        overridePendingTransition(R.anim.stay_300,R.anim.out_to_right)
    }
}
