/*
 * Stand-in for ShareSDK's Instagram platform class (cn.sharesdk.instagram.Instagram): its platform name. The client app it
 * shares through is in ShareSDK's table.
 */
package cn.sharesdk.instagram;

public final class Instagram {
    public static final String NAME = "Instagram";

    private Instagram() {
    }
}
