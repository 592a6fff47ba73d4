/*
 * Holds one ad's texts, image URLs, app info and tag list in final fields that the constructor
 * sets once and plain getters read.
 */
package com.qq.e.comm.plugin.model;

import java.util.List;

/**
 * The ad a card shows, filled by the card's creator. The app info and the tags may be null.
 */
public class BaseAdInfo
{
  private final String title;
  private final String description;
  private final String iconUrl;
  private final String logoUrl;
  private final String buttonText;
  private final AppInfo appInfo;
  /**
   * The list passed in is kept as it is, and getFullScreenTags hands back that same list.
   * TaggedAdCardTest expects no tag row for an empty list and none for null.
   */
  private final List<FullScreenTag> fullScreenTags;

  public BaseAdInfo( String title, String description, String iconUrl, String logoUrl,
      String buttonText, AppInfo appInfo, List<FullScreenTag> fullScreenTags ) {
    this.title = title;
    this.description = description;
    this.iconUrl = iconUrl;
    this.logoUrl = logoUrl;
    this.buttonText = buttonText;
    this.appInfo = appInfo;
    this.fullScreenTags = fullScreenTags;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getLogoUrl() {
    return logoUrl;
  }

  public String getButtonText() {
    return buttonText;
  }

  public AppInfo getAppInfo() {
    return appInfo;
  }

  public List<FullScreenTag> getFullScreenTags() {
    return fullScreenTags;
  }
}
