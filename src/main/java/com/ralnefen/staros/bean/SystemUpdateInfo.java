/*
 * Holds the fields shown for one system update entry: resource ids, package details and an icon
 * drawable.
 */
package com.ralnefen.staros.bean;

import android.graphics.drawable.Drawable;

public class SystemUpdateInfo {
  public int type;
  public int update;
  public int dismiss;
  public int icon;
  public int sysName;
  public String size;
  public String version;
  public String fullpackage;
  public String md5;
  public String changeLog;
  public Drawable drawable;
}
