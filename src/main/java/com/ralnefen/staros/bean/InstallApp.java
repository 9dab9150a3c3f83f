/*
 * Built with the setters and serialized by toString through Gson. Gson reads the private fields
 * directly, so the JSON keys are the field names serialNumber, deviceApps, appIcon, appName and
 * appPackage.
 */
package com.ralnefen.staros.bean;

import com.google.gson.Gson;

import java.util.List;

/** The installed-app list of this device, pushed to the management server as JSON. */
public class InstallApp {

    private String serialNumber;
    private List<DeviceAppsBean> deviceApps;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDeviceApps(List<DeviceAppsBean> deviceApps) {
        this.deviceApps = deviceApps;
    }

    /** The JSON body that is pushed. */
    @Override
    public String toString() {
        // Creates a new Gson on each call; fields that were never set are left out, since Gson
        // skips nulls by default.
        return new Gson().toJson(this);
    }

    public static class DeviceAppsBean {
        private String appIcon;
        private String appName;
        private String appPackage;

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setAppPackage(String appPackage) {
            this.appPackage = appPackage;
        }
    }
}
