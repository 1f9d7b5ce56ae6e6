/*
 * Shared constants: a test flag, the API base address, and the web page addresses that the app's
 * screens load.
 */
package app.symezo.com

const val isTest = false
const val url_api = "https://apiapp.reader.example"
const val h5_url_home = "https://app.reader.example/"
const val h5_url_good = "https://app.reader.example/base"
const val h5_url_bookshelf = "https://app.reader.example/bookshelf"

/**
 * Unlike the other page addresses, this one ends with a slash, so a path segment can be appended
 * directly.
 */
const val h5_url_detail = "https://app.reader.example/bookdetail/"

const val h5_url_mine = "https://app.reader.example/user"
const val h5_url_mine_finance = "https://app.reader.example/financenotes"
const val h5_url_mine_subscribe = "https://app.reader.example/subscribe"
const val h5_url_mine_privacy = "https://www.reader.example/privacy.html"
const val h5_url_mine_userservice = "https://www.reader.example/service.html"

const val h5_url_account = "https://app.reader.example/account"
const val h5_url_search = "https://app.reader.example/search"
