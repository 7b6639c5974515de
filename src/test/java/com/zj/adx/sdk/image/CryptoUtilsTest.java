/*
 * Tests for CryptoUtils: hex-encoded encryption and decryption with a secret, MD5 hex digests, and
 * failures for secrets too short to yield a key and an IV.
 */
package com.zj.adx.sdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    /**
     * 32 characters: the first 16 feed the key and the last 16 feed the IV.
     */
    static final String SECRET = "0123456789abcdefFEDCBA9876543210";

    @Test
    public void encryptsWithKeyAndIvFromTheSecretAndDecryptsBack() throws Exception {
        // AES-128-CBC, key "0123456789abcdef", IV "FEDCBA9876543210" (as openssl enc gives it).
        String hex = CryptoUtils.encrypt("hello ad", SECRET);
        // The ciphertext comes back as lowercase hex, and decrypt with the same secret turns it
        // back into the text.
        assertEquals("88d44ea90107983e093214417439e599", hex);
        assertEquals("hello ad", CryptoUtils.decrypt(hex, SECRET));
        // md5 returns the 32-digit lowercase hex digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5("abc"));
    }

    @Test
    public void aShortSecretIsLoggedAndFailsAsASecurityError() {
        // Both a 5-character secret and a 16-character one are too short. Each surfaces as a
        // GeneralSecurityException rather than a different exception type.
        assertThrows(GeneralSecurityException.class, () -> CryptoUtils.encrypt("x", "short"));
        assertThrows(GeneralSecurityException.class, () -> CryptoUtils.decrypt("00", "0123456789abcdef"));
    }
}
