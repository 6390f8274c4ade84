/*
 * Both ids may be null; onEnterGame copies them as given.
 */
package com.torvinor.module.platform.data

/**
 * The role the player entered the game with, as the game hands it to the plug-in.
 */
class GameData {

    var serverId: String? = null

    var roleId: String? = null
}
