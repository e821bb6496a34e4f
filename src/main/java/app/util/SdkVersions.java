/*
 * Reports whether the device's API level, read from Build.VERSION.SDK_INT, is at or above a named
 * Android release. Each check compares against one private constant, so callers can guard
 * version-specific framework calls without repeating raw numbers.
 */
package app.util;

import android.os.Build;

/**
 * Allows for calls that depend on specific release versions of the Android framework.
 */
public final class SdkVersions {
  /**
   * Each constant is the public API level of the release it is named after; only the levels that
   * the checks below use are declared.
   */
  private static final int ICE_CREAM_SANDWICH_MR1 = 15;
  private static final int JELLY_BEAN = 16;
  private static final int JELLY_BEAN_MR1 = 17;
  private static final int JELLY_BEAN_MR2 = 18;
  private static final int KITKAT = 19;
  private static final int KITKAT_WATCH = 20;
  private static final int LOLLIPOP = 21;
  private static final int MARSHMALLOW = 23;
  private static final int NOUGAT = 24;
  private static final int OREO = 26;
  private static final int PIE = 28;
  private static final int Q = 29;
  private static final int R = 30;

  /**
   * Each check is an inclusive comparison: on an API 18 device, isAtLeastJellyBeanMr2 returns
   * true, while isAtLeastKitKat (19) returns false.
   */
  public static boolean isAtLeastJellyBeanMr2() {
    return Build.VERSION.SDK_INT >= JELLY_BEAN_MR2;
  }

  public static boolean isAtLeastJellyBeanMr1() {
    return Build.VERSION.SDK_INT >= JELLY_BEAN_MR1;
  }

  public static boolean isAtLeastJellyBean() {
    return Build.VERSION.SDK_INT >= JELLY_BEAN;
  }

  public static boolean isAtLeastIceCreamSandwichMr1() {
    return Build.VERSION.SDK_INT >= ICE_CREAM_SANDWICH_MR1;
  }

  public static boolean isAtLeastKitKat() {
    return Build.VERSION.SDK_INT >= KITKAT;
  }

  public static boolean isAtLeastKitKatWatch() {
    return Build.VERSION.SDK_INT >= KITKAT_WATCH;
  }

  public static boolean isAtLeastLollipop() {
    return Build.VERSION.SDK_INT >= LOLLIPOP;
  }

  public static boolean isAtLeastMarshmallow() {
    return Build.VERSION.SDK_INT >= MARSHMALLOW;
  }

  public static boolean isAtLeastNougat() {
    return Build.VERSION.SDK_INT >= NOUGAT;
  }

  public static boolean isAtLeastOreo() {
    return Build.VERSION.SDK_INT >= OREO;
  }

  public static boolean isAtLeastPie() {
    return Build.VERSION.SDK_INT >= PIE;
  }

  public static boolean isAtLeastQ() {
    return Build.VERSION.SDK_INT >= Q;
  }

  public static boolean isAtLeastR() {
    return Build.VERSION.SDK_INT >= R;
  }

  /**
   * This method and isAtLeastCupcake return true without reading SDK_INT, so they give the same
   * answer on every device.
   */
  public static boolean isAtLeastDonut() {
    return true;
  }

  public static boolean isAtLeastCupcake() {
    return true;
  }
}
