// Stand-in for AndroidAutoSize (me.jessyan.autosize): the sub-units it can adapt (not the real library).
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE, PT, IN, MM
}
