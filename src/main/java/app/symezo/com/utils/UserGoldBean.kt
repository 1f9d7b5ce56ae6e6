/*
 * Wraps a UserGoldModel record in the data field of a BaseBean response.
 */
package app.symezo.com.utils

class UserGoldBean : BaseBean(){
    var data : UserGoldModel? = null
}
