/*
 * Forwards font-size seek bar changes to ReadActivity.barChangeFont. When the activity moves the
 * bar from code, it first sets isFontChangeForCode. The next progress callback then clears that
 * flag and returns, so that change is skipped once. When the user releases the thumb, the final
 * progress is sent again with true after 100 ms on the main thread.
 */
package app.symezo.com.page.read

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.SeekBar

/**
 * 字体大小进度条
 */
internal class FontSeekBarListener(
    private val activity: ReadActivity
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        Log.e("xdcheng", progress.toString())
        if (activity.isFontChangeForCode) {
            activity.isFontChangeForCode = false
            return
        }
        activity.barChangeFont(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        seekBar?.progress?.also { progress ->
            Handler(Looper.getMainLooper()).postDelayed({
                activity.barChangeFont(progress, true)
            }, 100)
        }
    }
}
