// Stand-in for the note service's sync endpoints (the paths of NoteNetWork) over NoteStore's notes,
// and for the file server (XHFileServer): upload stores the file in a folder, its URL serves it.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import java.io.File
import java.nio.file.Files
import java.util.UUID

/**
 * Each note's pages (items: content and thumbnail URLs, unique tag, weight, custom properties) kept
 * beside NoteStore's notes; a note's syncTime is the one its last save sent.
 */
object NoteSyncService {
    const val UPLOAD_PATH = "/XHFileServer/file/upload"
    const val FILES_PATH = "/XHFileServer/files"
    private const val NOT_FOUND = 100400
    private val gson = Gson()
    private val store = NoteStore
    private val items = HashMap<Long, MutableList<JsonObject>>()

    /** Where the file server keeps the uploaded files. */
    var fileRoot: File = Files.createTempDirectory("xh-files").toFile()

    /** Serves the file server's upload and download paths; the note paths come through NoteService. */
    fun register(server: StubServer) {
        server.route(UPLOAD_PATH) { exchange -> upload(exchange, server.baseUrl) }
        server.route(FILES_PATH) { exchange -> download(exchange) }
    }

    /** @return the HTTP status and JSON answer, or null when the request is not a sync one */
    fun handle(method: String, path: String, query: Map<String, String>, body: String?): Pair<Int, String>? {
        val json = body?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        fun param(name: String): String? = query[name] ?: json.get(name)?.takeIf { !it.isJsonNull }?.asString
        fun userId(): Long = param("userId")?.toLongOrNull() ?: throw ServiceError(400, "缺少 userId")
        val seg = path.removePrefix("/api/v1/").trimEnd('/').split('/')
        return try {
            val (code, data) = synchronized(store) {
                when {
                    method == "GET" && seg.size == 3 && seg[0] == "notes" && seg[1] == "code" -> {
                        val uid = userId()
                        store.notes.values.sortedBy { it.recycled }.firstOrNull { it.userId == uid && it.noteCode == seg[2] }
                            ?.let { 200 to detail(it) } ?: (NOT_FOUND to null)
                    }
                    method == "GET" && seg.size == 2 && seg[0] == "notes" && query["needItems"] != "false" ->
                        200 to detail(store.note(userId(), seg[1].toLongOrNull() ?: return null))
                    method == "POST" && seg == listOf("notes") -> 200 to detail(save(userId(), json))
                    method == "DELETE" && seg.size == 3 && seg[0] == "notes" && seg[1] == "noteItemId" -> {
                        val note = store.note(userId(), param("noteId")?.toLong() ?: throw ServiceError(400, "缺少 noteId"))
                        val id = seg[2].toLong()
                        if (items[note.id]?.removeIf { it.get("noteItemId").asLong == id } != true) throw ServiceError(404, "笔记页不存在")
                        note.modifiedDate = store.now()
                        200 to null
                    }
                    else -> return null
                }
            }
            200 to gson.toJson(mapOf("code" to code, "msg" to if (code == 200) "success" else "笔记不存在", "data" to data))
        } catch (e: ServiceError) {
            e.status to e.message.orEmpty()
        } catch (e: NumberFormatException) {
            400 to "参数错误"
        }
    }

    /** Creates the note (or takes the user's note with that code) and replaces its pages with the posted ones. */
    private fun save(userId: Long, json: JsonObject): NoteStore.Note {
        fun str(name: String) = json.get(name)?.takeIf { !it.isJsonNull }?.asString
        val noteCode = str("noteCode") ?: throw ServiceError(400, "缺少 noteCode")
        val note = str("noteId")?.let { store.note(userId, it.toLong()) }
            ?: store.notes.values.firstOrNull { it.userId == userId && it.noteCode == noteCode && !it.recycled }
            ?: store.addNote(userId, str("name") ?: "笔记", str("folderId")?.toLong() ?: 0, noteCode)
        val old = items[note.id].orEmpty()
        items[note.id] = json.getAsJsonArray("noteItems")?.map { it.asJsonObject.deepCopy() }.orEmpty().map { item ->
            val tag = item.get("uniqueTag")?.takeIf { !it.isJsonNull }?.asString
            val id = item.get("noteItemId")?.takeIf { !it.isJsonNull }?.asLong
                ?: old.firstOrNull { tag != null && it.get("uniqueTag")?.takeIf { t -> !t.isJsonNull }?.asString == tag }?.get("noteItemId")?.asLong
                ?: store.newId()
            item.apply { addProperty("noteItemId", id); addProperty("noteId", note.id); addProperty("noteCode", note.noteCode) }
        }.toMutableList()
        note.name = str("name") ?: note.name
        note.coverImage = str("coverImage")
        note.syncTime = json.get("syncTime")?.asLong ?: store.now()
        note.modifiedDate = store.now()
        return note
    }

    private fun detail(n: NoteStore.Note) = mapOf(
        "noteId" to n.id, "name" to n.name, "folderId" to n.folderId, "type" to 1, "noteType" to n.noteType,
        "noteCode" to n.noteCode, "coverImage" to n.coverImage, "userId" to n.userId, "createdDate" to n.createdDate,
        "modifiedDate" to n.modifiedDate, "syncTime" to n.syncTime, "noteCount" to items[n.id].orEmpty().size,
        "noteItems" to items[n.id].orEmpty().sortedBy { it.get("weight")?.takeIf { w -> !w.isJsonNull }?.asLong ?: 0 }
    )

    /** Multipart POST: the part "file" is stored under the part "path" (when sent); answers its URL. */
    private fun upload(exchange: HttpExchange, baseUrl: String) {
        if (exchange.requestMethod != "POST") return StubServer.respond(exchange, 405, "POST only")
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        var dir = ""
        var saved: String? = null
        try {
            MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                    if (name == "path") dir = part.body.readUtf8().split('/').filter { it.isNotBlank() && it != ".." }.joinToString("/")
                    if (name == "file") {
                        val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                            ?.substringAfterLast('/')?.takeIf { it.isNotBlank() && it != ".." } ?: "file"
                        val relative = listOf(dir, UUID.randomUUID().toString(), fileName).filter { it.isNotEmpty() }.joinToString("/")
                        File(fileRoot, relative).apply { parentFile.mkdirs() }.outputStream().use { part.body.inputStream().copyTo(it) }
                        saved = relative
                    }
                }
            }
        } catch (e: Exception) {
            return StubServer.respond(exchange, 500, "文件保存失败: ${e.message}")
        }
        val relative = saved ?: return StubServer.respond(exchange, 400, "缺少文件")
        StubServer.respond(exchange, 200, gson.toJson(mapOf("code" to 200, "msg" to "success", "data" to mapOf("url" to "$baseUrl$FILES_PATH/$relative"))))
    }

    private fun download(exchange: HttpExchange) {
        val relative = exchange.requestURI.path.removePrefix(FILES_PATH).trimStart('/')
        val file = File(fileRoot, relative)
        if (exchange.requestMethod != "GET" || relative.split('/').contains("..") || !file.isFile) {
            return StubServer.respond(exchange, 404, "文件不存在")
        }
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }
}
