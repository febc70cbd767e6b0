/*
 * Thin wrappers over Apache Commons IO and java.io that turn an IOException into a false or null
 * result, so callers test a return value instead of catching.
 */
package com.xh.common.util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers on paths. Writers and copiers make the parent folders; they return false, and
 * readers null, when the disk refuses.
 */
public class FileUtil {

    /**
     * Makes the folder, with a ".nomedia" file so the media scanner leaves it out.
     */
    public static void initHideDirectory(String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            // An existing .nomedia file is left as it is, since createNewFile does nothing when
            // the file already exists.
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException ignored) {
        }
    }

    /**
     * Makes the file, empty, unless it exists.
     */
    public static void initFile(String filePath) {
        File file = new File(filePath);
        try {
            // touch also makes missing parent folders and updates the modification time of an
            // existing file.
            FileUtils.touch(file);
        } catch (IOException ignored) {
        }
    }

    public static boolean isFolderExist(String dirPath) {
        return new File(dirPath).isDirectory();
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && deleteFile(new File(filePath));
    }

    public static boolean deleteFile(File file) {
        // Only plain files are deleted; a folder path returns false without touching the folder.
        return file != null && file.isFile() && file.delete();
    }

    public static boolean deleteDirectoryFile(String dirPath) {
        // deleteQuietly removes a folder with all its content, or a single file, and returns false
        // instead of throwing.
        return FileUtils.deleteQuietly(new File(dirPath));
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        try {
            // copyFile makes the destination's parent folders and overwrites an existing
            // destination.
            FileUtils.copyFile(new File(srcPath), new File(dstPath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean moveFile(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        try {
            // The destination is cleared first because FileUtils.moveFile throws when the target
            // already exists.
            FileUtils.deleteQuietly(dst);
            FileUtils.moveFile(new File(srcPath), dst);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file name without its folder and extension: "a/b/c.webp" gives "c".
     */
    public static String getFileName(String path) {
        return FilenameUtils.getBaseName(path);
    }

    public static String getFileExtension(String path) {
        // Returns the text after the last dot of the name, or an empty string when there is none:
        // "a/b/c.webp" gives "webp".
        return FilenameUtils.getExtension(path);
    }

    public static String getFileNameWithExtension(String path) {
        return FilenameUtils.getName(path);
    }

    public static String readFile(String filePath) {
        try {
            return FileUtils.readFileToString(new File(filePath), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the file's content with the text; false for null text.
     */
    public static boolean writeFile(String filePath, String content) {
        return content != null && writeFileNoJudge(filePath, content, false);
    }

    public static boolean writeFileNoJudge(String filePath, String content, boolean append) {
        try {
            // A null content is written as an empty string, so with append false the file is
            // emptied; writeStringToFile makes the parent folders.
            FileUtils.writeStringToFile(new File(filePath), content == null ? "" : content, StandardCharsets.UTF_8, append);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeFile(String filePath, InputStream in, boolean append) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        // Declaring the given stream in the try closes it along with the output, whether the copy
        // ends normally or fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
