/*
 * Stand-in for ShareSDK's Wechat platform class (cn.sharesdk.wechat.friends.Wechat): its platform name. The client app it
 * shares through is in ShareSDK's table.
 */
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
