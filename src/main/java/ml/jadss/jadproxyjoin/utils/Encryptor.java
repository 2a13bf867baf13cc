/*
 * Derives an AES-256 key with PBKDF2 from two configured values and encrypts a third configured
 * value, returning the ciphertext as Base64 text. The derivation and the IV take no random input,
 * so the same three values always give the same string.
 */
package ml.jadss.jadproxyjoin.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import ml.jadss.jadproxyjoin.BungeeJadProxyJoin;

public class Encryptor {

    /**
     * The fixed IV gives every server with the same three keys the same text; Base64 has no "-".
     */
    public String encrypt() {
        BungeeJadProxyJoin plugin = BungeeJadProxyJoin.getInstance();
        try {
            // 65536 iterations with a 256-bit output, so the derived key is 32 bytes and AES runs
            // with a 256-bit key; the salt is the UTF-8 bytes of the configured salt value.
            PBEKeySpec spec = new PBEKeySpec(plugin.getKeySecret().toCharArray(), plugin.getSaltKey().getBytes(StandardCharsets.UTF_8), 65536, 256);
            byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plugin.getKey().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key gives null instead of an exception.
            return null;
        }
    }

}
