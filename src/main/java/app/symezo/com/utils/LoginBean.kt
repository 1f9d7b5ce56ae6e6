/*
 * Wraps a PhoneLogin record in the data field of a BaseBean response.
 */
package app.symezo.com.utils

class LoginBean : BaseBean(){
    var data : PhoneLogin? = null
}
