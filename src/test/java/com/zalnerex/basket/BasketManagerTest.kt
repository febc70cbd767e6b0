package com.zalnerex.basket

import com.xh.xhcore.common.http.BaseMicroServer
import com.zalnerex.service.BaseService
import com.zalnerex.service.ServiceCluster
import com.zalnerex.service.ServiceConfig
import com.zalnerex.service.ServiceObserver
import com.zalnerex.service.ServiceRequest
import com.zalnerex.service.ServiceStatus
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
        fun put(serviceId: String, url: String) { sServiceUrls[serviceId] = url }
    }

    private fun service(type: String, serviceId: String = ServiceList.SERVICE_ID) =
        SmartClassService(ServiceConfig(type, serviceId, 10_000))

    private fun check(vararg services: BaseService): ServiceCluster {
        val result = LinkedBlockingQueue<ServiceCluster>()
        BasketManager.getInstance().asyncCheckServiceCluster(ServiceRequest(3, services.toList())) { result.put(it) }
        return result.poll(20, TimeUnit.SECONDS)!!
    }

    @Test
    fun clusterCheckAsksTheServerListAndReportsEachServiceToObservers() {
        val server = StubServer(0)
        ServerListRoute.install(server).addServer("smartclass", server.baseUrl)
        server.start()
        ServiceList.put(ServiceList.SERVICE_ID, server.baseUrl)

        val seen = CopyOnWriteArrayList<ServiceStatus>()
        val observer = ServiceObserver { seen.add(it) }
        BasketManager.addObserver(observer)
        val cluster = check(service("smartclass"), service("box"), service("smartclass", "SA000000"))
        BasketManager.removeObserver(observer)

        assertEquals(listOf(true, false, false), cluster.statuses.map { it.isAvailable })
        assertEquals(listOf(3, 3, 3), cluster.statuses.map { it.classId })
        assertFalse(cluster.isAvailable)
        assertEquals("未获取到可用的课堂业务服务地址", cluster.statuses[2].msg)
        assertEquals(cluster.statuses, seen)
        assertTrue(check(service("smartclass")).isAvailable)

        server.stop()
        assertTrue(check(service("smartclass")).statuses[0].msg.endsWith("(-1)"))
    }
}
