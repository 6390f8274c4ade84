/*
 * Stand-in for ShareSDK's Facebook platform class (cn.sharesdk.facebook.Facebook): its platform name. The client app it
 * shares through is in ShareSDK's table.
 */
package cn.sharesdk.facebook;

public final class Facebook {
    public static final String NAME = "Facebook";

    private Facebook() {
    }
}
