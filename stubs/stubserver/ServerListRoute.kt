package stubserver

import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the platform's server list, GET PATH?serverType=<type>: whether a server of that
 * type is up, and the URLs of those servers. It holds the servers that a run or a test adds with
 * addServer (none by default); install() also adds, at the stand-in's own base URL, one server of
 * each type named in the system property SERVER_TYPES_PROPERTY (comma-separated).
 */
class ServerListRoute private constructor() {
    private val servers = ConcurrentHashMap<String, MutableSet<String>>()

    fun addServer(type: String, url: String) {
        servers.getOrPut(type) { ConcurrentHashMap.newKeySet() }.add(url)
    }

    companion object {
        const val PATH = "/api/v1/server/list"
        const val SERVER_TYPES_PROPERTY = "stub.server.types"

        @JvmStatic
        fun install(server: StubServer): ServerListRoute {
            val route = ServerListRoute()
            System.getProperty(SERVER_TYPES_PROPERTY).orEmpty().split(',').filter { it.isNotBlank() }
                .forEach { route.addServer(it.trim(), server.baseUrl) }
            server.route(PATH) { exchange ->
                val type = exchange.requestURI.rawQuery.orEmpty().split('&')
                    .map { it.split('=', limit = 2) }
                    .firstOrNull { it[0] == "serverType" && it.size == 2 }
                    ?.let { URLDecoder.decode(it[1], "UTF-8") }
                if (type.isNullOrEmpty()) {
                    StubServer.respond(exchange, 400, """{"code":400,"msg":"serverType missing"}""")
                } else {
                    val urls = route.servers[type].orEmpty().toList()
                    val list = urls.joinToString(",") { "\"$it\"" }
                    StubServer.respond(exchange, 200,
                        """{"code":200,"msg":"ok","data":{"serverType":"$type","available":${urls.isNotEmpty()},"list":[$list]}}""")
                }
            }
            return route
        }
    }
}
