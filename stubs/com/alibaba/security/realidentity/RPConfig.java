/*
 * Stand-in for the face-verification SDK's options (com.alibaba.security.realidentity.RPConfig),
 * made with its Builder.
 */
package com.alibaba.security.realidentity;

public class RPConfig {

    final boolean shouldAlertOnExit;

    private RPConfig(Builder builder) {
        this.shouldAlertOnExit = builder.shouldAlertOnExit;
    }

    public static class Builder {
        private boolean shouldAlertOnExit;

        /** Whether the check speaks its prompts; the stand-in's screen is silent either way. */
        public Builder setNeedSound(boolean needSound) {
            return this;
        }

        /** Whether leaving the check asks the user to confirm first. */
        public Builder setShouldAlertOnExit(boolean shouldAlertOnExit) {
            this.shouldAlertOnExit = shouldAlertOnExit;
            return this;
        }

        public RPConfig build() {
            return new RPConfig(this);
        }
    }
}
