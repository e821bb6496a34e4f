package app.util;

import android.util.Base64;

/**
 * Base64 utility methods.
 */
public final class Base64Utils {

  /**
   * Encodes a byte array into a base64 string.
   *
   * @param input the input data
   * @return a base64 string, or null if the input is null
   */
  public static String encodeBase64(byte[] input) {
    if (input == null) {
      return null;
    }
    // DEFAULT inserts line breaks and padding, so the output is not URL-safe.
    return Base64.encodeToString(input, Base64.DEFAULT);
  }

  /**
   * Encodes a byte array into a URL- and filename-safe base64 string.
   *
   * @param input the input data
   * @return a base64 string with no line breaks and using "-" instead of "+" and "_" instead of "/"
   */
  public static String encodeBase64UrlSafe(byte[] input) {
    if (input == null) {
      return null;
    }
    return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_WRAP);
  }

  /**
   * Encodes a byte array into a URL- and filename-safe base64 string with no padding.
   *
   * @param input the input data
   * @return a base64 string with no line breaks and using "-" instead of "+" and "_" instead of "/"
   */
  public static String encodeBase64UrlSafeNoPadding(byte[] input) {
    if (input == null) {
      return null;
    }
    // Without padding, a 1-byte input encodes to 2 characters instead of 4.
    return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
  }

}
