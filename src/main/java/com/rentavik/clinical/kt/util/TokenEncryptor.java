/*
 * Encrypts a string into a self-describing Base64 token with a passphrase. encryptToken draws a
 * random salt, IV and round count, derives an AES key by hashing the salt and passphrase that many
 * times with SHA-256, encrypts the text with AES in CBC mode with PKCS5 padding, and packs every
 * value needed for decryption in front of the ciphertext. Each step prints any exception and
 * yields null instead of throwing, so encryptToken returns null on failure.
 */
package com.rentavik.clinical.kt.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TokenEncryptor {
    /**
     * One SecureRandom is shared by all calls to draw the salt, the IV and the round count.
     */
    private static SecureRandom random = new SecureRandom();

    private static byte[] encryptAes(byte[] key, byte[] iv, byte[] data) {
        byte[] result = (byte[]) null;
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // The key is the 32-byte SHA-256 output, so this is AES-256; the ciphertext is the
            // input rounded up to the next 16-byte block, e.g. 20 bytes give 32 and 16 bytes give
            // 32.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            instance.init(1, secretKeySpec, ivParameterSpec);
            return instance.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    // SHA-256 over (salt | secret), applied the given number of times.
    private static byte[] hashRepeatedly(byte[] salt, byte[] secret, int rounds) {
        byte[] result = (byte[]) null;
        try {
            int length = salt.length;
            // The buffer starts as salt followed by secret, and each round replaces it with its
            // own 32-byte hash, so with 0 rounds the concatenation would come back unhashed.
            byte[] digest = new byte[(secret.length + length)];
            System.arraycopy(salt, 0, digest, 0, salt.length);
            System.arraycopy(secret, 0, digest, salt.length, secret.length);
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            for (int round = 0; round < rounds; round++) {
                digest = instance.digest(digest);
            }
            return digest;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private static byte[] deriveKey(byte[] salt, String passphrase, int rounds) {
        byte[] result = (byte[]) null;
        try {
            // US-ASCII encoding turns each non-ASCII character of the passphrase into '?', so
            // passphrases that differ only in such characters give the same key.
            return hashRepeatedly(salt, passphrase.getBytes("US-ASCII"), rounds);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
    }

    public static String encryptToken(String passphrase, String plainText) {
        String result = (String) null;
        try {
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            // nextInt(5) yields 0 to 4, so rounds is 1 to 5 and always fits in the single digit
            // stored at byte 32; e.g. 3 rounds is stored as the byte for '3'.
            int rounds = random.nextInt(5) + 1;
            byte[] bytes = plainText.getBytes("US-ASCII");
            byte[] encrypted = encryptAes(deriveKey(salt, passphrase, rounds), iv, bytes);
            // Layout: salt (16 bytes) | iv (16 bytes) | rounds as one ASCII digit | ciphertext
            byte[] token = new byte[33 + encrypted.length];
            System.arraycopy(salt, 0, token, 0, 16);
            System.arraycopy(iv, 0, token, 16, 16);
            token[32] = (byte) String.valueOf(rounds).charAt(0);
            System.arraycopy(encrypted, 0, token, 33, encrypted.length);
            return Base64.encodeToString(token, 2);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }
}
