/*
 * Appends timestamped lines to an operation log file from one background writer thread.
 * saveLogToQueue formats a line, puts it on a bounded queue that drops the oldest lines, and wakes
 * the writer. The writer waits on fileNameInit until init supplies a directory, then opens the
 * file in append mode and writes queued lines one at a time. Before each write, a file over 3 MB
 * is copied to operlog1.txt and started afresh. save and writeFile are a separate synchronous path
 * that writes straight to the file with its own rotation.
 */
package com.xh.common.log;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.xh.common.util.FileUtil;
import com.xh.xhcore.common.util.XHSPUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.io.FileUtils;

public class OperationFileHelper {
    private static final String TAG = "OperationFileHelper";

    public static final String OPERATION_LOG = "oper_log";

    private static final int BUFFER_SIZE = 1024 / 4;

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes; once the file is longer than this, the next write rotates
     * it.
     */
    private static final int MAX_FILE_SIZE = 3 * 1024 * 1024;
    /**
     * Holding more lines than this makes saveLogToQueue poll away the oldest: when the 20,001st
     * line is queued, the first one is discarded.
     */
    private static final int MAX_QUEUE_SIZE = 20000;

    private static final String BLANK_STR = "  ";
    private static final String LINE_BREAK_STR = "\n";

    private BufferedOutputStream bos;
    private FileOutputStream fos;

    private File file;

    private final StringBuilder mStringBuilder = new StringBuilder();
    /**
     * The writer waits on this monitor while the queue is empty, and saveLogToQueue notifies it
     * after each enqueue.
     */
    private final Object writeLock = new Object();
    /**
     * The writer thread waits on this monitor until init has replaced filePath.
     */
    private final Object fileNameInit = new Object();

    /**
     * LinkedBlockingQueue is thread-safe, so producers offer and the writer polls without sharing
     * a lock.
     */
    private final Queue<String> logBlockQueue = new LinkedBlockingQueue<>();

    private static OperationFileHelper operationFileHelper;

    private String fileName = File.separator + "operlog.txt";
    private String fileName1 = File.separator + "operlog1.txt";
    /**
     * This prefix is read once at construction, and init replaces it.
     */
    private String filePath = XHSPUtil.getString(OperationFileHelper.OPERATION_LOG) + fileName;
    private String filePath1 = XHSPUtil.getString(OperationFileHelper.OPERATION_LOG) + fileName1;

    public static String logPath = "";

    public static synchronized OperationFileHelper getInstance() {
        if (operationFileHelper == null) {
            synchronized (OperationFileHelper.class) {
                if (operationFileHelper == null) {
                    operationFileHelper = new OperationFileHelper();
                }
            }
        }
        return operationFileHelper;
    }

    /**
     * The writer thread writes nothing until this runs. It reads filePath only once, when it
     * builds file, so a later init does not move the main file. filePath1 is read at every
     * rotation, so the backup location does follow the latest init.
     */
    public void init(String logFilePath) {
        filePath = logFilePath + fileName;
        filePath1 = logFilePath + fileName1;

        synchronized (fileNameInit) {
            fileNameInit.notify();
        }
    }


    /**
     * The thread, named by TAG, never exits: it waits for init, opens the file, and then loops
     * writing forever.
     */
    private OperationFileHelper() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (filePath.equals(fileName)) {
                    //表示还没有进行过初始化
                    synchronized (fileNameInit) {
                        try {
                            // The while loop re-checks the condition after each wake-up, so a
                            // spurious wake-up does not let it continue early.
                            while (filePath.equals(fileName)) {
                                fileNameInit.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                file = new File(filePath);
                FileUtil.initFile(filePath);
                while (!openFile()) ;
                while (true) {
                    writeContentToFile();
                }
            }
        }, TAG).start();
    }

    private boolean openFile() {
        try {
            isUpdateNewFile();
            fos = new FileOutputStream(file, true);

            bos = new BufferedOutputStream(
                    fos,
                    BUFFER_SIZE);
            return true;

        } catch (FileNotFoundException e) {
            catchException(e, "尝试重新打开文件");
            return false;
        } catch (IOException e) {
            catchException(e, "尝试重新打开文件");
            return false;
        }
    }

    /**
     * The one-second sleep throttles the retry loops in openFile and writeContentToFile when the
     * file keeps failing.
     */
    private <T extends Exception> void catchException(T e, String toastStr) {
        Log.d(TAG, toastStr);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        e.printStackTrace();
    }

