/*
 * Returns the byte size of a file, or the sum over every file beneath a folder, walking it
 * recursively.
 */
package com.xh.common.util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 文件大小工具
 */
public class FileSizeUtil {

    /**
     * 获取文件大小（字节），目录为其下所有文件之和
     */
    public static long getFileSize(String path) throws FileNotFoundException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        return getSize(file);
    }

    private static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when the folder cannot be read; such a folder then counts as 0
        // bytes.
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
