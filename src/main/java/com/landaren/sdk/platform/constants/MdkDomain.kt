package com.landaRen.sdk.platform.constants

import com.torvinor.support.base.H

/**
 * The account servers and web pages of the SDK. Each is read anew, so it follows the env and the
 * host setting of [H]. Pages marked with %s are templates the caller fills in.
 */
object MdkDomain {

    /** The account server (login, register, bind, captcha). */
    @JvmStatic
    val baseSdkLogin: String
        get() = H.host("https://sdk-login.example/", "https://sdk-login-test.example/")

    /** The game account server (real name, safe phone, device grant). */
    @JvmStatic
    val baseSdkGame: String
        get() = H.host("https://sdk-game.example/", "https://sdk-game-test.example/")

    private val webBase: String
        get() = H.host("https://sdk-web.example/", "https://sdk-web-test.example/")

    @JvmStatic
    val userAgreement: String
        get() = webBase + "mdk/agreement/user.html"

    @JvmStatic
    val privacyAgreement: String
        get() = webBase + "mdk/agreement/privacy.html"

    @JvmStatic
    val webRegister: String
        get() = webBase + "mdk/register/index.html"

    @JvmStatic
    val webForgetPwd: String
        get() = webBase + "mdk/password/forget.html"

    /** token, uid, combo app id, game key. */
    @JvmStatic
    val webUserCenter: String
        get() = webBase + "mdk/user-center/index.html?token=%s&uid=%s&combo_id=%s&game_key=%s"

    /** uid, token. */
    @JvmStatic
    val webBindEmail: String
        get() = webBase + "mdk/bind/email.html?uid=%s&token=%s"

    /** uid, token. */
    @JvmStatic
    val webBindMobile: String
        get() = webBase + "mdk/bind/mobile.html?uid=%s&token=%s"

    /** uid, token. */
    @JvmStatic
    val webBindRealName: String
        get() = webBase + "mdk/bind/realname.html?uid=%s&token=%s"

    /** uid, token. */
    @JvmStatic
    val webVerifyEmail: String
        get() = webBase + "mdk/bind/verify-email.html?uid=%s&token=%s"

    /** The action ticket of the verification. */
    @JvmStatic
    val webVerifyOther: String
        get() = webBase + "mdk/verify/other.html?ticket=%s"

    @JvmStatic
    val webVerifyProblem: String
        get() = webBase + "mdk/verify/problem.html"

    @JvmStatic
    val webRealNameQuestion: String
        get() = webBase + "mdk/realname/question.html"

    @JvmStatic
    val webShirenHelp: String
        get() = webBase + "mdk/face/help.html"

    @JvmStatic
    val webShirenRule: String
        get() = webBase + "mdk/face/rule.html"

    @JvmStatic
    val webShirenUserAgreement: String
        get() = webBase + "mdk/face/user-agreement.html"

    @JvmStatic
    val webShirenFaceAgreement: String
        get() = webBase + "mdk/face/face-agreement.html"

    @JvmStatic
    val webShirenMinorPrivacy: String
        get() = webBase + "mdk/face/minor-privacy.html"
}
