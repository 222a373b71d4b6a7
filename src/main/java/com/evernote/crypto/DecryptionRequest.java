package com.evernote.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An en-crypt block waiting for its passphrase: the cipher text, the cipher and the hint shown in
 * the passphrase dialog.
 */
public class DecryptionRequest {
    private static final int ITERATIONS = 50000;

    public final String encryptedText;
    public final String cipher;
    public final String hint;

    public DecryptionRequest(String encryptedText, String cipher, String hint) {
        this.encryptedText = encryptedText;
        this.cipher = cipher;
        this.hint = hint;
    }

    /**
     * The block's text. The AES form is "ENC0", the key's salt, the MAC key's salt and the IV (16
     * bytes each), the AES-CBC cipher text and an HMAC-SHA256 of all that came before it; both keys
     * come from the passphrase through PBKDF2 with HMAC-SHA256.
     *
     * @throws SecurityException when the passphrase is wrong
     */
    public String decrypt(String passphrase) throws Exception {
        byte[] data = Base64.decode(encryptedText.trim(), Base64.DEFAULT);
        if (data.length < 4 + 48 + 32 || !"ENC0".equals(new String(data, 0, 4, StandardCharsets.US_ASCII))) {
            throw new SecurityException("not an AES block");
        }
        byte[] salt = Arrays.copyOfRange(data, 4, 20);
        byte[] macSalt = Arrays.copyOfRange(data, 20, 36);
        byte[] iv = Arrays.copyOfRange(data, 36, 52);
        byte[] body = Arrays.copyOfRange(data, 52, data.length - 32);
        byte[] mac = Arrays.copyOfRange(data, data.length - 32, data.length);

        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(key(passphrase, macSalt), "HmacSHA256"));
        if (!MessageDigest.isEqual(mac, hmac.doFinal(Arrays.copyOf(data, data.length - 32)))) {
            throw new SecurityException("wrong passphrase");
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(passphrase, salt), "AES"), new IvParameterSpec(iv));
        return new String(aes.doFinal(body), StandardCharsets.UTF_8);
    }

    private static byte[] key(String passphrase, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, 128);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }
}
