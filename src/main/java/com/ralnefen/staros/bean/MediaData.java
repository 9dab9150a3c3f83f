/*
 * Mutable record for one media entry: a label tv, a path, an int iv, a type string, a selection
 * flag and a quantity, reachable both as public fields and through getters and setters.
 */
package com.ralnefen.staros.bean;

public class MediaData {

    public int iv ;
    public String tv ,type ;
    /**
     * Starts false with the no-arg constructor, but the full constructor stores whatever Boolean
     * it gets, null included.
     */
    public Boolean icselect = false ;
    public String path ;
    public int quantity;

    public MediaData() {
    }

    public MediaData(String tv, String path, int iv, String type, Boolean icselect , int quantity) {
        this.tv = tv;
        this.path = path ;
        this.iv = iv;
        this.type = type ;
        this.icselect = icselect ;
        this.quantity = quantity;
    }

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        this.tv = tv;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIv() {
        return iv;
    }

    public void setIv(int iv) {
        this.iv = iv;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIcselect() {
        return icselect;
    }

    public void setIcselect(Boolean icselect) {
        this.icselect = icselect;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
