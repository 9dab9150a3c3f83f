package com.ralnefen.staros.utils;

/**
 * Reboot and power-off of the device, through root commands.
 */
public class SystemOperate {

    public void rebootSystem() {
        Rootcommands.runRootCommand("reboot");
    }

    public void shutDown() {
        Rootcommands.runRootCommand("reboot -p");
    }
}
