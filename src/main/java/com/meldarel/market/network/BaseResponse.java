/*
 * Common reply envelope: a success flag, an error message and a payload of generic type T.
 */
package com.meldarel.market.network;

/**
 * 服务器返回的统一结构
 */
public class BaseResponse<T> {
    private boolean success;
    private String errorMsg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
