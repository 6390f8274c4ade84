/*
 * Encrypts with the public key that password login uses. It checks that one input always gives the
 * same ciphertext, that different inputs give different ciphertexts, and that each decodes to a
 * single 128-byte block.
 */
package com.landaRen.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

    /** The public key LoginManager.loginByAccount encrypts passwords with. */
    private static final String KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n";

    @Test
    public void oneInputGivesOneCipherTextOf128Bytes() {
        String first = RSAUtils.encryptByPublicKey("secret-1", KEY);
        // Encrypting the same text twice with the same key must give identical output.
        assertEquals(first, RSAUtils.encryptByPublicKey("secret-1", KEY));
        assertEquals(128, Base64.decode(first, Base64.NO_WRAP).length);

        // A second input checks that the output depends on the plaintext and keeps the same
        // length.
        String other = RSAUtils.encryptByPublicKey("secret-2", KEY);
        assertNotEquals(first, other);
        assertEquals(128, Base64.decode(other, Base64.NO_WRAP).length);
    }
}
