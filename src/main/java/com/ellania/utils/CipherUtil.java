/*
 * Provides two reversible string encodings: a repeating-key XOR whose bytes are Base64-encoded and
 * optionally URL-encoded, and AES in CBC mode without padding whose ciphertext travels as
 * lowercase hex text. The XOR pair keeps no state and uses whatever key the caller passes, so
 * decoding with the same key reverses encoding. Both AES methods read the static aesKey and aesIv,
 * and toHex and hexToBytes convert between ciphertext bytes and text.
 */
package com.ellania.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
  /**
   * Both AES methods use the bytes of this string as the raw key, so their count must be 16, 24 or
   * 32 or cipher init fails. The IV below must encode to 16 bytes for CBC.
   */
  private static String aesKey = "YOUR_AES_KEY_16B";
  private static String aesIv = "YOUR_AES_IV_16B_";
  public static final String secretToken = "YOUR_SECRET_TOKEN";

  public static String xorEncodeUrl(String str, String secret_key) {
    String value = xorEncode(str, secret_key);
    // Empty input, an empty key and a failed encode all end as an empty result here, because null
    // and empty both fail the isEmpty check.
    return (!TextUtils.isEmpty(value)) ? URLEncoder.encode(value) : "";
  }

  public static String xorEncode(String str, String secret_key) {
    String result = "";
    byte[] b_source;
    if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(secret_key)) {
      b_source = str.getBytes();
      int ksl = secret_key.length();
      int be = b_source.length;
      byte[] ts = new byte[b_source.length];
      for (int i = 0; i < be; i++) {
        // The key repeats cyclically: with a three-character key, source byte 4 is XORed with key
        // character 1. The byte cast keeps only the low 8 bits of the result.
        int ki = i % ksl;
        int diff = b_source[i] ^ secret_key.charAt(ki);
        ts[i] = (byte) diff;
      }

      try {
        // Base64.DEFAULT inserts line breaks into long output, so callers who need to put the text
        // in a URL should go through xorEncodeUrl.
        result = new String(Base64.encode(ts, Base64.DEFAULT), "utf-8");
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
        result = null;
      }
    }
    return result;
  }

  public static String xorDecode(String str, String secret_key) {
    String result = "";
    byte[] ts = null;
    if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(secret_key)) {
      // The input is URL-decoded first, so output from xorEncodeUrl can be passed back unchanged.
      // XOR with the same key undoes itself, so the loop below mirrors xorEncode.
      ts = Base64.decode(URLDecoder.decode(str), Base64.NO_WRAP);
      int ksl = secret_key.length();
      int be = ts.length;
      byte[] ds = new byte[ts.length];
      for (int i = 0; i < be; i++) {
        int ki = i % ksl;
        int diff = ts[i] ^ secret_key.charAt(ki);
        ds[i] = (byte) diff;
      }
      try {
        result = new String(ds);
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
        result = null;
      }
    }
    return result;
  }

  /**
   * AES加密
   */
  public static byte[] aesEncrypt(String source) throws Exception {
    IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
    SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
    Cipher cipher = null;

    try {
      cipher = Cipher.getInstance("AES/CBC/NoPadding");
    } catch (NoSuchAlgorithmException e) {

      ThrowableExtension.printStackTrace(e);
    } catch (NoSuchPaddingException nspe) {
      ThrowableExtension.printStackTrace(nspe);
    }
    // With NoPadding, the source's byte length must be a multiple of 16 or doFinal throws, which
    // reaches the caller as an exception prefixed with [encrypt]. An empty source or a missing
    // cipher falls through to the Empty string exception.
    if ((source != null) && (source.length() != 0) && (cipher != null)) {
      try {
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(source.getBytes());
        // The caller gets the bytes of the hex text, not the raw ciphertext, so 16 ciphertext
        // bytes come back as 32 ASCII bytes.
        String encryptStr = toHex(encrypted);
        return encryptStr.getBytes();
      } catch (Exception e) {
        throw new Exception("[encrypt] " + e.getMessage());
      }

    }

    throw new Exception("Empty string");
  }

  /**
   * AES解密
   */
  public static byte[] aesDecrypt(String str) {
    byte[] denrypted = null;
    IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
    SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
    Cipher cipher = null;
    try {
      cipher = Cipher.getInstance("AES/CBC/NoPadding");
    } catch (NoSuchAlgorithmException e) {

      ThrowableExtension.printStackTrace(e);
    } catch (NoSuchPaddingException nspe) {
      ThrowableExtension.printStackTrace(nspe);
    }
    // Expects the hex form that aesEncrypt produces. Any failure is printed and leaves the result
    // null, and no bytes are stripped from the plaintext because no padding scheme is used.
    if ((str != null) && (str.length() != 0) && (cipher != null)) {
      try {
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        denrypted = cipher.doFinal(hexToBytes(str));
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      }

    }

    return denrypted;
  }

  private static String toHex(byte[] buf) {
    if (buf == null) {
      return null;
    }
    String result = "";
    for (int i = 0; i < buf.length; i++) {
      // Values below 16 get a leading zero so that every byte is exactly two characters: 0x0F
      // gives 0f, not f.
      if ((buf[i] & 0xFF) < 16) {
        result = result + "0" + Integer.toHexString(0xFF & buf[i]);
      } else {
        result = result + Integer.toHexString(0xFF & buf[i]);
      }
    }

    return result;
  }

  private static byte[] hexToBytes(String hexString) {
    if ((hexString == null) || (hexString.length() < 2)) {
      return null;
    }
    // Odd-length input loses its last character, so 0a1 yields the single byte 0x0A. A non-hex
    // character makes parseInt throw.
    int l = hexString.length() / 2;
    byte[] bytes = new byte[l];
    for (int i = 0; i < l; i++) {
      bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
    }

    return bytes;
  }

}
