package com.qq.e.comm.plugin.model;

/**
 * The advertised app's name, version and developer.
 */
public class AppInfo
{
  public final String name;
  public final String version;
  public final String developer;

  public AppInfo( String name, String version, String developer ) {
    this.name = name;
    this.version = version;
    this.developer = developer;
  }
}
