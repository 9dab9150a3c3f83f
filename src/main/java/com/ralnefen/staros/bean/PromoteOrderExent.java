package com.ralnefen.staros.bean;

/** EventBus event carrying a storage path to search, or "dismissDialog". */
public class PromoteOrderExent {

    private String message;

    public PromoteOrderExent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
