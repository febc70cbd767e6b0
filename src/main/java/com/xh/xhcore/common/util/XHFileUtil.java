package com.xh.xhcore.common.util;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File digests.
 */
public class XHFileUtil {
    /**
     * The file's MD5 in lower-case hex, or "" when it can't be read.
     */
    public static String getFileMD5ToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        } catch (IOException | NullPointerException e) {
            return "";
        }
    }
}
