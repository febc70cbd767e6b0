package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/**
 * Stand-in for the servers the app talks to, one program on loopback. It holds the micro-service
 * registry (GET REGISTRY_PATH), which lists the note service (SA104031) and the file server at
 * this server's own base URL; the other stand-ins add their endpoints with route().
 * Port: main's argument, else the system property stub.port, else 18080; 0 takes a free port.
 */
class StubServer(port: Int = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT)) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    /** What the app's setting xh.registry.url must hold to use this server. */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.executor = Executors.newCachedThreadPool()
        route(REGISTRY_PATH) { exchange ->
            val services = listOf(NOTE_SERVICE_ID, FILE_SERVER_ID)
                .joinToString(",") { """{"serviceId":"$it","url":"$baseUrl"}""" }
            respond(exchange, 200, """{"code":200,"msg":"ok","data":[$services]}""")
        }
        NoteService.register(this)
        NoteSyncService.register(this)
    }

    /** Hands every request whose path starts with prefix to handler (the longest prefix wins). */
    fun route(prefix: String, handler: HttpHandler) {
        server.createContext(prefix, handler)
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    companion object {
        const val PORT_PROPERTY = "stub.port"
        const val DEFAULT_PORT = 18080
        const val REGISTRY_PATH = "/api/v1/micro_service/list"
        const val NOTE_SERVICE_ID = "SA104031"
        const val FILE_SERVER_ID = "XHFileServer"

        /** Sends a JSON answer and closes the exchange. */
        @JvmStatic
        fun respond(exchange: HttpExchange, status: Int, json: String) {
            val bytes = json.toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT)).start()
            ServerListRoute.install(server)
            println("stand-in server on ${server.baseUrl} (registry ${server.baseUrl}$REGISTRY_PATH)")
        }
    }
}
