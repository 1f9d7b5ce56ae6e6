/*
 * Holds the appid, nonce, package, partner id, prepay id, timestamp and signature fields of a
 * WeChat payment request.
 */
package app.symezo.com.utils

import com.google.gson.annotations.SerializedName

class WechatBuyModel {
    var appid : String = ""
    var noncestr : String = ""
    /**
     * package is a Kotlin keyword, so the JSON key package is mapped onto newPackage.
     */
    @SerializedName("package") var newPackage : String = ""
    var partnerid : String = ""
    var prepayid : String = ""
    var timestamp : String = ""
    var sign : String = ""
}
