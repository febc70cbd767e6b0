/*
 * Checked exception that carries a short numeric code beside its message; getCode reads the code
 * back.
 */
package com.xh.common.exception;

/**
 * 图片文件夹异常，code：1 无 SD 卡，2 文件夹创建失败
 */
public class IMGException extends Exception {
    private final short code;

    public IMGException(short code, String message) {
        super(message);
        this.code = code;
    }

    public short getCode() {
        return code;
    }
}
