/*
 * Wraps a phone-login reply. It holds the nested LoginEntity, flags for the extra steps the reply
 * asks for (device grant, reactivation, safe mobile) and a real-name operation string. The need*
 * methods compare that string with fixed operation names. updateRealPeopleInfo replaces the
 * operation and copies non-empty real-name data into the nested account.
 */
package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhoneLoginEntity implements Serializable{
    @Expose
    @SerializedName("device_grant_required")
    private boolean deviceGrantRequired;
    @Expose
    @SerializedName("reactivate_required")
    private boolean reactivateRequired;
    /**
     * Bound to the JSON key as it is spelled and read through isSafeMobileRequired.
     */
    @Expose
    @SerializedName("safe_moblie_required")
    private boolean safeMoblieRequired;
    @Expose
    @SerializedName("account")
    private LoginEntity account;

    @Expose
    @SerializedName("realname_operation")
    private String mRealNameAction;

    /**
     * Leaves every flag false and account null unless deserialization fills them.
     */
    public PhoneLoginEntity() {
    }

    public PhoneLoginEntity(LoginEntity loginEntity) {
        this.account = loginEntity;
    }

    public PhoneLoginEntity(LoginEntity loginEntity, boolean isDeviceGrantRequired, boolean isReactivateRequired, boolean isSafeMoblieRequired, String realNameAction){
        this.account = loginEntity;
        this.deviceGrantRequired = isDeviceGrantRequired;
        this.reactivateRequired = isReactivateRequired;
        this.safeMoblieRequired = isSafeMoblieRequired;
        this.mRealNameAction = realNameAction;
    }

    /**
     * Calls equals on the constant, so a null operation returns false instead of throwing.
     */
    public boolean needBindRealName() {
        //需要绑定实名
        return "BindRealname".equals(mRealNameAction);
    }

    public boolean needModifyRealName() {
        return "ModifyRealname".equals(mRealNameAction);
    }



    /**
     * True for either of two operation names, so one check covers both the bind and verify cases.
     */
    public boolean needRealPerson() {
        return "BindRealperson".equals(mRealNameAction) || "VerifyRealperson".equals(mRealNameAction);
    }


    public String getRealNameOperation() {
        return mRealNameAction;
    }

    /**
     * The operation is replaced even when account is null. Empty name or ID values keep the
     * account's existing fields.
     */
    public void updateRealPeopleInfo(String realNameAction, String realName, String idCode) {

        mRealNameAction = realNameAction;

        if(account == null) {
            return;
        }
        if (!TextUtils.isEmpty(realName)) {
            account.setRealName(realName);
        }
        if (!TextUtils.isEmpty(idCode)) {
            account.setIdentityCard(idCode);
        }
    }

    public LoginEntity getAccount() {
        return account;
    }

    public boolean isReactiveRequired() {
        return reactivateRequired;
    }

    public boolean isDeviceGrantRequired() {
        return deviceGrantRequired;
    }

    public boolean isSafeMobileRequired() {
        return safeMoblieRequired;
    }
}
