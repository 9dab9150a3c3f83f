/*
 * Chooses a serial device file from the device model string reported by Build.MODEL.
 */
package com.ralnefen.staros.utils;

import android.os.Build;

import java.io.File;

public class SerialPortFileUtil {

    public static File getSerialPortFile() {
        File file = null;
        String model = Build.MODEL;
        if ("rk312x".equals(model)) {
            file = new File("/dev/ttyS0");
        } else if ("rk3288".equals(model)) {
            file = new File("/dev/ttyS1");
        } else if ("rk3188".equals(model)) {
            file = new File("/dev/ttyS3");
        }
        // Any model other than the three listed returns null, so callers must check for it.
        return file;
    }
}
