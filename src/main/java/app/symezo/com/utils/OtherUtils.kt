package app.symezo.com.utils

import app.symezo.com.YueLuApp

class OtherUtils {
    companion object {
        @JvmStatic
        fun dpToPxInt(dp:Int):Int{
            // Example: dp 2 at density 1.5 gives 3.0 + 0.5 = 3.5, which truncates to 3.
            return (dpToPx(dp) + 0.5f).toInt()
        }

        fun dpToPx(dp: Int): Float {
            return dp * YueLuApp.instance().resources.displayMetrics.density
        }
    }
}
