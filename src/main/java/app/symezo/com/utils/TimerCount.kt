package app.symezo.com.utils

import android.os.CountDownTimer
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.symezo.com.R

/**
 * Countdown on the get-code button: "重新发送Ns" each tick, then the idle "获取验证码" label again,
 * which LoginView checks before it sends another code.
 */
class TimerCount(millisInFuture: Long, countDownInterval: Long, private val view: TextView) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        view.text = "重新发送${millisUntilFinished / 1000}s"
    }

    override fun onFinish() {
        view.text = "获取验证码"
        view.setTextColor(ContextCompat.getColor(view.context, R.color.main_color))
    }
}
