/*
 * Holds one app for a list: its label, icon, package name, version name and the icselect flag.
 */
package com.ralnefen.staros.bean;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String appName;
    public Drawable drawable;
    public String packageName;
    public String verName;
    /**
     * Starts as false, so an object made with the empty constructor has false rather than null.
     */
    public Boolean icselect = false;

    public AppInfo() {
    }

    public AppInfo(String appName, Drawable drawable, String packageName, String verName, Boolean icselect) {
        this.appName = appName;
        this.drawable = drawable;
        this.packageName = packageName;
        this.verName = verName;
        this.icselect = icselect;
    }

    public void setIcselect(Boolean icselect) {
        this.icselect = icselect;
    }
}
