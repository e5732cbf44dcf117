/*
 * Small static helpers for random ids, thread descriptions, assertions and map lookups with a
 * default.
 */
package com.obravex.mediasdk.util;

import java.util.Map;
import java.util.Random;

public class AMRTCUtils {
  private final static String ALLOW_STRING = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * One generator, seeded with the clock when the class loads, is shared by every randomId call.
   */
  private final static Random mRandom = new Random(System.currentTimeMillis());

  private static String randomId(int length) {
    StringBuilder stringBuilder = new StringBuilder(length);
    final int maxNum = ALLOW_STRING.length();
    int i;

    for (i = 0; i < length; ++i) {
      // Each character is drawn independently from the 62 letters and digits.
      stringBuilder.append(ALLOW_STRING.charAt(mRandom.nextInt(maxNum)));
    }
    return stringBuilder.toString();
  }

  /**
   * The result is 32 random alphanumeric characters, with no hyphens or version digits.
   */
  public static String generateUUID() {
    int length = 32;
    return randomId(length);
  }

  public static String getThreadInfo() {
    return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId()
        + "]";
  }

  public static void assertIsTrue(boolean condition) {
    if (!condition) {
      throw new AssertionError("Expected condition to be true");
    }
  }

  public static <K, V> V getOrDefault(Map<K, V> map, K key, V defValue) {
    V v;
    // containsKey is checked only when get returns null, so a key stored with a null value returns
    // null, not the default.
    return (((v = map.get(key)) != null) || map.containsKey(key)) ? v : defValue;
  }
}
