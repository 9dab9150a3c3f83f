// Stand-in for AndroidAutoSize (me.jessyan.autosize): takes the design size and unit options, and keeps none (not the real library).
package me.jessyan.autosize.unit;

public class UnitsManager {

    public UnitsManager setSupportDP(boolean supportDP) {
        return this;
    }

    public UnitsManager setDesignSize(float designWidth, float designHeight) {
        return this;
    }

    public UnitsManager setSupportSubunits(Subunits supportSubunits) {
        return this;
    }
}
