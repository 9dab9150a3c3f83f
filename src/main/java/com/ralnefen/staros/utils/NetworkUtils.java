/*
 * Network helpers. One asks the connectivity service whether the active network is connected. The
 * other finds the wlan0 MAC address, trying the sysfs file first and the interface list second,
 * and returns an empty string rather than null when neither gives one.
 */
package com.ralnefen.staros.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    // True when the active network is connected
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the NetworkInfo is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * MAC address of wlan0, e.g. "02:00:00:44:55:66": read from /sys/class/net/wlan0/address,
     * else from the network interface. Returns "" when unknown.
     */
    public static String getMacAddress() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"))) {
            String line = reader.readLine();
            // A blank first line is not taken as an address, so the interface list is tried
            // instead.
            if (line != null && !line.trim().isEmpty()) {
                return line.trim();
            }
        } catch (Exception e) {
            // fall back to the network interface
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();
                // If wlan0 has no hardware address, the method returns "" at once.
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // A colon goes before every byte except the first, so a 6-byte address becomes
                    // six pairs such as 02:00:00:44:55:66.
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
