package com.ixvotro.punjabistatus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvotro.punjabistatus";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 115;
  public static final String VERSION_NAME = "8.0";
  public static final String AdmobAppId = "ca-app-pub-0000000000000000~0000000000";
  public static final String AdmobBannerAd = "ca-app-pub-0000000000000000/0000000000";
  public static final String AdmobBannerAdTestId = "ca-app-pub-3940256099942544/6300978111";
  public static final String AdmobInterstitialAd = "ca-app-pub-0000000000000000/0000000000";
  public static final String AdmobInterstitialAdTestId = "ca-app-pub-3940256099942544/1033173712";
  public static final String AdmobPubId = "pub-0000000000000000";
  public static final String ApiKey = "YOUR_API_KEY";
  public static final String FacebookAppId = "YOUR_FACEBOOK_APP_ID";
  public static final String FacebookLoginProtocolScheme = "fbYOUR_FACEBOOK_APP_ID";
  public static final String FacebookPageId = "YOUR_FACEBOOK_PAGE_ID";
  public static final String FacebookPageUrl = "https://facebook.com/examplepage";
  public static final String ServiceUrl = "https://service.example/authorsys/";
  public static final String ServiceUrlUnsecured = "http://service.example/authorsys/";
}
