/*
 * Holds a QQ login profile: nickname, unionid and avatar reference.
 */
package app.symezo.com.model

class QQResultModel(
    var nickname: String,  // 昵称
    var unionid: String,
    var headerIcon: String  // 头像
) {
}
