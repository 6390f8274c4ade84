/*
 * Checks that ClassFieldAESUtils.encrypt returns a new Row whose @AESFiled fields are encrypted
 * with AESUtils under the given context, while the other fields are copied unchanged, and that
 * decrypt turns them back into plain values.
 */
package com.torvinor.support.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torvinor.support.base.annotations.AESFiled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassFieldAESUtilsTest {

    static class Row {
        @AESFiled
        private String token = "secret-token";
        @AESFiled
        String mobile;
        String loginAccount = "user";
        int type = 4;
    }

    @Test
    public void encryptsMarkedFieldsOnACopyAndDecryptsThemBack() {
        Context context = RuntimeEnvironment.getApplication();
        Row plain = new Row();

        Row encrypted = ClassFieldAESUtils.encrypt(context, plain);
        assertNotEquals("secret-token", encrypted.token);
        // The same context and plaintext give the same AESUtils output, so the encrypted field can
        // be compared with it directly.
        assertEquals(AESUtils.encrypt(context, "secret-token"), encrypted.token);
        // A null marked field stays null.
        assertNull(encrypted.mobile);
        assertEquals("user", encrypted.loginAccount);
        assertEquals(4, encrypted.type);
        // The source object keeps its plain value, so encrypt works on a copy.
        assertEquals("secret-token", plain.token);

        Row decrypted = ClassFieldAESUtils.decrypt(context, encrypted);
        // Decrypting the copy restores the marked field and leaves the plain fields as they were.
        assertEquals("secret-token", decrypted.token);
        assertEquals("user", decrypted.loginAccount);
        assertEquals(4, decrypted.type);
    }
}
