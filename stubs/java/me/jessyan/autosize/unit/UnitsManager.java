// Stand-in for AndroidAutoSize (me.jessyan.autosize): keeps the design size and unit options it is given (not the real library).
package me.jessyan.autosize.unit;

public class UnitsManager {

    private float designWidth;
    private float designHeight;
    private boolean supportDP = true;
    private Subunits supportSubunits = Subunits.NONE;

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public UnitsManager setDesignSize(float designWidth, float designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        return this;
    }

    public UnitsManager setSupportSubunits(Subunits supportSubunits) {
        this.supportSubunits = supportSubunits;
        return this;
    }
}
