/*
 * A plain holder for one file row: name, Path, type, duration text, a quantity and the icselect
 * flag.
 */
package com.ralnefen.staros.bean;

public class FileInfo {

    public String name;
    public String Path;
    public String type;
    public String duration;
    public int quantity;
    /**
     * Defaults to false, so getIcselect returns false, not null, until another value is set.
     */
    public Boolean icselect = false;

    public FileInfo() {
    }

    /**
     * The parameter order differs from the field order: icselect comes third, before duration and
     * type.
     */
    public FileInfo(String name, String Path, Boolean icselect, String duration, String type, int quantity) {
        this.name = name;
        this.Path = Path;
        this.icselect = icselect;
        this.duration = duration;
        this.type = type;
        this.quantity = quantity;
    }

    public Boolean getIcselect() {
        return icselect;
    }

    public void setIcselect(Boolean icselect) {
        this.icselect = icselect;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
