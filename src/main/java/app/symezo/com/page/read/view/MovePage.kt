/*
 * Single-method callback through which a ReadPageHelp.PageX page is handed back.
 */
package app.symezo.com.page.read.view

import app.symezo.com.page.read.utils.ReadPageHelp

interface MovePage {
    fun callBack(page: ReadPageHelp.PageX)
}
