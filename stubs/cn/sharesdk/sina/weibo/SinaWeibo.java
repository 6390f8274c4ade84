/*
 * Stand-in for ShareSDK's SinaWeibo platform class (cn.sharesdk.sina.weibo.SinaWeibo): its platform name. The client app it
 * shares through is in ShareSDK's table.
 */
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
