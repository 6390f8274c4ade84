package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a login SMS code request. action says what the code will do for the number: "Login"
 * for a registered number, "Regist" for a new one; the phone login sends it back with the code.
 */
public class LoginOrRegistCaptchaResp {
    @Expose
    @SerializedName("action")
    private String action;

    public String getAction() {
        return action;
    }
}
