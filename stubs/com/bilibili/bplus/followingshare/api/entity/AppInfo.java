/*
 * Stand-in for the Bilibili share SDK's AppInfo
 * (com.bilibili.bplus.followingshare.api.entity.AppInfo): the sharing app's client id and secret
 * on Bilibili, and the topic its dynamics go under.
 */
package com.bilibili.bplus.followingshare.api.entity;

public class AppInfo {

    private final String clientId;
    private final String secret;
    private final String topicId;

    public AppInfo(String clientId, String secret, String topicId) {
        this.clientId = clientId;
        this.secret = secret;
        this.topicId = topicId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSecret() {
        return secret;
    }

    public String getTopicId() {
        return topicId;
    }
}
