package com.xh.common.log

import com.xh.xhcore.common.util.XHSPUtil
import org.junit.Assert.assertEquals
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
        val first = Files.createTempDirectory("oper_log").toFile()
        XHSPUtil.put(OperationFileHelper.OPERATION_LOG, first.path)
        OperationFileHelper.getInstance().init(first.path)
        repeat(20) { ZhLog.log("first line $it") }
        val log = File(first, "operlog.txt")
        waitFor(log, "first line 0")
        assertTrue(log.has("first line 0"))

        // A full log at the next path: the writer moves there and keeps the old lines in operlog1.txt.
        val second = Files.createTempDirectory("oper_log").toFile()
        val full = File(second, "operlog.txt").apply { writeBytes(ByteArray(3 * 1024 * 1024 + 1) { 'x'.code.toByte() }) }
        OperationFileHelper.getInstance().init(second.path)
        repeat(20) { ZhLog.log("second line $it") }
        waitFor(full, "second line 0")
        assertEquals(3 * 1024 * 1024 + 1L, File(second, "operlog1.txt").length())
        assertTrue(log.has("first line 19"))
        assertTrue(full.length() < 2000 && full.has("second line 0"))
    }
}
