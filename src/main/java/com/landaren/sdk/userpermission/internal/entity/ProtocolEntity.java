/*
 * Protocol record read by Gson: the @SerializedName keys map user_proto, priv_proto and is_accept
 * onto the fields, while major, minimum and language match by name.
 */
package com.landaRen.sdk.userpermission.internal.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One version of the user agreement and privacy policy (HTML), as the server sends it. The same
 * object, with the user's answer in {@code is_accept}, is what is stored per user.
 */
public class ProtocolEntity {
    private int major;
    private int minimum;
    private String language;
    @SerializedName("user_proto")
    private String userProto;
    @SerializedName("priv_proto")
    private String privProto;
    @SerializedName("is_accept")
    private boolean isAccept;

    public int getMajor() {
        return major;
    }

    public int getMinimum() {
        return minimum;
    }

    public String getLanguage() {
        return language;
    }

    public String getUserProto() {
        return userProto;
    }

    public String getPrivProto() {
        return privProto;
    }

    public boolean isAccept() {
        return isAccept;
    }

    /**
     * The only setter: the user's answer is the one field that changes after parsing, before the
     * record is stored.
     */
    public void setAccept(boolean accept) {
        isAccept = accept;
    }
}
