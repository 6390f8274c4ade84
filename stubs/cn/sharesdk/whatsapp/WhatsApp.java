/*
 * Stand-in for ShareSDK's WhatsApp platform class (cn.sharesdk.whatsapp.WhatsApp): its platform name. The client app it
 * shares through is in ShareSDK's table.
 */
package cn.sharesdk.whatsapp;

public final class WhatsApp {
    public static final String NAME = "WhatsApp";

    private WhatsApp() {
    }
}
