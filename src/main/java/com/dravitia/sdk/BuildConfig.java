package com.dravitia.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravitia.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String PROP_GAME_SCREEN_ORIENTATION = "portrait";
  public static final boolean SUPPORT_WECHAT_PAY = true;
  public static final boolean SUPPORT_WECHAT_LOGIN = true;
  public static final boolean SUPPORT_ALI_PAY = true;
  public static final boolean SUPPORT_IRON_SOURCE_ADVERT = false;
  public static final boolean SUPPORT_TOUTIAO_ADVERT = true;
  public static final boolean NEED_GDT_ADVERT = false;
  public static final boolean NEED_GDT_ADVERT_TRACKING = false;
  public static final boolean SUPPORT_AD_TIMING_ADVERT = false;
  public static final boolean SUPPORT_TOUTIAO_ADVERT_STATISTIC = true;
  public static final boolean NEED_YOMOB_ADVERT = false;
  public static final boolean NEED_VLION_ADVERT = false;
  public static final boolean NEED_REYUN = false;
  public static final boolean NEED_VIVOAPP = false;
  public static final boolean NEED_OPPOAPP = false;
  public static final boolean NEED_BAIDUAPP = false;
  public static final boolean NEED_GOOGLE_SERVICES = true;
  public static final boolean NEED_MULTI_ADVERTS = false;
  public static final String LOCAL_PUSH_INTENT_FILTER_ACTION = "com.dravitia.zombiewar2cn.apiwrapper.localpush.AlarmService";
}
