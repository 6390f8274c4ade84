/*
 * Gson target for a real-name binding reply: the status, the next real-name operation, and the
 * name and ID number the reply returns.
 */
package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BindRealNameEntity {
    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("realname_operation")
    private String operation;

    @Expose
    @SerializedName("realname")
    private String realName;

    @Expose
    @SerializedName("identity_card")
    private String identityCode;

    /**
     * Any status other than 1 counts as failure, including the default 0 when the key is absent.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public String getOperation() {
        return operation;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return identityCode;
    }
}
