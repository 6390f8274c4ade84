package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An action ticket: the server's leave for one account action (binding, real-name, ...), named by
 * the action_type it was asked for.
 */
public class TicketEntity {
    @Expose
    @SerializedName("ticket")
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    /**
     * A reply without a ticket gives no leave.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(ticket);
    }
}
