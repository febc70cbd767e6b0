// Stand-in for the note service (SA104031): the folder and note endpoints that the home page calls
// through NoteApi, over real in-memory storage (NoteStore) that the sync endpoints can share.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.util.UUID

/** A failed request: the HTTP status and the message sent back. */
class ServiceError(val status: Int, message: String) : RuntimeException(message)

/**
 * The note service's storage: each user's folders (with parents) and notes (with folder, recycle
 * flag, tags and dates). Ids are shared by folders and notes and never reused.
 */
object NoteStore {
    class Folder(
        val id: Long, val userId: Long, var name: String, var parentId: Long,
        var color: String?, var icon: String?, val createdDate: Long, var modifiedDate: Long
    )

    class Note(
        val id: Long, val userId: Long, var name: String, var folderId: Long, var noteCode: String,
        var noteType: Int = 0, var coverImage: String? = null, var tagIds: List<Long> = emptyList(),
        var createdDate: Long = 0, var modifiedDate: Long = 0, var syncTime: Long = 0,
        var recycled: Boolean = false, var weight: Int = 0
    )

    val folders = LinkedHashMap<Long, Folder>()
    val notes = LinkedHashMap<Long, Note>()
    private var lastId = 0L
    private var lastTime = 0L

    @Synchronized fun newId() = ++lastId

    /** Milliseconds, strictly increasing, so that dates order the changes. */
    @Synchronized fun now(): Long {
        lastTime = maxOf(System.currentTimeMillis(), lastTime + 1)
        return lastTime
    }

    @Synchronized fun clear() {
        folders.clear(); notes.clear()
    }

    @Synchronized fun addFolder(userId: Long, name: String, parentId: Long = 0, color: String? = null): Folder {
        if (parentId != 0L) folder(userId, parentId)
        val time = now()
        return Folder(newId(), userId, name, parentId, color, null, time, time).also { folders[it.id] = it }
    }

    @Synchronized fun addNote(userId: Long, name: String, folderId: Long = 0, noteCode: String = UUID.randomUUID().toString()): Note {
        if (folderId != 0L) folder(userId, folderId)
        val time = now()
        return Note(newId(), userId, name, folderId, noteCode, createdDate = time, modifiedDate = time).also { notes[it.id] = it }
    }

    fun folder(userId: Long, id: Long): Folder =
        folders[id]?.takeIf { it.userId == userId } ?: throw ServiceError(404, "文件夹不存在")

    fun note(userId: Long, id: Long): Note =
        notes[id]?.takeIf { it.userId == userId } ?: throw ServiceError(404, "笔记不存在")

    fun liveNotes(userId: Long) = notes.values.filter { it.userId == userId && !it.recycled }
}

/**
 * The NoteApi paths under /api/v1. Map requests carry userId in the query; body requests in the
 * JSON body. A failure answers with an HTTP error status and its message as the body.
 */
object NoteService {
    private val gson = Gson()
    private val store = NoteStore

    /** Serves /api/v1/notes and /api/v1/folders on the server. */
    fun register(server: StubServer) {
        for (prefix in listOf("/api/v1/notes", "/api/v1/folders")) server.route(prefix) { exchange -> serve(exchange) }
    }

