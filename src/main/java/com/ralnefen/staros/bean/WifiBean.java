package com.ralnefen.staros.bean;

/** One scanned Wi-Fi network; level is the signal level 0..4 as text. */
public class WifiBean implements Comparable<WifiBean> {

    private String wifiName;
    private String capabilities;
    private String level;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /** Strongest signal first. */
    @Override
    public int compareTo(WifiBean o) {
        return Integer.parseInt(o.level) - Integer.parseInt(level);
    }

    /** The spinner shows the network name. */
    @Override
    public String toString() {
        return wifiName;
    }
}
