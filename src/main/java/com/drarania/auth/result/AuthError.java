/*
 * Carries an error code and message fixed at construction, plus an optional map of extra details
 * that stays null until setExtraInfo is called and is printed by toString.
 */
package com.drarania.auth.result;

import java.util.Map;

public class AuthError {

    private int code;
    private String msg;

    private Map<String,Object> extraInfo;

    public AuthError(int errorCode, String errorMsg) {
        this.code = errorCode;
        this.msg = errorMsg;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return msg;
    }

    /**
     * Set extra error information.
     */
    public void setExtraInfo(Map<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Get extra error information.
     */
    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "code: " + code + "  msg: " + msg + " extraInfo " + extraInfo;
    }

}
