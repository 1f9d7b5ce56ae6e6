/*
 * Holds the user id, nickname, role, author id and name, and token of a signed-in account.
 */
package app.symezo.com.utils

class PhoneLogin{
    var user_id : Int = 0
    var nick_name : String = ""
    var user_role : Int = 0
    var author_id : Int = 0
    var author_name : String = ""
    var token : String = ""
}
