package app.symezo.com

import android.app.Activity
import android.os.Looper

import app.symezo.com.page.read.utils.PrefsProvider
import app.symezo.com.utils.PrefsTools
import app.symezo.com.utils.UserInstance

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app under Robolectric as Android would: builds the activities the app starts and runs
 * its main looper while answers from the stub server arrive.
 */
object AppHost {
    /** Runs the main looper, then keeps running it until [done] holds or [timeoutMs] passes. */
    fun until(timeoutMs: Long = 5000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /** Builds, starts and resumes the activity the app last asked for, or returns null. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(): T? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The app's singletons outlive Robolectric's application between tests: empty what they keep. */
    fun reset() {
        listOf(PrefsTools.prefs1.prefs, PrefsTools.prefs2.prefs, PrefsProvider.p1.prefs, PrefsProvider.p2.prefs)
            .forEach { it.edit().clear().commit() }
        UserInstance.clearDataAndSave()
    }
}
