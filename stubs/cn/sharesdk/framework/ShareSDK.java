/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): the developer info of each platform,
 * and the platforms built from it. Each platform shares through its client app on the device.
 */
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.facebookmessenger.FacebookMessenger;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.kakao.story.KakaoStory;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import java.util.HashMap;
import java.util.Map;

public final class ShareSDK {

    /** Each platform's client app, by package name (the first one found is used). */
    private static final Map<String, String[]> CLIENTS = new HashMap<>();

    static {
        CLIENTS.put(SinaWeibo.NAME, new String[]{"com.sina.weibo"});
        CLIENTS.put(QQ.NAME, new String[]{"com.tencent.mobileqq", "com.tencent.tim"});
        CLIENTS.put(QZone.NAME, new String[]{"com.qzone", "com.tencent.mobileqq"});
        CLIENTS.put(Wechat.NAME, new String[]{"com.tencent.mm"});
        CLIENTS.put(WechatMoments.NAME, new String[]{"com.tencent.mm"});
        CLIENTS.put(Twitter.NAME, new String[]{"com.twitter.android"});
        CLIENTS.put(KakaoStory.NAME, new String[]{"com.kakao.story"});
        CLIENTS.put(Facebook.NAME, new String[]{"com.facebook.katana"});
        CLIENTS.put(Instagram.NAME, new String[]{"com.instagram.android"});
        CLIENTS.put(WhatsApp.NAME, new String[]{"com.whatsapp"});
        CLIENTS.put(FacebookMessenger.NAME, new String[]{"com.facebook.orca"});
    }

    private static final Map<String, HashMap<String, Object>> DEV_INFO = new HashMap<>();

    private ShareSDK() {
    }

    /** Stores a copy of the platform's developer info; its "Enable" must be "true" for use. */
    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
        DEV_INFO.put(name, new HashMap<>(devInfo));
    }

    /** The platform, or null when it is unknown or has no enabled developer info. */
    public static synchronized Platform getPlatform(String name) {
        HashMap<String, Object> devInfo = DEV_INFO.get(name);
        String[] clients = CLIENTS.get(name);
        if (devInfo == null || clients == null || !"true".equals(String.valueOf(devInfo.get("Enable")))) {
            return null;
        }
        return new Platform(name, clients);
    }
}
