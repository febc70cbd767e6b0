/*
 * Sends requests through HttpBusinessBaseReq to a local StubServer and checks what the callback
 * receives: a typed bean on success, or a code-and-message string on failure. The server is
 * started once for the class, and its base URL is set as the xh.registry.url system property
 * before any test runs. await sleeps and idles the main looper until a result arrives or 10
 * seconds pass.
 */
package com.xh.common.http

import android.os.Looper
import com.xh.common.base.BaseResBean
import com.xh.networkclient.HttpRequest.RequestMethod
import com.xh.xhcore.common.util.XHSPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class HttpBusinessBaseReqTest {
    /**
     * The echo route's data object maps onto this string map.
     */
    class EchoResBean : BaseResBean() {
        var data: Map<String, String>? = null
    }

    /** What the callback got: the bean, or "code msg". */
    private val results = mutableListOf<Any?>()

    /**
     * A callback for T that records a success as the bean and a failure as "code msg", such as
     * "500 service down".
     */
    private inline fun <reified T> callBack() = object : BaseRequestCallBack<T>() {
        override fun successCallBack(t: T) { results.add(t) }
        override fun failedCallBack(code: Int, msg: String?) { results.add("$code $msg") }
    }

    companion object {
        // One server for the class: the app keeps the micro-service list it fetched.
        private val server = StubServer(0).apply {
            // Echoes four request headers, the body with double quotes turned to single ones so it
            // fits in a JSON string, and the request method.
            route("/test/echo") { ex ->
                val h = ex.requestHeaders
                // A header that was not sent comes back as the text "null", which the first test
                // checks against.
                val data = listOf("organizationId", "PackageName", "VersionCode", "VersionName")
                    .joinToString(",") { """"$it":"${h.getFirst(it)}"""" }
                val body = ex.requestBody.readBytes().decodeToString().replace("\"", "'")
                StubServer.respond(ex, 200, """{"code":200,"msg":"ok","data":{$data,"body":"$body","method":"${ex.requestMethod}"}}""")
            }
            // A 500 with a plain-text body, for the failure path.
            route("/test/fail") { ex -> StubServer.respond(ex, 500, "service down") }
            // A 200 whose body is not JSON, for the parse-error path.
            route("/test/text") { ex -> StubServer.respond(ex, 200, "not json") }
            start()
            // Runs when the test class is initialised, so the registry URL is in place before any
            // request.
            System.setProperty("xh.registry.url", baseUrl)
        }
    }

    /**
     * Returns the oldest result; if none arrives within 10 seconds, removeAt(0) on the empty list
     * throws and fails the test.
     */
    private fun await(): Any? {
        val end = System.currentTimeMillis() + 10_000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return results.removeAt(0)
    }

    @Test
    fun requestReachesItsServiceWithHeadersAndReturnsTheTypedBean() {
        // Stored as 7 in preferences, it is expected back as the header value "7".
        XHSPUtil.put("organizationId", 7)
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly("", RequestMethod.POST, "/test/echo", mapOf("userId" to 5), callBack<EchoResBean>())

        val bean = await() as EchoResBean
        assertEquals(200, bean.code)
        val data = bean.data!!
        assertEquals("7", data["organizationId"])
        assertEquals("com.xh.ainotebook", data["PackageName"])
        assertTrue(data["VersionCode"] != "null" && data["VersionName"] != "null")
        assertEquals("POST", data["method"])
        // The map is sent as a JSON body, shown with single quotes by the echo.
        assertEquals("{'userId':5}", data["body"])
    }

    @Test
    fun failuresReachFailedCallBackWithCodeAndMessage() {
        HttpBusinessBaseReq.baseHttpMapRequest("", RequestMethod.GET, "/test/fail", null, false, callBack<EchoResBean>())
        assertEquals("500 service down", await())

        // A service key absent from the fetched micro-service list fails with code -1.
        HttpBusinessBaseReq.baseHttpBusinessRequest(RequestMethod.GET, "/test/echo", null, callBack<EchoResBean>(), "SA000000")
        assertEquals("-1 service SA000000 is not in the micro-service list", await())

        HttpBusinessBaseReq.baseHttpMapRequest("", RequestMethod.GET, "/test/text", null, false, callBack<EchoResBean>())
        // A non-JSON 200 fails with the PARSE_ERROR code followed by a message.
        assertTrue((await() as String).startsWith("${HttpBaseReq.PARSE_ERROR} "))
    }
}
