package app.symezo.com

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import app.symezo.com.page.SplashActivity
import app.symezo.com.page.read.ReadActivity
import app.symezo.com.page.read.utils.ScreenUtils
import app.symezo.com.page.read.view.BaseReaderView
import app.symezo.com.view.ProgressWebView
import app.symezo.com.view.TabView
import app.symezo.com.view.TitleView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start command (start.sh): the stub API server and the app under Robolectric, its host.
 * SplashActivity is launched as Android would, then each line read from standard input acts on the screen, which is printed after
 * every step:
 *   tap ID, type ID TEXT, seek ID N, page METHOD ARGS (what a web page calls), flip [back] (the
 *   reader's page), buy and autobuy (its buy view), item N (a row of the visible list), back,
 *   restart (closes every activity and launches the app again in this process), quit
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private var lastToast: CharSequence? = null

    @Test
    fun run() {
        AppHost.until(0) // starts the stub API server
        launch()
        settle()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line == "quit") break
            if (line.isEmpty()) continue
            try {
                act(line.split(Regex("\\s+"), limit = 3))
            } catch (e: Exception) {
                println("! $e")
            }
            settle()
        }
    }

    private fun top(): Activity = stack.last().get()

    private fun act(words: List<String>) {
        when (words[0]) {
            "tap" -> find(words[1]).performClick()
            "type" -> (find(words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "seek" -> seek(find(words[1]) as SeekBar, words[2].toInt())
            // On a device, back finishes an activity above another through its own finish();
            // Robolectric's onBackPressed marks it finished without calling that.
            "back" -> if (stack.size > 1) top().finish() else top().onBackPressed()
            "restart" -> {
                // As Android does when the app is closed: its windows go, then its activities.
                popup()?.dismiss()
                ShadowDialog.getLatestDialog()?.dismiss()
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).destroy()
                launch()
            }
            "page" -> callPage(words.drop(1).joinToString(" ").split(Regex("\\s+")))
            "flip" -> touchPage(if (words.getOrNull(1) == "back") 0.1f else 0.9f, ScreenUtils.getScreenHeight() * 0.4f)
            "buy" -> touchPage(0.5f, ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxInt(117f).toFloat())
            "autobuy" -> touchPage(0.5f, ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxInt(172f).toFloat())
            "item" -> views(top().window.decorView).filterIsInstance<RecyclerView>().last { it.isShown && it.width > 0 }
                .findViewHolderForAdapterPosition(words[1].toInt())!!.itemView.performClick()
            else -> println("! commands: tap ID | type ID TEXT | seek ID N | page METHOD ARGS | flip [back] | buy | autobuy | item N | back | restart | quit")
        }
    }

    private fun launch() {
        stack.add(Robolectric.buildActivity(SplashActivity::class.java).setup())
    }

    /** Drags a seek bar's thumb to [progress] as a finger would: down on the thumb, a move and up there. */
    private fun seek(bar: SeekBar, progress: Int) {
        require(bar.isShown) { "the seek bar is not shown" }
        val x = { value: Int -> bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (value - bar.min) / (bar.max - bar.min).toFloat() }
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to x(bar.progress), MotionEvent.ACTION_MOVE to x(progress), MotionEvent.ACTION_UP to x(progress))
            .forEach { (action, at) -> bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at, bar.height / 2f, 0)) }
    }

    /** Taps the reader's page at a fraction of its width, [y] pixels down (its buy view at the bottom). */
    private fun touchPage(x: Float, y: Float) {
        val reader = views(top().window.decorView).filterIsInstance<BaseReaderView>().first()
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            reader.dispatchTouchEvent(MotionEvent.obtain(time, time, action, reader.width * x, y, 0))
        }
    }

    private fun find(name: String): View {
        val id = top().resources.getIdentifier(name, "id", top().packageName)
        val dialog = ShadowDialog.getLatestDialog()
        return popup()?.contentView?.findViewById(id) ?: dialog?.takeIf { it.isShowing }?.findViewById(id) ?: top().findViewById(id)
            ?: throw IllegalArgumentException("no view $name on this screen")
    }

    private fun popup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }

    private fun callPage(words: List<String>) {
        val web = views(top().window.decorView).filterIsInstance<ProgressWebView>().first { it.isShown }
        val bridge = shadowOf(web).getJavascriptInterface("android")
        val method = bridge.javaClass.methods.first { it.name == words[0] }
        val args = method.parameterTypes.mapIndexed { i, type ->
            val word = words.getOrElse(i + 1) { "" }
            if (type == Int::class.javaPrimitiveType) word.toInt() else word
        }
        method.invoke(bridge, *args.toTypedArray())
    }

    /** Runs the app until it is idle, starting and closing activities as Android would. */
    private fun settle() {
        frames()
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (intent != null) {
                stack.last().pause().stop()
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                stack.add(Robolectric.buildActivity(type, intent).setup())
            } else if (stack.size > 1 && top().isFinishing) {
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                stack.last().restart().resume()
            } else if (stack.size == 1 && top().isFinishing) {
                println("[the app has closed]")
                return
            } else break
            frames()
        }
        show()
    }

    /** Lets 600 ms pass, running the frames in which drawers slide. */
    private fun frames() = AppHost.until(600) {
        views(top().window.decorView).filterIsInstance<DrawerLayout>().forEach { it.computeScroll() }
        false
    }

    private fun show() {
        val activity = top()
        println("== ${activity.javaClass.simpleName}")
        val all = views(activity.window.decorView).filter { it.isShown }
        all.filterIsInstance<TitleView>().forEach { println("title: ${it.title}") }
        all.filterIsInstance<TabView>().filter { it.isSelected }.forEach { tab ->
            println("tab: ${views(tab).filterIsInstance<TextView>().joinToString { it.text }} (selected)")
        }
        all.filterIsInstance<ProgressWebView>().forEach { println("page: ${shadowOf(it).lastLoadedUrl}") }
        all.filterIsInstance<BaseReaderView>().forEach { reader ->
            reader.pageLoader.mCurPage.page?.let { page ->
                println("reading chapter ${page.chapter}, page ${page.index + 1}/${page.totalPages}")
                page.lines.forEach { println("  ${it.content.trimEnd()}") }
                reader.pageLoader.mCurChapter?.walletInfo?.takeIf { it.chapter_buy == 0 }?.let {
                    println("buy view: price ${it.chapter_price}, balance ${it.user_coin}+${it.give_coin}, status ${it.chapterStatusCode}, auto-buy ${(top() as? ReadActivity)?.book?.auto_buy}")
                }
            }
        }
        val texts = all.filter { it is TextView && it.parent !is TabView && it.parent !is TitleView && it.parent?.parent !is TitleView }
            .map { view -> (view as TextView).let { "${name(it)}=${if (it is CompoundButton) it.isChecked else it.text}" } }
            .filter { !it.endsWith("=") && !it.startsWith("srl_") }
        if (texts.isNotEmpty()) println("shows: " + texts.joinToString(" | "))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("dialog: " + views(dialog.window!!.decorView).filterIsInstance<TextView>()
                .joinToString(" | ") { "${name(it)}=${it.text}" })
        }
        popup()?.let { popup ->
            println("popup: " + views(popup.contentView).filterIsInstance<TextView>().joinToString(" | ") { "${name(it)}=${it.text}" })
        }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast !== lastToast) println("toast: $toast")
        lastToast = toast
    }

    private fun name(view: View): String =
        if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup && root !is ProgressWebView)
            (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()
}
