/*
 * Computes MD5 digests as 32-character lowercase hex for strings, byte arrays and files. fileMd5
 * picks how a file is hashed by API level: by streaming 1 KB chunks or by memory-mapping the whole
 * file. Three separate hex encoders are used, and all give the same two lowercase digits per byte.
 * Failures usually yield an empty string, though md5 returns null if MD5 is unavailable.
 */
package com.ellania.utils;

import android.os.Build;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
  public static String md5(String source) {
    String s = null;
    // Null and empty input both return an empty string rather than the digest of zero bytes.
    if (TextUtils.isEmpty(source)) {
      return "";
    }
    try {
      MessageDigest alga = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset, so non-ASCII text is hashed in that encoding.
      alga.update(source.getBytes());
      byte[] digesta = alga.digest();
      StringBuffer hexString = new StringBuffer("");
      for (int i = 0; i < digesta.length; i++) {
        int count = digesta[i];
        // Adding 256 maps a signed byte into 0..255, so byte -1 becomes 255 and prints ff. Values
        // below 16 get a leading zero, so 5 prints 05.
        if (count < 0) {
          count += 256;
        }
        if (count < 16) {
          hexString.append("0");
        }
        hexString.append(Integer.toHexString(count));
      }
      s = hexString.toString();
    } catch (NoSuchAlgorithmException ex) {

      ThrowableExtension.printStackTrace(ex);
    }
    return s;
  }

  public static String fileMd5(File file) {
    // API levels below 11 take the streaming path, and newer ones map the file into memory.
    if (Build.VERSION.SDK_INT < 11) {
      return fileMd5Streamed(file);
    }

    return fileMd5Mapped(file);
  }


  public static String fileMd5Streamed(File file) {

    // A missing file gives an empty string, and a read error also ends as an empty string once the
    // stack trace is printed.
    if ((file == null) || (!file.exists())) {
      return "";
    }

    int buf_size = 1024;
    byte[] buffer = new byte[buf_size];

    FileInputStream fp = null;
    MessageDigest md5;
    String hash;
    try {
      md5 = MessageDigest.getInstance("MD5");
      fp = new FileInputStream(file);
      int len; //received len
      while (true) {
        len = fp.read(buffer, 0, buf_size);
        if (len == -1) {
          break;
        }
        md5.update(buffer, 0, len);
      }
      hash = toHexDigest(md5.digest());
    } catch (Exception e) {

      ThrowableExtension.printStackTrace(e);
      hash = "";
    } finally {
      if (fp != null) {
        try {
          fp.close();
        } catch (IOException e) {

          ThrowableExtension.printStackTrace(e);
        }
      }
    }
    return hash;
  }

  private static String toHexDigest(byte[] bt) {

    if (bt == null) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    int bit;
    for (int i = 0; i < bt.length; i++) {
      // The unsigned shift followed by the mask extracts the high nibble even for negative bytes.
      // 0xAB is read as -85 and gives 0xA on the first pass, then 0xB once bit is reset to the low
      // nibble. 0x30 and 0x61 are the ASCII codes of 0 and a.
      bit = (bt[i] >>> 0x4) & 0xF;
      for (int j = 0; j < 2; j++) {
        if ((bit >= 0) && (bit <= 9)) {
          sb.append((char) (0x30 + bit));
        } else {
          sb.append((char) (0x61 + (bit - 0xA)));
        }
        bit = bt[i] & 0xF;
      }
    }
    return sb.toString();
  }


  public static String fileMd5Mapped(File file) {
    if (file == null) {
      return "";
    }
    FileInputStream fis = null;
    try {
      MessageDigest digester = MessageDigest.getInstance("MD5");
      fis = new FileInputStream(file);
      FileChannel ch = fis.getChannel();
      // The whole file length is mapped read-only as one region. Any failure, a missing file
      // included, returns an empty string.
      ByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
      digester.update(byteBuffer);
      byte[] bytes = digester.digest();
      return bytesToHex(bytes);
    } catch (Exception e) {
      return "";
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception e) {
        }
      }
    }
  }

  protected static char[] HEX_DIGITS = new char[]{
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };

  /**
   * Unlike md5, there is no empty check, so an empty array is hashed normally. Any exception
   * yields an empty string.
   */
  public static String md5OfBytes(byte[] content) {
    String s = null;
    try {
      MessageDigest alga = MessageDigest.getInstance("MD5");
      alga.update(content);
      byte[] digesta = alga.digest();
      StringBuffer hexString = new StringBuffer("");
      for (int i = 0; i < digesta.length; i++) {
        int count = digesta[i];
        if (count < 0) {
          count += 256;
        }
        if (count < 16) {
          hexString.append("0");
        }
        hexString.append(Integer.toHexString(count));
      }
      s = hexString.toString();
    } catch (Exception ex) {

      ThrowableExtension.printStackTrace(ex);
      s = "";
    }
    return s;
  }


  private static String bytesToHex(byte[] bytes) {
    if (bytes == null) {
      return "";
    }
    return toHexRange(bytes, 0, bytes.length);
  }

  private static String toHexRange(byte[] bytes, int start, int length) {
    StringBuffer r = new StringBuffer(length * 2);
    for (int i = start; i < start + length; i++) {
      appendHexByte(bytes[i], r);
    }
    return r.toString();
  }

  private static void appendHexByte(byte b, StringBuffer buf) {
    // Masking with 0xf0 before the shift keeps the index in 0..15 for negative bytes: 0xAB selects
    // HEX_DIGITS[10] and [11], giving ab.
    char highDigit = HEX_DIGITS[(b & 0xf0) >> 4];
    char lowDigit = HEX_DIGITS[b & 0xf];
    if (buf != null) {
      buf.append(highDigit);
      buf.append(lowDigit);
    }
  }

}
