package com.drarania.purchase;

/**
 * A failed purchase call: the store's response code and its message.
 */
public class PurchaseError {
    private final int code;
    private final String msg;

    public PurchaseError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
