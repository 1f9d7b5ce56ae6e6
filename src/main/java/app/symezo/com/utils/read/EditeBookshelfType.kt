/*
 * Chooses the add flag editeForBookshelf sends: "1" for AddFromBookshelf, "0" for
 * deleteFromBookshelf.
 */
package app.symezo.com.utils.read

enum class EditeBookshelfType {
    AddFromBookshelf,deleteFromBookshelf
}
