package com.qq.e.comm.plugin.appcard;

import com.qq.e.comm.plugin.model.AppInfo;

/**
 * Texts the cards build from the ad.
 */
public class AppCardTexts
{
  /**
   * The compact installed card's one-line app info; empty for an ad without one.
   */
  public static String formatAppInfo( AppInfo appInfo ) {
    if ( appInfo == null ) {
      return "";
    }
    return "应用：" + appInfo.name + " | 版本：" + appInfo.version + " | 开发者：" + appInfo.developer;
  }
}
