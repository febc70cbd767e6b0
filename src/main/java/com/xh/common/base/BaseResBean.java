package com.xh.common.base;

/**
 * Envelope of every response: the service's code (200 is success) and message.
 */
public class BaseResBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
