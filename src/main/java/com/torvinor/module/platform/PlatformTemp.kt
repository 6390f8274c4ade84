/*
 * Defines the calls the game makes on a platform plug-in, with shared defaults for setting env and
 * art set and for entering a role. A subclass provides login, logout, pay, exit and the account
 * queries, and its results go back through CallbackManager. Constructing any subclass registers it
 * in PlatformModule and replaces any plug-in registered before it.
 */
package com.torvinor.module.platform

import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManager
import com.torvinor.module.push.PushModule
import com.torvinor.support.base.H

/**
 * The base of a platform plug-in: the calls the game makes on the plug-in. A plug-in reports
 * its results through [CallbackManager]. Creating a plug-in makes it the platform module's
 * plug-in ([PlatformModule.mTemp]).
 */
abstract class PlatformTemp {

    /** The anti-indulgence heartbeat interval in milliseconds; 0 or less keeps the default. */
    var aiTime: Long = 0L

    init {
        // Runs in the base constructor, before the subclass's own fields are set, so the instance
        // is registered while still being built. A later plug-in overwrites an earlier one.
        PlatformModule.getInstance().mTemp = this
    }

    /** Stores env ("0" production, "1" sandbox, "2" test), which picks every host. */
    open fun setEnv(env: String) {
        H.env = env
    }

    /** Stores the game's art set, which the Icon classes read. */
    open fun setGameResType(resType: String?) {
        PlatformHandler.getInstance().gameResType = resType
    }

    abstract fun init()

    abstract fun login()

    abstract fun logout()

    /** The game's own login has finished; the base has nothing to do. */
    open fun loginSuccess() {
    }

    /**
     * Stores the role the player entered with (also where the other modules read it), starts the
     * anti-indulgence heartbeat and tells the push module, which may set the role's alias.
     */
    open fun onEnterGame(data: GameData) {
        // Stored first, so the role is already in SDKData when the heartbeat starts and the push
        // module is told.
        SDKData.getInstance().gameData = data
        ComboInternal.accountChannelInternal().apply {
            serverId = data.serverId
            roleId = data.roleId
        }
        AntiIndulgenceManager.instance.start()
        PushModule.instance.moduleCall("platform", "enter_game", null)
    }

    abstract fun pay(
        payAmount: Int?,
        productId: String?,
        orderId: String?,
        productName: String?,
        productDesc: String?,
        payNotifyUrl: String?,
        sign: String?,
        roleId: String?,
        roleName: String?,
        data: GameData?
    )

    abstract fun exit()

    abstract fun getExitType(): Int

    abstract fun getLogoutType(): Int

    /**
     * The base openUserCenter does nothing, so returning true only means something together with
     * an override of it.
     */
    abstract fun hasUserCenter(): Boolean

    /** Opens the user center of a plug-in that has one; the base has none. */
    open fun openUserCenter() {
    }

    abstract fun getAccountName(): String?
}
