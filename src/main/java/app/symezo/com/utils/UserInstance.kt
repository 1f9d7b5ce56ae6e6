/*
 * Holds the signed-in user's fields in memory and mirrors six of them to PrefsTools.prefs2.
 * getLocalData loads them at startup, and saveUserInfo writes them back. verifyLocalUser checks a
 * stored token with the server and wipes the saved account if the token is rejected. isVip and
 * userGold are neither saved nor loaded here.
 */
package app.symezo.com.utils

object UserInstance {
    var user_id: Int = 0
    var nick_name: String = ""
    var user_role:Int = 0
    var author_id:Int = 0
    var author_name:String = ""
    var token:String = ""
    var isVip = false
    var userGold = UserGoldModel()


    fun saveUserInfo(){
        PrefsTools.prefs2.run {

            putInt("user_id",user_id)
            putString("nick_name",nick_name)
            putInt("user_role",user_role)
            putInt("author_id",author_id)
            putString("author_name",author_name)
            putString("token",token)
        }
    }


    fun isLogin():Boolean{
        // Ids of 10 or below, including the 0 set by clearDataAndSave, count as logged out.
        return user_id > 10
    }

    fun clearDataAndSave(){
        user_id = 0
        nick_name = ""
        user_role = 0
        author_id = 0
        author_name = ""
        token = ""
        saveUserInfo()
    }


    /*
    * 获取本地数据信息
    * */
    fun getLocalData(){
        user_id = PrefsTools.prefs2.getInt("user_id") ?: 0
        nick_name = PrefsTools.prefs2.getString("nick_name") ?: ""
        user_role = PrefsTools.prefs2.getInt("user_role") ?: 0
        author_id = PrefsTools.prefs2.getInt("author_id") ?: 0
        author_name = PrefsTools.prefs2.getString("author_name") ?: ""
        token = PrefsTools.prefs2.getString("token") ?: ""
    }


    /**
     * Reads the in-memory token, so getLocalData must run first. A token of one character or none
     * skips the network and calls complet at once; otherwise complet runs only after the server
     * answers.
     */
    fun verifyLocalUser(complet:(()->Unit)?){
        token.let {
            if (token.length > 1){
                verifyTokenIsOK {
                    if (!it){ //验证不通过，，，保存的数据清除
                        clearDataAndSave()
                    }

                    if (complet != null){
                        complet()
                    }
                }
            }else{
                if (complet != null){
                    complet()
                }
            }
        }

    }


    fun verifyTokenIsOK(block:((isVali:Boolean)->Unit)?){
        NetManager.instance().tokenVerify(token).subscribe( object : SimpleEasySubscriber<BaseBean?>(){
            override fun onSuccess(t: BaseBean?) {
                super.onSuccess(t)
                // Only a response code of 200 counts as valid; a null body, any other code or a
                // request error all report false.
                if (FunUtils.isSuccess(t?.code)){
                    block?.let {
                        it(true)
                    }
                }else{
                    block?.let {
                        it(false)
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                block?.let {
                    it(false)
                }
            }
        })
    }




}
