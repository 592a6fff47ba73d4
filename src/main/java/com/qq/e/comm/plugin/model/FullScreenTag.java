package com.qq.e.comm.plugin.model;

/**
 * One tag chip of an ad: its text, and the URL of an icon shown before it, or null.
 */
public class FullScreenTag
{
  public final String text;
  public final String iconUrl;

  public FullScreenTag( String text, String iconUrl ) {
    this.text = text;
    this.iconUrl = iconUrl;
  }
}
