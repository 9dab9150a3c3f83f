// Stand-in for AndroidAutoSize (me.jessyan.autosize): the sub-unit the app picks (not the real library).
package me.jessyan.autosize.unit;

public enum Subunits {
    MM
}
