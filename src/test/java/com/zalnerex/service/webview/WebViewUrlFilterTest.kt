/*
 * Checks that WebViewUrlFilter trusts a URL only when its host is a whitelisted domain or a
 * subdomain of one. A host that merely ends with the same characters, a javascript URL and null
 * are all refused. addSourceWhiteList extends the whitelist on the same filter at run time.
 */
package com.zalnerex.service.webview

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebViewUrlFilterTest {
    @Test
    fun onlyWhitelistedMainDomainsAreTrusted() {
        val filter = WebViewUrlFilter()
        assertFalse(filter.isUrlSupportingDomain("https://bucket.oss-cn-hangzhou.aliyuncs.com/a.png"))
        assertTrue(filter.isUrlSupportingDomain("https://www.site-a.example/page?x=1"))
        assertTrue(filter.isUrlSupportingDomain("https://site-a.example/"))
        assertFalse(filter.isUrlSupportingDomain("https://www.other.example/"))
        assertFalse(filter.isUrlSupportingDomain("https://evil-site-a.example/"))
        assertFalse(filter.isUrlSupportingDomain("javascript:void(0)"))
        assertFalse(filter.isUrlSupportingDomain(null))
        filter.addSourceWhiteList("other.example")
        assertTrue(filter.isUrlSupportingDomain("https://www.other.example/"))
    }
}
