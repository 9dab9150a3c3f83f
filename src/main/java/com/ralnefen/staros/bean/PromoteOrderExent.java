package com.ralnefen.staros.bean;

/** EventBus event carrying a storage path to search, or "dismissDialog". */
public class PromoteOrderExent {

    private String date;

    public PromoteOrderExent(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
