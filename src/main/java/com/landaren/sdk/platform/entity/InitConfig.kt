/*
 * Holds initialization settings read by Gson and answers feature checks from them, such as the
 * login scene, whether identity is required, guest login, and whether the "tp" third-party option
 * is offered. hasTapTap and hasGuest compare the caller's game version with comma-separated
 * version lists. hasGuest reads the guest flag from MDKConfig's shared initConfig, not from this
 * instance.
 */
package com.landaRen.sdk.platform.entity

import android.text.TextUtils
import com.torvinor.support.base.info.SDKInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.sdk.platform.config.MDKConfig

class InitConfig {

    @Expose
    @SerializedName("game_key")
    val gameKey: String = ""
    val client: String = ""

    val identity: String = "I_IDENTITY"
    var id: Int = 0
        private set

    @Expose
    @SerializedName("disable_mmt")
    var disableMMt = false
        private set

    @Expose
    @SerializedName("enable_email_captcha")
    var enableEmailCaptcha = false

    @Expose
    @SerializedName("ignore_versions")
    val ignoreVersions: String = ""

    @Expose
    @SerializedName("thirdparty")
    var thirdParty: List<String>? = null

    @Expose
    @SerializedName("thirdparty_ignore")
    var thirdPartyIgnore: Map<String, String>? = null

    val scene: String = "S_NORMAL"
    var guest = false
        private set

    /**
     * An empty scene also counts as normal.
     */
    val isNormal: Boolean
        get() = TextUtils.isEmpty(scene) || "S_NORMAL" == scene

    val isTemple: Boolean
        get() = "S_TEMPLE" == scene

    val isUser: Boolean
        get() = "S_USER" == scene

    val isAccount: Boolean
        get() = "S_ACCOUNT" == scene

    /**
     * The option needs sub channel 1 and "tp" in thirdParty, and the caller's version must not be
     * listed under thirdPartyIgnore["tp"]. For example, with the list "1.0,1.1" and game version
     * "1.1", the result is false.
     */
    fun hasTapTap(): Boolean {
        if (SDKInfo.subChannelId() != 1) {
            return false
        }

        val isTapTapAdded =
                    thirdParty != null && thirdParty!!.contains("tp")

        if (isTapTapAdded) {
            if (null == thirdPartyIgnore || thirdPartyIgnore!!.isEmpty()) {
                return true
            }

            if (!thirdPartyIgnore!!.containsKey("tp")) {
                return true
            }

            val ignoreVersions =
                        thirdPartyIgnore!!["tp"]?.split(",")
                                ?: return true

            return !ignoreVersions.contains(SDKInfo.getCallerInfo().gameVersion)
        }

        return false
    }

    /**
     * "I_IDENTITY" always needs identity, "I_MOBILE" needs it only when no mobile is given, and
     * any other value never does.
     */
    fun needIdentity(mobile: String?): Boolean {
        if ("I_IDENTITY" == identity) {
            return true
        }
        return if ("I_MOBILE" == identity) {
            TextUtils.isEmpty(mobile)
        } else false
    }

    /**
     * The split does not trim spaces, so with "1.0, 1.1" the version "1.1" does not match " 1.1".
     */
    fun hasGuest(): Boolean = MDKConfig.getInstance().initConfig.guest
            || (!TextUtils.isEmpty(ignoreVersions)
            && ignoreVersions
        .split(",")
        .contains(SDKInfo.getCallerInfo().gameVersion))

    override fun toString(): String =
        "InitConfig(id=$id, gameKey='$gameKey', client='$client', identity='$identity', guest=$guest, ignoreVersions='$ignoreVersions', scene='$scene')"
}
