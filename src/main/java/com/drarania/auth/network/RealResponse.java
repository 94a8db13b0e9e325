/*
 * Mutable holder filled by AuthApiClient.execute with status, body and error details, then read by
 * parseResponseData and the expired-token check.
 */
package com.drarania.auth.network;

/**
 * 封装 HTTP 响应
 */
public class RealResponse {
    public int code;
    public long contentLength;
    public String result;
    public String errorMsg;
    public Exception exception;
    /** 网络层错误类型（0=无错误，否则为映射后的 HTTP 错误码）*/
    public int httpErrorCode = 0;

    @Override
    public String toString() {
        return "code: " + code + " result: " + result + " errorMsg : " + errorMsg + " exception: " + exception;
    }
}
