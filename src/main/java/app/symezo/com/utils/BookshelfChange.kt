package app.symezo.com.utils

/**
 * 用来通知书架刷新用
 */
class BookshelfChange {
}
