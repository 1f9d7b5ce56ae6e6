/*
 * Response wrapper whose data lists the shelf's books as BookDetailModel entries, null by default.
 */
package app.symezo.com.utils

import java.util.ArrayList

class BookshelfModels : BaseBean() {

    var data: ArrayList<BookDetailModel>? = null

}
