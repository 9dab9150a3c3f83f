/*
 * Holds two int ids, pic and txtId, for one settings entry; both are set in the constructor.
 */
package com.ralnefen.staros.bean;

public class SettingItem {
  int pic ;
  int txtId ;

    public SettingItem(int pic, int txtId) {
        this.pic = pic;
        this.txtId = txtId;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public int getTxtId() {
        return txtId;
    }

    public void setTxtId(int txtId) {
        this.txtId = txtId;
    }
}
