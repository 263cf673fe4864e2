package com.belrebex.hitmanbloodmoney_android;

public final class BuildConfig {
  public static final String VERSION_NAME = "1.3RC9";
  public static final int VERSION_CODE = 83685;
}
