package com.qq.e.comm.plugin.util;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtil
{
  /**
   * A filled rectangle with corners of radius pixels, in color at alpha (0 to 255).
   */
  public static GradientDrawable createRoundRectDrawable( int radius, int color, int alpha ) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setCornerRadius( radius );
    drawable.setColor( color );
    drawable.setAlpha( alpha );
    return drawable;
  }
}
