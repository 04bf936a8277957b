package com.sollavio.shdsds.az.huawei;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sollavio.shdsds.az.huawei";
  public static final String BUILD_TYPE = "release";
  public static final String SCREEN_ORIENTATION = "portrait";
  public static final int VERSION_CODE = 1001009;
  public static final String VERSION_NAME = "1.1.9";

  public static final String SOFTWARE_COPYRIGHT_NUMBER = "软著认000000000号";
  public static final String OWNER = "示例工作室";
  public static final String COPYRIGHT_OWNER = "示例工作室";
  public static final String USER_AGREEMENT_URL = "https://agreement.example/user_agreement.html?appCompany=%E7%A4%BA%E4%BE%8B%E5%B7%A5%E4%BD%9C%E5%AE%A4";
  public static final String PRIVACY_POLICY_URL = "https://privacy.example/privacy_policy.html?appCompany=%E7%A4%BA%E4%BE%8B%E5%B7%A5%E4%BD%9C%E5%AE%A4";
}
