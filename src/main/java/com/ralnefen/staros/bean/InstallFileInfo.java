/*
 * Describes one apk copy ready to install, as getUpdateAppData fills it.
 */
package com.ralnefen.staros.bean;

import android.graphics.drawable.Drawable;

/**
 * 安装文件信息
 */
public class InstallFileInfo {
  public String appName;
  public String packageName;
  public String verName;
  public Drawable drawable;
  public int verCode;
  public String installPath;
}
