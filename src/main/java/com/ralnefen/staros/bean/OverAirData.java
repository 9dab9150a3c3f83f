/*
 * Carries update data parsed from server JSON: ROM fields, apk fields, a list of per-build entries
 * and device details. The device fields start as the running device's Build values when an object
 * is constructed, and the setters replace them. The version and time getters recompute their
 * fields from the incremental build string on every call. The static constants hold command
 * strings and the path of the command file.
 */
package com.ralnefen.staros.bean;

import android.os.Build;
import android.os.Environment;

import java.util.List;

public class OverAirData {
  public static final String WipeCacheCommand = "--wipe_cache";// 清除缓存
  public static final String WipeDataCommand = "--wipe_data";// 清除数据
  /**
   * Ends in "=", so a package path is appended right after it with no separator.
   */
  public static final String BrushfirmCommand = "--update_package=";// 硬件刷机命令
    /**
     * Computed once, when the class loads, from the external storage directory at that moment.
     */
    public static final String CommandPath =
      Environment.getExternalStorageDirectory().getAbsolutePath()
          + "/AutoBrushTool/command";// 命令存储路径
  private List<DataBean> data;

  private String size;// OTA文件大小
  private String lastVersion;// 最新版本
  private String romName;// OTA文件名称
  private String md5;// MD5校验值
  private String updateLog;// 更新日志

  private String apkUrl;// APK更新地址
  private String apkVersion;// Apk最新版本
  private String updateInfo;// APK 更新日志
  /**
   * Set for each new object from Build. A parsed object keeps the device value for any of these
   * fields the JSON omits, and JSON values replace the rest.
   */
  private String phone_model = Build.MODEL;// 设备型号
  private String phone_Serial = Build.SERIAL;// 设备序列号
  private String phone_display = Build.DISPLAY;// 设备显示
  private String phone_version;// 设备版本号
  private String phone_time;// 设备时间

  public void setSize(String size){
    this.size = size;
  }

  public String getSize(){
   return this.size;
  }

  public void setLastVersion(String lastVersion) {
    this.lastVersion = lastVersion;
  }

  public String getLastVersion() {
    return lastVersion;
  }

  public void setRomName(String romName) {
    this.romName = romName;
  }

  public String getRomName() {
    return romName;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public String getMd5() {
    return md5;
  }

  public void setUpdateLog(String updateLog) {
    this.updateLog = updateLog;
  }

  public String getUpdateLog() {
    return updateLog;
  }

  public void setApkUrl(String apkUrl) {
    this.apkUrl = apkUrl;
  }

  public String getApkUrl() {
    return apkUrl;
  }

  public void setApkVersion(String apkVersion) {
    this.apkVersion = apkVersion;
  }

  public String getApkVersion() {
    return apkVersion;
  }

  public void setUpdateInfo(String updateInfo) {
    this.updateInfo = updateInfo;
  }

  public String getUpdateInfo() {
    return updateInfo;
  }

  public void setPhone_model(String phone_model) {
    this.phone_model = phone_model;
  }

  public String getPhone_model() {

    return phone_model;
  }

  public void setPhone_Serial(String phone_Serial) {
    this.phone_Serial = phone_Serial;
  }

  public String getPhone_Serial() {
    return phone_Serial;
  }

  public void setPhone_display(String phone_display) {
    this.phone_display = phone_display;
  }

  public String getPhone_display() {
    return phone_display;
  }

  public void setPhone_version(String phone_version) {
    this.phone_version = phone_version;
  }

  /**
   * Overwrites phone_version with the last two dot-separated parts of Build.VERSION.INCREMENTAL,
   * joined without a dot, e.g. "a.b.12.34" gives "1234". With no dot, the stored value, from the
   * setter or JSON, is returned as it is.
   */
  public String getPhone_version() {
    String[] parts = Build.VERSION.INCREMENTAL.split("\\.");
    if (parts.length > 1) {
      phone_version =
        Build.VERSION.INCREMENTAL.split("\\.")[parts.length - 2]
          + Build.VERSION.INCREMENTAL.split("\\.")[parts.length - 1];
    }
    return phone_version;
  }

  public void setPhone_time(String phone_time) {
    this.phone_time = phone_time;
  }

  /**
   * Keeps only the second-to-last part, so "a.b.12.34" gives "12". Like getPhone_version, it
   * writes the field, so a value set earlier is lost once the build string has a dot.
   */
  public String getPhone_time() {
    String[] parts = Build.VERSION.INCREMENTAL.split("\\.");
    if (parts.length > 1) {
      phone_time = Build.VERSION.INCREMENTAL.split("\\.")[parts.length - 2];
    }
    return phone_time;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  public List<DataBean> getData() {
    return data;
  }

  /**
   * One build entry in the data list. Gson fills its fields from JSON names that match the field
   * names.
   */
  public static class DataBean {
    private String brand;
    private String model;
    private String fullPackage;
    private String lastVersion;
    private String time;
    private String currentLog;
    private String changeLog;
    private String md5;
    private String serial;

    public void setBrand(String brand) {
      this.brand = brand;
    }

    public String getBrand() {
      return brand;
    }

    public void setModel(String model) {
      this.model = model;
    }

    public String getModel() {
      return model;
    }

    public void setFullPackage(String fullPackage) {
      this.fullPackage = fullPackage;
    }

    public String getFullPackage() {
      return fullPackage;
    }

    public void setLastVersion(String lastVersion) {
      this.lastVersion = lastVersion;
    }

    public String getLastVersion() {
      return lastVersion;
    }

    public void setTime(String time) {
      this.time = time;
    }

    public String getTime() {
      return time;
    }

    public void setCurrentLog(String currentLog) {
      this.currentLog = currentLog;
    }

    public String getCurrentLog() {
      return currentLog;
    }

    public void setChangeLog(String changeLog) {
      this.changeLog = changeLog;
    }

    public String getChangeLog() {
      return changeLog;
    }

    public void setMd5(String md5) {
      this.md5 = md5;
    }

    public String getMd5() {
      return md5;
    }

    public void setSerial(String serial) {
      this.serial = serial;
    }

    public String getSerial() {
      return serial;
    }

  }
}