    private fun serve(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split('=', limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, "UTF-8") }
            key to value
        }
        val body = exchange.requestBody.readBytes().decodeToString()
        val (status, answer) = NoteSyncService.handle(exchange.requestMethod, exchange.requestURI.path, query, body)
            ?: handle(exchange.requestMethod, exchange.requestURI.path, query, body) ?: (404 to "no such path")
        StubServer.respond(exchange, status, answer)
    }

    /** @return the HTTP status and JSON answer, or null when the path is not one of these */
    fun handle(method: String, path: String, query: Map<String, String>, body: String?): Pair<Int, String>? {
        val json = body?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        fun param(name: String): String? = query[name] ?: json.get(name)?.takeIf { !it.isJsonNull }?.asString
        fun userId(): Long = param("userId")?.toLongOrNull() ?: throw ServiceError(400, "缺少 userId")
        val seg = path.removePrefix("/api/v1/").trimEnd('/').split('/')
        return try {
            val data: Any? = synchronized(store) {
                when {
                    method == "GET" && seg.size == 3 && seg[0] == "notes" && seg[1] == "userId" -> list(seg[2].toLong(), query)
                    method == "GET" && seg.size == 4 && seg[0] == "notes" && seg[1] == "userId" && seg[3] == "meta_data" -> metaData(seg[2].toLong())
                    method == "DELETE" && seg == listOf("notes", "trash", "clean") ->
                        userId().let { uid -> store.notes.values.removeIf { it.userId == uid && it.recycled }; null }
                    seg.size == 2 && seg[0] == "notes" && seg[1].toLongOrNull() != null -> {
                        val note = store.note(userId(), seg[1].toLong())
                        when (method) {
                            "GET" -> item(note)
                            "DELETE" -> { store.notes.remove(note.id); null }
                            "PUT" -> {
                                note.name = param("name") ?: note.name
                                if (json.has("coverImage")) note.coverImage = param("coverImage")
                                json.getAsJsonArray("tagIds")?.let { ids -> note.tagIds = ids.map { it.asLong } }
                                note.modifiedDate = store.now(); null
                            }
                            else -> return null
                        }
                    }
                    seg.size == 3 && seg[0] == "notes" && seg[1].toLongOrNull() != null -> {
                        val uid = userId()
                        val note = store.note(uid, seg[1].toLong())
                        when ("$method ${seg[2]}") {
                            "POST recycle" -> { note.recycled = true; note.modifiedDate = store.now(); null }
                            "POST copy" -> store.addNote(uid, note.name + "-副本", note.folderId).also {
                                it.noteType = note.noteType; it.coverImage = note.coverImage; it.tagIds = note.tagIds
                            }.let { null }
                            "PUT move" -> {
                                val target = param("targetFolderId")?.toLong() ?: 0L
                                if (target != 0L) store.folder(uid, target)
                                note.folderId = target; note.modifiedDate = store.now(); null
                            }
                            else -> return null
                        }
                    }
                    method == "POST" && seg.size == 4 && seg[0] == "notes" && seg[2] == "recycle" && seg[3] == "restore" -> {
                        val uid = userId()
                        val note = store.note(uid, seg[1].toLong())
                        // A note whose folder has gone since comes back uncategorized.
                        if (store.folders[note.folderId]?.userId != uid) note.folderId = 0
                        note.recycled = false; note.modifiedDate = store.now(); null
                    }
                    method == "POST" && seg == listOf("folders") -> {
                        val name = param("name")?.takeIf { it.isNotBlank() } ?: throw ServiceError(400, "缺少文件夹名称")
                        mapOf("id" to store.addFolder(userId(), name, param("parentId")?.toLong() ?: 0).id)
                    }
                    seg.size == 2 && seg[0] == "folders" -> {
                        val uid = userId()
                        val folder = store.folder(uid, seg[1].toLong())
                        when (method) {
                            "PUT" -> {
                                folder.name = param("name")?.takeIf { it.isNotBlank() } ?: folder.name
                                if (json.has("color")) folder.color = param("color")
                                if (json.has("icon")) folder.icon = param("icon")
                                folder.modifiedDate = store.now()
                                mapOf("id" to folder.id)
                            }
                            "DELETE" -> {
                                if (store.liveNotes(uid).any { it.folderId == folder.id } ||
                                    store.folders.values.any { it.parentId == folder.id }
                                ) throw ServiceError(409, "文件夹不为空")
                                store.folders.remove(folder.id); null
                            }
                            else -> return null
                        }
                    }
                    method == "PUT" && seg.size == 3 && seg[0] == "folders" && seg[2] == "move" -> {
                        val uid = userId()
                        val folder = store.folder(uid, seg[1].toLong())
                        val target = param("targetFolderId")?.toLong() ?: 0L
                        if (target != 0L) store.folder(uid, target)
                        folder.parentId = target; folder.modifiedDate = store.now(); null
                    }
                    else -> return null
                }
            }
            200 to gson.toJson(mapOf("code" to 200, "msg" to "success", "data" to data))
        } catch (e: ServiceError) {
            e.status to e.message.orEmpty()
        } catch (e: NumberFormatException) {
            400 to "参数错误"
        }
    }

    private fun folderItem(f: NoteStore.Folder) = mapOf(
        "noteId" to f.id, "name" to f.name, "folderId" to f.parentId, "type" to 0, "userId" to f.userId,
        "noteCount" to store.liveNotes(f.userId).count { it.folderId == f.id },
        "createdDate" to f.createdDate, "modifiedDate" to f.modifiedDate
    )

    private fun item(n: NoteStore.Note) = mapOf(
        "noteId" to n.id, "name" to n.name, "folderId" to n.folderId, "type" to 1, "noteType" to n.noteType,
        "noteCode" to n.noteCode, "coverImage" to n.coverImage, "tagIds" to n.tagIds, "userId" to n.userId,
        "createdDate" to n.createdDate, "modifiedDate" to n.modifiedDate, "syncTime" to n.syncTime, "weight" to n.weight
    )

    /**
     * types lists the kinds to return (0 folders, 1 notes; notes only when absent); folderId keeps
     * the items directly in that folder (0: at the top / uncategorized); recycle=1 lists the bin.
     */
    private fun list(userId: Long, q: Map<String, String>): Map<String, Any> {
        val types = q["types"]?.split(',')?.map { it.trim().toInt() } ?: listOf(1)
        val recycle = q["recycle"] == "1"
        val folderId = q["folderId"]?.toLong()
        if (folderId != null && folderId != 0L) store.folder(userId, folderId)
        val keywords = q["keywords"]?.takeIf { it.isNotEmpty() }
        fun matches(name: String) = keywords == null || name.contains(keywords, ignoreCase = true)
        val field = q["sortField"] ?: "modifiedDate"
        val desc = (q["sortDirection"] ?: "DESC").equals("DESC", ignoreCase = true)
        fun <T> sorted(items: List<T>, name: (T) -> String, created: (T) -> Long, modified: (T) -> Long): List<T> {
            val comparator: Comparator<T> = when (field) {
                "name" -> compareBy(String.CASE_INSENSITIVE_ORDER, name)
                "createdDate" -> compareBy(created)
                else -> compareBy(modified)
            }
            return items.sortedWith(if (desc) comparator.reversed() else comparator)
        }
        val folders = if (0 in types && !recycle) sorted(
            store.folders.values.filter { it.userId == userId && (folderId == null || it.parentId == folderId) && matches(it.name) },
            { it.name }, { it.createdDate }, { it.modifiedDate }
        ).map { folderItem(it) } else emptyList()
        val notes = if (1 in types) sorted(
            store.notes.values.filter {
                it.userId == userId && it.recycled == recycle && (folderId == null || it.folderId == folderId) &&
                    matches(it.name) && (q["untagged"] != "true" || it.tagIds.isEmpty())
            },
            { it.name }, { it.createdDate }, { it.modifiedDate }
        ).map { item(it) } else emptyList()
        val all = folders + notes
        val page = q["page"]?.toInt() ?: 0
        val size = q["size"]?.toInt()?.takeIf { it > 0 } ?: 20
        return mapOf(
            "content" to all.drop(page * size).take(size),
            "totalElements" to all.size,
            "totalPages" to (all.size + size - 1) / size
        )
    }

    private fun metaData(userId: Long): Map<String, Any> {
        val live = store.liveNotes(userId)
        fun tree(parentId: Long, path: String): List<Map<String, Any?>> =
            store.folders.values.filter { it.userId == userId && it.parentId == parentId }.map {
                mapOf(
                    "id" to it.id, "name" to it.name, "parentId" to it.parentId, "path" to "$path${it.id}",
                    "weight" to 0, "noteCount" to live.count { n -> n.folderId == it.id },
                    "children" to tree(it.id, "$path${it.id}/")
                )
            }
        val tagged = live.count { it.tagIds.isNotEmpty() }
        return mapOf(
            "folderTree" to tree(0, ""),
            "statistics" to mapOf(
                "totalCount" to live.size,
                "uncategorizedCount" to live.count { it.folderId == 0L },
                "recycleBinCount" to store.notes.values.count { it.userId == userId && it.recycled },
                "taggedCount" to tagged,
                "untaggedCount" to live.size - tagged
            )
        )
    }
}
