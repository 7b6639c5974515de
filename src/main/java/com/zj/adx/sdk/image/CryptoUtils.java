/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, deriving both the key and
 * the IV from one UTF-8 secret and carrying the ciphertext as lowercase hex. encrypt and decrypt
 * must get the same secret so that buildKey and buildIv produce the same pair. Also offers an MD5
 * hex digest with a hashCode fallback and a URL encoder that tolerates null.
 */
package com.zj.adx.sdk.image;

import com.zj.adlib.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    public static final String CHARSET = StandardCharsets.UTF_8.name();

    /**
     * Writes two lowercase hex digits per byte, so the output is twice the input length; %02x
     * prints a byte as unsigned, e.g. -1 gives "ff" and 10 gives "0a".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }

    public static String encrypt(String data, String secretKey) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeySpec key = buildKey(secretKey);
        IvParameterSpec iv = buildIv(secretKey);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // The text is encoded as UTF-8 before encryption, and padding fills whole 16-byte blocks,
        // so a 5-byte input yields one block, printed as 32 hex characters.
        byte[] encryptedBytes = cipher.doFinal(data.getBytes(CHARSET));
        return bytesToHex(encryptedBytes);
    }

    // Uses the first 16 bytes of the secret as the AES key.
    public static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes(CHARSET);
        // A shorter secret only logs and returns null, and encrypt and decrypt pass that null on
        // to cipher.init.
        if (keyBytes.length >= 16) {
            byte[] keyBytes16 = Arrays.copyOf(keyBytes, 16);
            return new SecretKeySpec(keyBytes16, "AES");
        } else {
            Logger2.log("Secret key must be at least 32 bytes");
        }
        return null;
    }

    /**
     * Expects an even-length string, since an odd length makes charAt(i + 1) go out of range.
     * Trace for "0aff": '0','a' give (0 << 4) + 10 = 10; 'f','f' give 240 + 15 = 255, stored as
     * byte -1.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, not CHARSET, so non-ASCII input is
            // hashed as that charset encodes it.
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0'); // 补零
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the result is the decimal String.hashCode instead of 32 hex digits.
            return String.valueOf(input.hashCode());
        }
    }

    // Uses bytes 16..32 of the secret as the IV.
    public static IvParameterSpec buildIv(String secretKey) throws UnsupportedEncodingException {
        byte[] keyBytes = secretKey.getBytes(CHARSET);
        // A secret of 16 to 31 bytes gets a key from buildKey but a null IV here; bytes past 32
        // are ignored.
        if (keyBytes.length >= 32) {
            byte[] ivBytes = Arrays.copyOfRange(keyBytes, 16, 32);
            return new IvParameterSpec(ivBytes);
        } else {
            Logger2.log("Secret key must be exactly 32 bytes");
        }
        return null;
    }

    public static String decrypt(String encryptedData, String secretKey) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeySpec key = buildKey(secretKey);
        IvParameterSpec iv = buildIv(secretKey);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] encryptedBytes = hexToBytes(encryptedData);
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        return new String(decryptedBytes, CHARSET);
    }

    /**
     * Form-style encoding as URLEncoder does it, so a space becomes '+'; both null input and an
     * encoding failure give an empty string.
     */
    public static String urlEncode(String value) {
        if (null == value) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");

        } catch (UnsupportedEncodingException e) {

        }
        return "";
    }


}
