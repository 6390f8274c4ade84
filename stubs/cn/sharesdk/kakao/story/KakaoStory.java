/*
 * Stand-in for ShareSDK's KakaoStory platform class (cn.sharesdk.kakao.story.KakaoStory): its platform name. The client app it
 * shares through is in ShareSDK's table.
 */
package cn.sharesdk.kakao.story;

public final class KakaoStory {
    public static final String NAME = "KakaoStory";

    private KakaoStory() {
    }
}
