/*
 * A Robolectric test sends a cluster check of several services to BasketManager and checks both
 * the combined result and what a registered observer is told about each service. ServiceList
 * writes straight into the inherited micro-service table, so each check finds the StubServer's URL
 * under the service id. The check helper turns the callback result into a return value by blocking
 * on a queue. Stopping the server partway through shows how a check that cannot connect is
 * reported.
 */
package com.zalnerex.basket

import com.xh.xhcore.common.http.BaseMicroServer
import com.zalnerex.service.BaseService
import com.zalnerex.service.ServiceCluster
import com.zalnerex.service.ServiceConfig
import com.zalnerex.service.ServiceObserver
import com.zalnerex.service.ServiceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ServerListRoute
import stubserver.StubServer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BasketManagerTest {
    /** The app's micro-service list, as if the registry had listed the service. */
    private object ServiceList : BaseMicroServer() {
        const val SERVICE_ID = "SmartClassCheck"
        /**
         * sServiceUrls is the table inherited from BaseMicroServer; put replaces any URL already
         * stored for the id.
         */
        fun put(serviceId: String, url: String) { sServiceUrls[serviceId] = url }
    }

    private fun service(type: String, serviceId: String = ServiceList.SERVICE_ID) =
        SmartClassService(ServiceConfig(type, serviceId, 10_000))

    private fun check(vararg services: BaseService): ServiceCluster {
        val result = LinkedBlockingQueue<ServiceCluster>()
        // 3 is the class id, and it appears in every observer line as type(3).
        BasketManager.getInstance().asyncCheckServiceCluster(ServiceRequest(3, services.toList())) { result.put(it) }
        // poll returns null if no answer arrives within 20 s, and the !! turns that into a test
        // failure.
        return result.poll(20, TimeUnit.SECONDS)!!
    }

    @Test
    fun clusterCheckAsksTheServerListAndReportsEachServiceToObservers() {
        val server = StubServer(0)
        // The server list offers a server only for type smartclass, so a box service finds none.
        ServerListRoute.install(server).addServer("smartclass", server.baseUrl)
        server.start()
        ServiceList.put(ServiceList.SERVICE_ID, server.baseUrl)

        // What each observer receives, as the log shows it: type(classId): available msg.
        val seen = CopyOnWriteArrayList<String>()
        val observer = ServiceObserver { seen.add(it.toString()) }
        BasketManager.addObserver(observer)
        try {
            // One unavailable service makes the whole cluster unavailable; the third service has
            // the right type but an id with no URL in ServiceList.
            assertFalse(check(service("smartclass"), service("box"), service("smartclass", "SA000000")).isAvailable)
            assertEquals(3, seen.size)
            assertTrue(seen[0].startsWith("smartclass(3): true "))
            assertTrue(seen[1].startsWith("box(3): false "))
            // The full line is pinned for the case where no URL was found, message included.
            assertEquals("smartclass(3): false 未获取到可用的课堂业务服务地址", seen[2])
            assertTrue(check(service("smartclass")).isAvailable)

            server.stop()
            seen.clear()
            // With the server stopped, the same single-service check that passed just before now
            // fails.
            assertFalse(check(service("smartclass")).isAvailable)
            // Exactly one report arrives, and its message ends with (-1) once the server no longer
            // answers.
            assertTrue(seen.single().endsWith("(-1)"))
        } finally {
            // Observers are registered on BasketManager itself, not on an instance, so this one is
            // removed even when an assertion fails.
            BasketManager.removeObserver(observer)
        }
    }
}
