// Stand-in for AndroidAutoSize (me.jessyan.autosize): takes the options it is given, keeps none and
// adapts nothing, so screens keep the device's own density (not the real library).
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private final UnitsManager unitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setLog(boolean log) {
        return this;
    }

    /** Nothing is adapted here, so the listener is never called. */
    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
