/*
 * Wraps named private SharedPreferences files. Each Prefs opens one file through the application
 * instance and keeps a single editor for it. The getters read with a default, and each put commits
 * synchronously and returns the same Prefs so calls can be chained. Three shared files, p1, p2 and
 * mainCache, are opened when PrefsProvider is first accessed.
 */
package app.symezo.com.page.read.utils

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

import app.symezo.com.YueLuApp

object PrefsProvider {

    class Prefs constructor(name: String) {

        val context: YueLuApp

        val prefs: SharedPreferences

        val editor: SharedPreferences.Editor

        /**
         * YueLuApp.instance() must already return the application here, or opening the preferences
         * fails.
         */
        init {
            context = YueLuApp.instance()
            prefs = context.getSharedPreferences(name, MODE_PRIVATE)
            editor = prefs.edit()
        }

        fun getBoolean(key: String, defaultVal: Boolean): Boolean = prefs.getBoolean(key, defaultVal)


        /**
         * A missing key gives an empty string, not null.
         */
        fun getString(key: String): String? = prefs.getString(key, "")


        fun getInt(key: String, defaultVal: Int): Int = prefs.getInt(key, defaultVal)

        fun getFloat(key: String, defaultVal: Float): Float = prefs.getFloat(key, defaultVal)

        fun putString(key: String, value: String): Prefs {
            editor.putString(key, value)
            // commit writes to disk on the calling thread before returning.
            editor.commit()
            return this
        }

        fun putInt(key: String, value: Int): Prefs {
            editor.putInt(key, value)
            editor.commit()
            return this
        }

        fun putFloat(key: String, value: Float): Prefs {
            editor.putFloat(key, value)
            editor.commit()
            return this
        }

        fun putBoolean(key: String, value: Boolean): Prefs {
            editor.putBoolean(key, value)
            editor.commit()
            return this
        }

    }

    @JvmField
    val p1 = Prefs("pzzs_prefs")

    @JvmField
    val p2 = Prefs("pzzs_prefs2")

    @JvmField
    val mainCache = Prefs("pzzs_main_cache")

}
