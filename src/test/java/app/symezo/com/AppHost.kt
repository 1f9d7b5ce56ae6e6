package app.symezo.com

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup

import app.symezo.com.page.read.ReadActivity
import app.symezo.com.page.read.utils.PrefsProvider
import app.symezo.com.page.read.view.BaseReaderView
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.utils.LoginBean
import app.symezo.com.utils.NetManager
import app.symezo.com.utils.PrefsTools
import app.symezo.com.utils.SimpleEasySubscriber
import app.symezo.com.utils.UserInstance
import app.symezo.com.utils.read.ReaderUtils
import app.symezo.com.utils.read.ReaderUtilsBookDetailListener

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.URI
import java.nio.file.Paths
import java.time.Duration

import okhttp3.OkHttpClient

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stub.ApiServer

/**
 * Runs the app under Robolectric as Android would: builds the activities the app starts, runs its
 * main looper while answers from the stub API server arrive, and reads what the server prints.
 */
object AppHost {
    private val printed = ByteArrayOutputStream()

    init {
        val out = System.out
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) {
                out.write(b)
                synchronized(printed) { printed.write(b) }
            }
        }, true, "UTF-8"))
        ApiServer.start(URI(System.getProperty("yuelu.api.url")).port, Paths.get("stubs/server/books.txt"))
    }

    /**
     * Runs the main looper, letting the app's clock pass with the wall clock, until [done] holds or
     * [timeoutMs] passes.
     */
    fun until(timeoutMs: Long = 5000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /** Waits out ReadActivity's guard against opening the reader twice within two seconds. */
    fun readerMayOpen() = until(2100) { System.currentTimeMillis() - ReadActivity.timeEnter > 2000 }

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

    private val codesRead = mutableMapOf<String, Int>()

    /** The next code the stub server "sends" by SMS to [phone], as it prints it. */
    fun smsCode(phone: String): String? {
        val sent = Regex("to $phone: your code is (\\d+)")
        val read = codesRead[phone] ?: 0
        until(5000) { sent.findAll(text()).count() > read }
        val codes = sent.findAll(text()).toList()
        codesRead[phone] = codes.size
        return codes.lastOrNull()?.groupValues?.get(1)
    }

    /** What the app and the stub server have printed so far. */
    fun text() = synchronized(printed) { printed.toString("UTF-8") }

    /** Logs in as a new or known phone user through the app's own API calls and saves the user. */
    fun login(phone: String) {
        NetManager.instance().iphoneCodeGet(phone).subscribe(SimpleEasySubscriber())
        val code = smsCode(phone)!!
        var bean: LoginBean? = null
        NetManager.instance().phoneLogin(phone, code).subscribe(object : SimpleEasySubscriber<LoginBean>() {
            override fun onSuccess(t: LoginBean?) {
                bean = t
            }
        })
        until { bean != null }
        val user = bean!!.data!!
        UserInstance.user_id = user.user_id
        UserInstance.nick_name = user.nick_name
        UserInstance.token = user.token
        UserInstance.saveUserInfo()
    }

    /** Fetches a book through the app and opens the reader on it as a page would, at [chapter]. */
    fun openReader(bookId: Int, chapter: Int = 0): ReadActivity {
        var book: BookDetailModel? = null
        ReaderUtils.getBookDetail(bookId, object : ReaderUtilsBookDetailListener {
            override fun OnSuccess(model: BookDetailModel) {
                book = model
            }

            override fun OnError(msg: String) = throw AssertionError(msg)
        })
        until { book != null }
        readerMayOpen()
        ReadActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), book, chapter, "")
        return next()!!
    }

    /** The page widget of an open reader, once its page has loaded. */
    fun pages(reader: ReadActivity): BaseReaderView {
        val widget = { reader.findViewById<ViewGroup>(R.id.flReadWidget).getChildAt(0) as BaseReaderView? }
        until { widget()?.pageLoader?.mCurPage?.page != null && widget()!!.isPrepared }
        return widget()!!
    }

    /** Runs [block] with the network failing under the app's NetManager, then restores it. */
    fun offline(block: () -> Unit) {
        val field = NetManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val online = NetManager.instance()
        field.set(null, NetManager(OkHttpClient.Builder()
            .addInterceptor { throw java.io.IOException("network down") }.build()))
        try {
            block()
        } finally {
            field.set(null, online)
        }
    }
}
