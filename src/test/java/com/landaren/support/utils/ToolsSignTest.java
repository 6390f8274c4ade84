/*
 * Builds the expected signature by hand with the JDK's HmacSHA256 and compares it with both
 * Tools.signNew and Tools.sign. The parameter map holds an old sign entry and a null value, which
 * must both be left out of the signed text.
 */
package com.landaRen.support.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsSignTest {

    /**
     * Hex-encodes the HMAC of text under key as two lowercase digits per byte, so byte 0x0a
     * becomes "0a" and the result is 64 characters long.
     */
    private static String hmacSha256Hex(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void signsSortedParamsWithoutSignAndNullsUsingHmacSha256() throws Exception {
        // The params PluginImpl.loginVerify signs, plus an old sign and a null value.
        Map<String, Object> params = new HashMap<>();
        params.put("device", "dev-1");
        params.put("app_id", 4);
        params.put("data", "{\"uid\":\"1\",\"token\":\"t=1\"}");
        params.put("channel_id", 1);
        params.put("sign", "old");
        params.put("extra", null);

        // The signed text lists keys in ascending order and joins each key=value with &. It drops
        // sign and the null extra, and keeps values such as the JSON data as they are, without
        // escaping.
        String expected = hmacSha256Hex(
                "app_id=4&channel_id=1&data={\"uid\":\"1\",\"token\":\"t=1\"}&device=dev-1", "app-key");
        assertEquals(expected, Tools.signNew(params, "app-key"));
        assertEquals(expected, Tools.sign(params, "app-key"));
        // Signing must not remove sign or extra from the caller's map, so all six entries remain.
        assertEquals(6, params.size());

        // Without an app key there is no signature, and the server refuses the request.
        assertEquals("", Tools.signNew(params, ""));
    }
}
