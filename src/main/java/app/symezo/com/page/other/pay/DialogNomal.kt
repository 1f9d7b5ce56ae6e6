/*
 * Shows a two-button dialog with the given title and detail text. The cancel button only dismisses
 * it. The confirm button runs block, if one was given, and then dismisses, so block runs while the
 * dialog is still showing.
 */
package app.symezo.com.page.other.pay

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import app.symezo.com.R

class DialogNomal(context: Context, title:String, detail:String, block: (() -> Unit)?): Dialog(context){
    init {
        this.setContentView(R.layout.dialog_nomal_layout)
        val titleView = findViewById<TextView>(R.id.dialog_nomal_title)
        titleView.text = title
        val detailView = findViewById<TextView>(R.id.dialog_nomal_detail)
        detailView.text = detail
        findViewById<TextView>(R.id.dialog_nomal_btn_cancel).setOnClickListener {
            this.dismiss()
        }
        findViewById<TextView>(R.id.dialog_nomal_btn_sure).setOnClickListener {
            block?.invoke()
            this.dismiss()
        }
    }
}