    /**
     * Returns true when the file was just created or rotated, so the caller must open a new stream
     * on the fresh file. A rotation flushes the buffered bytes first so the copy includes them,
     * replaces any earlier backup at filePath1, and deletes the file. For example, at 3,200,000
     * bytes it copies, deletes and returns true.
     */
    private boolean isUpdateNewFile() throws IOException {
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else if (file.length() > MAX_FILE_SIZE) {
            if (bos != null) {
                bos.flush();
            }
            FileUtils.copyFile(file, new File(filePath1));

            file.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Safe to call from any thread: the shared StringBuilder is reused only under its own lock,
     * and the built line is an independent String.
     */
    public void saveLogToQueue(String text) {

        String log;
        synchronized (mStringBuilder) {
            mStringBuilder.setLength(0);
            log = mStringBuilder.append(getCurrentData())
                    .append(BLANK_STR)
                    .append(text)
                    .append(LINE_BREAK_STR)
                    .toString();
        }

        logBlockQueue.offer(log);

        while (logBlockQueue.size() > MAX_QUEUE_SIZE) {
            logBlockQueue.poll();
        }

        // notify must be called while holding the monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (writeLock) {
            writeLock.notify();
        }
    }

    /**
     * Each call writes at most one line. On an empty queue it waits and then returns, so the outer
     * loop checks the queue again.
     */
    private void writeContentToFile() {
        if (bos == null) {
            return;
        }

        synchronized (writeLock) {
            if (logBlockQueue.size() == 0) {
                try {
                    writeLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // peek rather than poll keeps the line queued when the write throws, so the next pass
        // retries the same line.
        String sLine = logBlockQueue.peek();
        if (sLine == null) {
            return;
        }

        try {
            // Closing the old streams after a rotation writes out anything left in the old buffer
            // before the new stream opens.
            if (isUpdateNewFile()) {
                bos.close();
                fos.close();

                fos = new FileOutputStream(file, true);
                bos = new BufferedOutputStream(
                        fos,
                        BUFFER_SIZE);
            }

            // Bytes reach the file when the 256-byte buffer fills, when the queue drains, or when
            // the stream is closed on rotation.
            bos.write(sLine.getBytes());

            logBlockQueue.poll();
            if (logBlockQueue.isEmpty()) {
                bos.flush();
            }
        } catch (IOException e) {
            catchException(e, "重新写入文件");
        }
    }

    /**
     * 把数据保存到文件操作日志当中。
     *
     * @param text
     */
    public void save(String text) {
        // Synchronous and independent of the queue and writer thread; it writes nothing when
        // external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // sdcard不可用,无法保存数据.
            return;
        }
        // The path comes from the stored prefix on every call rather than from init, and the
        // backup here is named operlog.1.txt, not operlog1.txt.
        String filename = XHSPUtil.getString(OperationFileHelper.OPERATION_LOG) + File.separator + "operlog.txt";
        File f = new File(filename);
        if (f.exists()) {
            // 超过3M则备份该文件
            if (f.length() > (3 * 1024 * 1024)) {
                try {
                    File newFile = new File(XHSPUtil.getString(OperationFileHelper.OPERATION_LOG) + File.separator + "operlog.1.txt");
                    FileUtils.copyFile(f, newFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                f.delete();
            }
        }
        writeFile(filename, getCurrentData() + BLANK_STR + text + LINE_BREAK_STR);
    }


    /**
     * 写文件
     *
     * @param filePath 文件地址 <br>
     *                 例子：/sdcard/log1.txt 以换行符隔开的文本文件
     * @param content  追加到文件中的的内容
     */

    public void writeFile(String filePath, String content) {

        // Opens and closes a FileWriter on each call; failures are only logged and never thrown to
        // the caller.
        FileWriter mFileWriter = null;
        try {
            // true表示将内容追加到文件尾，如果为false表示每次都会清空文件内容，再写
            mFileWriter = new FileWriter(filePath, true);
            mFileWriter.write(content);

        } catch (IOException e) {
            ZhLog.logNoToSave("错误了..." + e.getMessage());
            e.printStackTrace();
        } finally {
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ZhLog.logNoToSave("错误了2..." + e.getMessage());
                }
            }
        }

    }

    /**
     * Format: month/day hour:minute:second:millisecond, followed by the process id in parentheses.
     * A new SimpleDateFormat is made on each call, so callers on different threads never share
     * one.
     */
    @SuppressLint("SimpleDateFormat")
    public String getCurrentData() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss:SSS");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        date += "(" + android.os.Process.myPid() + ")";
        return date;
    }

}
