package com.xh.common.log

import com.xh.xhcore.common.util.XHSPUtil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class OperationFileHelperTest {
    private fun File.has(text: String) = exists() && readText().contains(text)

    private fun waitFor(file: File, text: String) {
        val end = System.currentTimeMillis() + 10_000
        while (!file.has(text) && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Test
    fun operationLogGoesUnderTheLogPathAndRotatesPastThreeMegabytes() {
        // The writer is one per process and keeps the first path it is given: start a fresh one.
        OperationFileHelper::class.java.getDeclaredField("operationFileHelper").apply { isAccessible = true }.set(null, null)
        val dir = Files.createTempDirectory("oper_log").toFile()
        XHSPUtil.put(OperationFileHelper.OPERATION_LOG, dir.path)
        OperationFileHelper.getInstance().init(dir.path)
        repeat(20) { ZhLog.log("first line $it") }
        val log = File(dir, "operlog.txt")
        waitFor(log, "first line 0")
        assertTrue(log.has("first line 0"))

        // Past 3 MB the lines so far go to operlog1.txt and the log starts again.
        log.appendBytes(ByteArray(3 * 1024 * 1024) { 'x'.code.toByte() })
        repeat(20) { ZhLog.log("second line $it") }
        waitFor(log, "second line 0")
        val old = File(dir, "operlog1.txt")
        assertTrue(old.length() > 3 * 1024 * 1024 && old.has("first line 0"))
        assertTrue(log.length() < 2000 && log.has("second line 0"))
    }
}
