/*
 * Wraps two SharedPreferences files behind Prefs objects, created when PrefsTools is first
 * touched. Every put writes through the single editor kept for its file and commits at once. Each
 * put returns the same Prefs, so writes can be chained.
 */
package app.symezo.com.utils

import android.content.Context
import android.content.SharedPreferences

import app.symezo.com.YueLuApp

object PrefsTools {

    val prefs1 = Prefs("PrefsProvider_p1")

    //用户保存用户数据
    val prefs2 = Prefs("PrefsProvider_main")


    class Prefs(name: String) {
        val context = YueLuApp.instance()
        val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()

        fun getBoolean(key: String, defaultVal: Boolean): Boolean {
            return prefs.getBoolean(key, defaultVal)
        }

        fun getString(key: String, defaultVal: String): String? {
            return prefs.getString(key, defaultVal)
        }

        // A missing key reads back as an empty string.
        fun getString(key: String): String? {
            return prefs.getString(key, "")
        }

        // A missing key reads back as 0, never null.
        fun getInt(key: String): Int? {
            return prefs.getInt(key, 0)
        }

        fun putString(key: String, value :String):Prefs{
            editor.putString(key,value)
            // commit() writes synchronously on the calling thread, unlike apply().
            editor.commit()
            return this
        }

        fun putInt(key: String, value :Int):Prefs{
            editor.putInt(key,value)
            editor.commit()
            return this
        }


        fun putBoolean(key: String, value :Boolean):Prefs{
            editor.putBoolean(key,value)
            editor.commit()
            return this
        }

    }
}
