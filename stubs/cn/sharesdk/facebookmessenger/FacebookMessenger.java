/*
 * Stand-in for ShareSDK's FacebookMessenger platform class (cn.sharesdk.facebookmessenger.FacebookMessenger): its platform name. The client app it
 * shares through is in ShareSDK's table.
 */
package cn.sharesdk.facebookmessenger;

public final class FacebookMessenger {
    public static final String NAME = "FacebookMessenger";

    private FacebookMessenger() {
    }
}
