package com.tortatix.easdk_base.bean;

/**
 * The SDK server's answer: {"code": 0, "msg": "...", "result": {...}}. Code 0 is success; any
 * other code is a failure the server explains in msg.
 */
public class StandardBaseResult<T> {

    public static final int CODE_SUCCESS = 0;

    private int code;

    private String msg;

    private T result;

    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "StandardBaseResult{code=" + code + ", msg=" + msg + ", result=" + result + "}";
    }
}
