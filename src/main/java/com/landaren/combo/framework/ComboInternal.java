/*
 * Holds one AccountChannel for the whole process, reached through accountChannelInternal, so every
 * caller reads and writes the same role id, server id and role level. The fields start null and
 * take any string without checks. A setter call replaces the value for every later reader. The
 * private constructor keeps the class from being instantiated.
 */
package com.landaren.combo.framework;

/**
 * State the combo framework shares between modules.
 */
public final class ComboInternal {

    private static final AccountChannel ACCOUNT_CHANNEL = new AccountChannel();

    private ComboInternal() {
    }

    /** The role the player entered the game with; the game's enter-game call sets it. */
    public static AccountChannel accountChannelInternal() {
        return ACCOUNT_CHANNEL;
    }

    public static final class AccountChannel {
        private String roleId;
        private String serverId;
        private String roleLevel;

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }
    }
}
