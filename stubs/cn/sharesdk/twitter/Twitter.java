/*
 * Stand-in for ShareSDK's Twitter platform class (cn.sharesdk.twitter.Twitter): its platform name. The client app it
 * shares through is in ShareSDK's table.
 */
package cn.sharesdk.twitter;

public final class Twitter {
    public static final String NAME = "Twitter";

    private Twitter() {
    }
}
