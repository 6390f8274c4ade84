/*
 * Carries the account fields of a login response, filled by Gson from the snake_case keys in
 * @SerializedName, and turns them into an Account. toAccount copies the shared fields, stamps
 * loginTime with the current time and sets ext. toTapTapAccount copies the same fields, leaves ext
 * at Account's default, and also fills nickName from tap_name or from Profile.getCurrentProfile().
 * Neither method sets loginAccount or type, so those stay null and 0 on the returned Account.
 */
package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taptap.sdk.Profile;

import java.io.Serializable;

public class LoginEntity implements Serializable {
    @Expose
    @SerializedName("uid")
    private String uid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("tap_name")
    private String tapName;
    /**
     * Starts as "0". The field initializer runs through the implicit no-arg constructor, so the
     * value remains when the response omits the key.
     */
    @Expose
    @SerializedName("is_email_verify")
    private String emailVerify = "0";

    @Expose
    @SerializedName("realname")
    private String realName;
    @Expose
    @SerializedName("identity_card")
    private String identityCard;
    @Expose
    @SerializedName("token")
    private String token;

    /**
     * Backup number that getVerifyMobile returns when no mobile is bound.
     */
    @Expose
    @SerializedName("safe_mobile")
    private String safeMobile; // safe_mobile

    /**
     * The two tickets are copied onto Account's public fields, which are not stored in the table.
     */
    @Expose
    @SerializedName("device_grant_ticket")
    private String deviceGrantTicket;

    @Expose
    @SerializedName("reactivate_ticket")
    private String reactivateTicket;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmailVerify() {
        return emailVerify;
    }

    public void setEmailVerify(String emailVerify) {
        this.emailVerify = emailVerify;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSafeMobile() {
        return safeMobile;
    }

    public void setSafeMobile(String safeMobile) {
        this.safeMobile = safeMobile;
    }

    /**
     * Decided by the ID number alone; realName is not checked.
     */
    public boolean isRealName() {
        return !TextUtils.isEmpty(identityCard);
    }

    public boolean isBindEmail() {
        return !TextUtils.isEmpty(email);
    }

    public boolean isBindMobile() {
        return !TextUtils.isEmpty(mobile);
    }

    /**
     * A bound mobile wins; otherwise safeMobile is returned, even if it is null.
     */
    public String getVerifyMobile() {
        return isBindMobile() ? mobile : safeMobile;
    }

    /**
     * Paired with getVerifyMobile: 1 when a mobile is bound, else 2. An empty mobile "" gives
     * safeMobile and 2.
     */
    public int getVerifyType() {
        return isBindMobile() ? 1 : 2;
    }

    /**
     * A null ext replaces Account's "{}" default with null. Account's ext helpers then take their
     * empty-string branches.
     */
    public Account toAccount(String ext) {
        Account account = new Account();
        account.setEmail(email);
        account.setEmailVerify(emailVerify);
        account.setIdentityCard(identityCard);
        account.setMobile(mobile);
        account.setName(name);
        account.setRealName(realName);
        account.setToken(token);
        account.setUid(uid);
        account.setLoginTime(System.currentTimeMillis());
        account.setExt(ext);
        account.deviceGrantTicket = this.deviceGrantTicket;
        account.reactivateTicket = this.reactivateTicket;
        return account;
    }

    /**
     * Keeps the returned Account's ext at its "{}" default and fills nickName.
     */
    public Account toTapTapAccount() {
        Account account = new Account();
        account.setEmail(email);
        account.setEmailVerify(emailVerify);
        account.setIdentityCard(identityCard);
        account.setMobile(mobile);
        account.setName(name);
        account.setRealName(realName);
        account.setToken(token);
        account.setUid(uid);
        account.setLoginTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(tapName)) {
            // Used only when the response has no tap_name. With no current profile, tapName stays
            // empty or null.
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                // Stores the profile name back into this entity, so later calls reuse it. A null
                // name becomes "".
                tapName = profile.getName();
                if (tapName == null) {
                    tapName = "";
                }
            }
        }

        account.setNickName(tapName);
        account.deviceGrantTicket = this.deviceGrantTicket;
        account.reactivateTicket = this.reactivateTicket;
        return account;
    }

    public Account toAccount() {
        return toAccount(null);
    }


    @Override
    public String toString() {
        // Leaves out tapName and the two tickets.
        return "LoginEntity{" +
                "uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", emailVerify='" + emailVerify + '\'' +
                ", realName='" + realName + '\'' +
                ", identityCard='" + identityCard + '\'' +
                ", safeMobile='" + safeMobile + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
