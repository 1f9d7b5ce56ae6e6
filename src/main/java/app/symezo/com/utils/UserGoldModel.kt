/*
 * Holds a user's coin balances with their name and cover, along with a book id and name.
 */
package app.symezo.com.utils

class UserGoldModel {
    var user_id : Int = 0
    var nick_name : String = ""
    var user_coin : Int = 0
    var give_coin : Int = 0
    var coin : Int = 0
    var user_cover : String = ""
    var book_id : Int = 0
    var book_name : String = ""
}
