/*
 * Decrypts a Base64 payload with AES-CBC, using a key derived from a passphrase. decryptPayload
 * splits the decoded bytes into a 16-byte salt, a 16-byte IV, one ASCII digit that sets the hash
 * count, and the ciphertext from byte 33 on. deriveKey hashes the salt plus the passphrase with
 * SHA-256 that many times, and decryptAes uses the result with the IV. Failures in key derivation
 * or decryption are printed and give null, but a payload shorter than 33 bytes throws out of
 * decryptPayload while it is being sliced.
 */
package com.rentavik.clinical.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesPayloadDecryptor {
  /**
   * Returns the plaintext read as US-ASCII. On any failure it prints the stack trace and returns
   * null: a null key, a key that is not 16, 24 or 32 bytes long, or bad padding from a wrong key
   * or corrupted ciphertext.
   */
  private static String decryptAes(byte[] keyBytes, byte[] ivBytes, byte[] message) {
    String retv = null;
    try {
      // Hook up the IV and the Key in a specification
      IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

      // Create a Cipher that implements AES and uses the
      // key and IV we've previously created
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

      // Decrypt the message
      byte[] result = cipher.doFinal(message);
      retv = new String(result, "US-ASCII");

    } catch (Exception e) {
      e.printStackTrace();
    }

    return retv;
  }

  private static byte[] getPrefixBlock(byte[] bytes) {
    // Bytes 0–15 of the decoded payload are the salt, and arraycopy throws if fewer than 16 bytes
    // are present.
    byte[] prefixBytes = new byte[16];
    System.arraycopy(bytes, 0, prefixBytes, 0, 16);
    return prefixBytes;
  }

  private static byte[] getIvBlock(byte[] bytes) {
    byte[] ivBytes = new byte[16];
    System.arraycopy(bytes, 16, ivBytes, 0, 16);
    return ivBytes;
  }

  /**
   * Reads the one character at offset 32 as a decimal digit, so the count runs from 0 to 9. A
   * non-digit or a payload that is too short logs the error and gives -1.
   */
  private static int parseIterations(byte[] bytes) {
    int itrs = -1;
    try {
      String str = new String(bytes, "US-ASCII");
      itrs = Integer.parseInt(String.valueOf(str.charAt(32)));
    } catch (Exception e) {
      AppLogger.debug("CRYPTO : Encoding err" + e.getMessage());
      e.printStackTrace();
    }
    return itrs;
  }

  private static byte[] deriveKey(byte[] saltBytes, String passPhrase, int min) {
    try {
      byte[] passBytes = passPhrase.getBytes("US-ASCII");
      byte[] initialKey = new byte[saltBytes.length + passBytes.length];

      // Combine both of them like SALT + Password
      System.arraycopy(saltBytes, 0, initialKey, 0, saltBytes.length);
      System.arraycopy(passBytes, 0, initialKey, saltBytes.length, passBytes.length);

      // Create key iterations
      byte[] newKey = initialKey;
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      // With min of 3 the key is SHA-256(SHA-256(SHA-256(salt + passphrase))), which is 32 bytes
      // and so AES-256. A count of 0 or -1 skips the loop and leaves the raw concatenation as the
      // key, which AES accepts only at 16, 24 or 32 bytes.
      for (int i = 0; i < min; i++) {
        newKey = md.digest(newKey);
      }
      return newKey;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private static byte[] getCipherText(byte[] bytes) {
    // Everything after the 33-byte header is ciphertext, so a 40-byte payload yields 7 bytes.
    byte[] cipherTextBytes = new byte[bytes.length - 33];
    for (int i = 33, j = 0; i < bytes.length; i++, j++) {
      cipherTextBytes[j] = bytes[i]; // fill it
    }
    return cipherTextBytes;
  }

  public static String decryptPayload(String key, String payload) {
    // create from base64
    byte[] payloadBytes = Base64.decode(payload, Base64.DEFAULT);

    byte[] prefixBlock = getPrefixBlock(payloadBytes);
    byte[] ivBlock = getIvBlock(payloadBytes);
    int minIterations = parseIterations(payloadBytes);
    byte[] cypherBlock = getCipherText(payloadBytes);
    byte[] derivedKey = deriveKey(prefixBlock, key, minIterations);

    return decryptAes(derivedKey, ivBlock, cypherBlock);
  }
}
