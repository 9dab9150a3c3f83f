// Stand-in for XPopup (com.lxj.xpopup): where a popup sits relative to its view, as the app picks it (not the real library).
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Bottom
}
