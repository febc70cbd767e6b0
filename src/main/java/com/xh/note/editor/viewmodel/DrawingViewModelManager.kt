package com.xh.note.editor.viewmodel

import android.util.Log
import android.util.LruCache
import com.ixteren.xhink.inkeditor.DrawingViewModel
import com.ixteren.xhink.inkeditor.RetentionBudget
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.storage.FileStrokeStore

/**
 * Cache of per-page [DrawingViewModel]s keyed by [NoteBean.uniqueTag], each backed by a [FileStrokeStore].
 *
 * Pages are released through [releasePage], [retainPages] and [trimToBudget], which flush pending saves
 * before dropping a page so un-saved ink is not lost. [clearCache] drops everything without flushing.
 */
class DrawingViewModelManager(
    private val maxCacheSize: Int = 20,
    /** Byte budget for the retained memory of all cached pages; trimToBudget enforces it. */
    private val maxRetainedBytes: Long = Runtime.getRuntime().maxMemory() / 4,
    /** Minimum number of pages kept resident when trimming. */
    private val minResidentPages: Int = 3
) {
    companion object {
        private const val TAG = "DrawingViewModelManager"
    }

    // Unbounded LruCache: entries are removed explicitly; a ViewModel leaving the cache gets its image cache cleared.
    private val cache = object : LruCache<String, DrawingViewModel>(Int.MAX_VALUE) {
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: DrawingViewModel, newValue: DrawingViewModel?) {
            // Replacing an entry with the same instance also calls this; clearing then would wipe
            // the image cache of a page that is still live.
            if (newValue !== oldValue) oldValue.clearImageCache()
        }
    }
    private val strokeStores = mutableMapOf<String, FileStrokeStore>()

    fun getViewModel(noteBean: NoteBean): DrawingViewModel {
        val uniqueTag = requireNotNull(noteBean.uniqueTag) { "NoteBean.uniqueTag must not be null" }

        // A hit counts as an access and moves the page to most recently used.
        cache.get(uniqueTag)?.let { viewModel ->
            strokeStores[uniqueTag]?.updateNoteBean(noteBean)
            return viewModel
        }

        // Count cap is only advisory; the page is created anyway and trimToBudget reclaims memory.
        if (cache.size() >= maxCacheSize) {
            Log.w(TAG, "Page cache at capacity ($maxCacheSize); creating anyway. trimToBudget will " +
                "reclaim. cacheSize=${cache.size()}")
        }

        val strokeStore = FileStrokeStore(noteBean)
        strokeStores[uniqueTag] = strokeStore
        val viewModel = DrawingViewModel(strokeStore)
        cache.put(uniqueTag, viewModel)
        Log.d(TAG, "Created ViewModel: tag=$uniqueTag, cacheSize=${cache.size()}")
        return viewModel
    }

    fun getCachedViewModel(uniqueTag: String?): DrawingViewModel? {
        return uniqueTag?.let { cache.get(it) }
    }

    /** Flushes pending saves of all cached pages; returns false if any flush failed or reported failure. */
    suspend fun flushAll(): Boolean {
        var ok = true
        // Iterates a copy, so the cache may change while a flush is suspended without breaking the
        // loop.
        cache.snapshot().values.toList().forEach { vm ->
            ok = try {
                // The flush is evaluated before "&& ok", so every page is still flushed after an
                // earlier failure.
                vm.flushPendingSaves() && ok
            } catch (t: Throwable) {
                Log.e(TAG, "flushPendingSaves failed for a page", t)
                false
            }
        }
        return ok
    }

    /**
     * Reloads the cached pages among [noteBeans] from their stores, after pointing each store at the
     * latest [NoteBean]. Pages that are not cached are skipped. Returns false if any reload reported failure.
     */
    suspend fun reloadCachedPages(noteBeans: Collection<NoteBean>): Boolean {
        var ok = true
        // A tag repeated in the input is reloaded once, using the first bean with that tag.
        noteBeans.distinctBy { it.uniqueTag }.forEach { bean ->
            val tag = bean.uniqueTag ?: return@forEach
            val vm = getCachedViewModel(tag) ?: return@forEach  // not cached: don't create one here
            // Keep the backing store pinned to the latest NoteBean.
            strokeStores[tag]?.updateNoteBean(bean)
            // Reload runs before "&& ok", so one failure doesn't skip the remaining pages.
            ok = vm.reloadFromStore() && ok
        }
        return ok
    }

    /**
     * Releases one page: flushes pending saves, clears the image cache and drops it from the cache.
     */
    suspend fun releasePage(uniqueTag: String?) {
        val tag = uniqueTag ?: return
        val viewModel = cache.get(tag) ?: return
        // Flush FIRST so un-saved ink is never dropped.
        // A page that failed to load has no ink of its own to save, so it is still released.
        if (!viewModel.flushPendingSaves() && viewModel.state.value.loadError == null) {
            Log.w(TAG, "Flush reported failure; keeping page: tag=$tag")
            return
        }
        viewModel.clearImageCache()
        // Removal calls entryRemoved, which clears the image cache again.
        cache.remove(tag)
        strokeStores.remove(tag)
        Log.d(TAG, "Released ViewModel: tag=$tag, cacheSize=${cache.size()}")
    }

    /**
     * Keeps only the pages still present in [noteBeanList]; flushes and releases the rest.
     */
    suspend fun retainPages(noteBeanList: List<NoteBean>) {
        val retainTags = noteBeanList.mapNotNull { it.uniqueTag }.toSet()
        // Keys come from a copy, since releasePage removes entries mid-loop.
        cache.snapshot().keys.filterNot { it in retainTags }.forEach { releasePage(it) }
    }

    /**
     * Byte-budget trim: releases the pages that [RetentionBudget] selects to stay within [maxRetainedBytes],
     * given [protectedTags] and [minResidentPages]. Returns the number of pages released.
     */
    suspend fun trimToBudget(protectedTags: Set<String> = emptySet()): Int {
        // The snapshot is ordered least to most recently accessed, and reading sizes from it
        // rather than cache.get keeps access order unchanged.
        val snapshot = cache.snapshot()
        val victims = RetentionBudget.victims(
            ordered = snapshot.keys.toList(),
            bytesOf = { snapshot[it]?.retainedBytesEstimate() ?: 0L },
            `protected` = protectedTags,
            budgetBytes = maxRetainedBytes,
            minResident = minResidentPages
        )
        if (victims.isEmpty()) {
            // Diagnostic only: over budget but no page is eligible for release.
            val total = snapshot.values.sumOf { it.retainedBytesEstimate() }
            if (total > maxRetainedBytes) {
                // Sizes are shown in KB by integer division, e.g. 5,243,000 bytes shows as 5120KB.
                Log.w(TAG, "Over budget (\u2248${total / 1024}KB > ${maxRetainedBytes / 1024}KB) " +
                    "but nothing eligible to release; all pages protected or recent")
            }
            return 0
        }
        // releasePage looks each tag up again; a victim already gone is skipped.
        victims.forEach { releasePage(it) }
        Log.d(TAG, "Trimmed ${victims.size} page(s); budget=${maxRetainedBytes / 1024}KB cacheSize=${cache.size()}")
        return victims.size
    }

    /** Total retained memory estimate across cached pages. */
    fun totalRetainedBytes(): Long = cache.snapshot().values.sumOf { it.retainedBytesEstimate() }

    /** Releases everything. Does NOT flush — callers should flushAll() first. */
    fun clearCache() {
        // Calls entryRemoved for every page, so image caches are cleared, but pending saves are
        // not flushed.
        cache.evictAll()
        strokeStores.clear()
        Log.d(TAG, "Cleared ViewModel cache")
    }

    fun getCacheSize(): Int = cache.size()
}
