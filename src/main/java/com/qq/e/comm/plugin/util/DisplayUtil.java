package com.qq.e.comm.plugin.util;

import android.content.Context;

public class DisplayUtil
{
  /**
   * dp to whole pixels by the screen's density, rounded.
   */
  public static int dpToPx( Context context, int dp ) {
    return Math.round( dpToPx( context, (float) dp ) );
  }

  public static float dpToPx( Context context, float dp ) {
    return dp * context.getResources().getDisplayMetrics().density;
  }
}
