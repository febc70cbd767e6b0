/*
 * Checks that getInstance returns the intranet manager for private-range hosts such as 192.168.x
 * and 172.20.x, the internet manager for a public host, and the intranet manager again when the
 * string cannot be parsed as a URL.
 */
package com.xh.xhcore.common.statistic.connect.traffic.download

import org.junit.Assert.assertSame
import org.junit.Test

class DownloadTrafficManagerTest {
    @Test
    fun urlChoosesTheManagerOfItsNetwork() {
        val intranet = IntranetDownloadTrafficManager.instance
        val internet = InternetDownloadTrafficManager.instance
        assertSame(intranet, BaseDownloadTrafficManager.getInstance("http://192.168.1.20:8080/f.webp"))
        assertSame(intranet, BaseDownloadTrafficManager.getInstance("http://172.20.0.3/f.webp"))
        assertSame(internet, BaseDownloadTrafficManager.getInstance("https://oss-cn-hangzhou.aliyuncs.com/f.webp"))
        assertSame(intranet, BaseDownloadTrafficManager.getInstance("not a url"))
    }
}
