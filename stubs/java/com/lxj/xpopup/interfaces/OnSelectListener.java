// Stand-in for XPopup (com.lxj.xpopup): the row-choice callback of an attach list (not the real library).
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
