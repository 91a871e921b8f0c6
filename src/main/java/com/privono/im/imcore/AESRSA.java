package com.privono.im.imcore;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of chat message bodies (Sender.message, Receiver.message).
 * <ul>
 * <li>AES: the key string (32 characters, a UUID without dashes) is used as its 32 UTF-8 bytes,
 * i.e. AES-256, "AES/ECB/PKCS5Padding"; the ciphertext travels as standard Base64 text (no line
 * breaks), and Packet.body holds that text's UTF-8 bytes.</li>
 * <li>RSA: "RSA/ECB/PKCS1Padding" with the 2048-bit key whose public half is PUBLIC_KEY (X.509
 * SubjectPublicKeyInfo, Base64). The client encrypts the UTF-8 bytes of its AES key with it and
 * sends the Base64 result as Packet.encrypt_aes_key; the server encrypts its AES key with the
 * private half (stubs/data/im_rsa_private.pem) and the client decrypts that with PUBLIC_KEY.</li>
 * </ul>
 */
public class AESRSA {

    public static class AES {

        public static String Encrypt(byte[] plain, String key) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
        }

        /**
         * @param text the UTF-8 bytes of the Base64 ciphertext
         */
        public static byte[] Decrypt(byte[] text, String key) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(Base64.decode(new String(text, StandardCharsets.UTF_8), Base64.DEFAULT));
        }
    }

    public static class RSA {

        public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvqOmDuWX/w4kb2UkQtpU68WAGHGi+txg"
            + "GnnkxBcmsTEEJO5QTrr5cMS7COPDdaGo74K3HhYY+vOjdehqFE0UPTFfOnSwaoQlXSt9n0YTPFCD"
            + "YkwMoinXlUzpE23gKp8XH3CuwA9CQRZ6bJZws6rbt47khyMqycCLJc7BGGnbpfWYQg2qriRr01Yx"
            + "A9E3h36Z367276AOid+YlTwdpA6LXqfoTPT81O5Iq4HKX/5p73vKQO9hUJdJOORxQC/+O0FbvLzK"
            + "seqsFVf3bOIk+oUDClX32jOyU9Lrw154t0z/vw0z8zBcBCsZ8707bmUSP1pqU+acc4J0gtpm6ECx"
            + "MjWqmwIDAQAB";

        private static PublicKey publicKey() throws Exception {
            byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }

        /**
         * Encrypts text with the server's public key; Base64 out.
         */
        public static String encryptPublicKey(String text) throws Exception {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey());
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }

        /**
         * Decrypts with the public key what the server encrypted with its private key (Base64 in).
         */
        public static String decryptPublicKey(String data) throws Exception {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey());
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        }
    }
}
