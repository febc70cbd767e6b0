package com.ixteren.xhink.inkeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Picture
import android.util.Log
import androidx.ink.geometry.ImmutableBox
import androidx.ink.geometry.MutableVec
import androidx.ink.geometry.Vec
import androidx.ink.rendering.android.canvas.CanvasStrokeRenderer
import androidx.ink.strokes.Stroke
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixteren.xhink.inkeditor.storage.StrokeCodec
import com.ixteren.xhink.inkeditor.storage.StrokeStore
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Drives the note editor: holds the ink and image state, the undo history, throttled persistence
 * through [StrokeStore]/[StrokeCodec] and bitmap export. Strokes load incrementally and the canvas
 * shows what loaded.
 */
class DrawingViewModel(
    internal val strokeStore: StrokeStore,
    internal val strokeCodec: StrokeCodec = StrokeCodec(),
    private var imageAssetProvider: ImageAssetProvider? = null,
) : ViewModel() {

    internal val _state = MutableStateFlow(DrawingState())
    /** Exposed state. */
    val state: StateFlow<DrawingState> = _state.asStateFlow()

    private val history = EditHistory<StrokePage<Stroke>>(HISTORY_LIMIT)
    /**
     * Snapshot accumulated between saves; written to disk at most every [SAVE_THROTTLE_MS]
     * — latest snapshot wins. Guarded by [snapshotLock].
     */
    private val snapshotLock = Any()
    private var pendingSnapshot: StrokePage<Stroke>? = null
    private var saveThrottleJob: Job? = null
    // Erase jobs run one after another; guarded by [eraseJobsLock].
    private val eraseJobsLock = Any()
    private val eraseJobs = mutableSetOf<Job>()
    private var pendingEraseJob: Job? = null
    private val saveJobLock = Any()
    private var pendingSaveJob: Job? = null
    private val loadJobLock = Any()
    private var pendingLoadJob: Job? = null
    private val relativeEditLock = Any()
    /** Page of the first loaded document that carries one. */
    private var loadedPage: PageSpec? = null
    private val eraserBox = ImmutableBox.fromCenterAndDimensions(
        Vec.ORIGIN,
        Float.MAX_VALUE,
        Float.MAX_VALUE,
    )
    private val eraserSweep = EraserSweep()
    private var previousPoint: MutableVec? = null
    /** Set when an erase job changed the strokes during the current eraser gesture. */
    private var eraseGestureChanged = false
    internal val imageBitmapCache = ConcurrentHashMap<String, Bitmap>()
    internal val decodingAssets: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private var maxStrokeInputCount = Long.MAX_VALUE
    private var maxImageCount = Int.MAX_VALUE
    private val inputCounter = StrokeInputCounter<Stroke> { it.inputs.size.toLong() }

    /** Looks up decoded image bitmaps by asset id. */
    val bitmapProvider: (String) -> Bitmap? = imageBitmapCache::get

    private val exportRenderer by lazy { CanvasStrokeRenderer.create() }
    private val exportMutex = Mutex()

    /**
     * Defers bitmap recycling while a [recordCanvasToBitmap] draw is in flight — see [DeferredRelease].
     */
    private val bitmapRelease = DeferredRelease<Bitmap> { it.recycle() }

    /**
     * The load starts on construction without resetting history.
     */
    init { enqueueLoad(resetHistory = false) }

    /** Writing-mode stroke-input cap; [Long.MAX_VALUE] disables it. */
    fun setMaxStrokeInputCount(maxCount: Long) {
        maxStrokeInputCount = maxCount
        refreshWritingLimit()
    }

    /** Image cap; [Int.MAX_VALUE] disables it. */
    fun setMaxImageCount(maxCount: Int) {
        maxImageCount = maxCount
    }

    /** Whether the finished ink hit the stroke-input cap. */
    fun isAtWritingLimit(): Boolean = _state.value.isAtWritingLimit

    private fun inputCountOf(strokes: Collection<Stroke>): Long {
        return inputCounter.countOf(strokes)
    }

    /**
     * The cap counts as hit once the total reaches it, not only when it passes it.
     */
    private fun atWritingLimit(): Boolean =
        maxStrokeInputCount != Long.MAX_VALUE && inputCounter.total >= maxStrokeInputCount

    private fun refreshWritingLimit() {
        val next = atWritingLimit()
        // The update is skipped when the flag is unchanged, so no redundant state is emitted.
        if (_state.value.isAtWritingLimit != next) {
            _state.update { it.copy(isAtWritingLimit = next) }
        }
    }

    fun setImageAssetProvider(provider: ImageAssetProvider?) {
        imageAssetProvider = provider
        // Images placed before a provider existed are decoded now.
        if (provider != null) decodeMissingImages(_state.value.images)
    }

    /**
     * Re-runs the note load and suspends until it has finished.
     * Returns `false` when the load left a load error in [state].
     */
    suspend fun reloadFromStore(): Boolean {
        // Flush the pending snapshot and wait out in-flight saves so the reload reads what they wrote.
        writePendingSnapshot()
        // Joining one save can leave a newer chained save in [pendingSaveJob], so this repeats
        // until none is pending.
        while (true) {
            val inFlight = synchronized(saveJobLock) { pendingSaveJob }
            if (inFlight != null) inFlight.join() else break
        }
        enqueueLoad(resetHistory = true).join()
        // Only a clean load authorizes a follow-up write.
        return _state.value.loadError == null
    }

    private fun enqueueLoad(resetHistory: Boolean): Job {
        synchronized(loadJobLock) {
            val previous = pendingLoadJob
            // Lazy start means the job is recorded in [pendingLoadJob] and has its completion
            // handler before it can run or finish.
            val job = viewModelScope.launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
                // Loads run one after another, so two loads never interleave their batch updates.
                if (previous != null) previous.join()
                try {
                    val loaded = decodeInBatches(resetHistory)
                    inputCounter.reset(loaded)
                    val isAtWritingLimit = atWritingLimit()
                    _state.update {
                        withHistoryFlags(
                            it.copy(
                                finishedStrokesState = loaded,
                                isLoaded = true,
                                loadError = null,
                                isAtWritingLimit = isAtWritingLimit,
                            )
                        )
                    }
                } catch (exception: CancellationException) {
                    // Cancellation is rethrown so it is not recorded as a load error.
                    throw exception
                } catch (exception: Exception) {
                    Log.e(TAG, "Could not load strokes", exception)
                    _state.update { it.copy(loadError = exception.message ?: "Could not read this note") }
                }
            }
            pendingLoadJob = job
            // The identity check stops an older job that finishes late from clearing a newer one.
            job.invokeOnCompletion {
                synchronized(loadJobLock) {
                    if (pendingLoadJob === job) pendingLoadJob = null
                }
            }
            job.start()
            return job
        }
    }

    /**
     * Decodes stored strokes in batches so the canvas populates progressively while the rest load in the
     * background. Each batch is [append]ed to the strokes decoded so far, so persisted order is preserved.
     */
    private suspend fun decodeInBatches(resetHistory: Boolean): StrokePage<Stroke> {
        loadedPage = null
        var decodedStrokes = StrokePage.empty<Stroke>()
        val strokes = strokeStore.loadStrokes()
        // The sequence is lazy. Documents are decoded only as batches are pulled, so the first
        // batch is shown before later documents are decoded.
        val decodedStrokeSequence = strokes
            .asSequence()
            .flatMap { ser ->
                val document = strokeCodec.decodeDocument(ser)
                // The first document that carries a page wins; pages in later documents are
                // ignored.
                if (loadedPage == null) loadedPage = document.page
                document.strokes
            }

        // For example, 250 strokes arrive as batches of 24, 100, 100 and 26.
        val batches = LoadBatching.batches(decodedStrokeSequence, FIRST_BATCH_STROKES, BATCH_STROKES)
        for (batch in batches) {
            // Publish under the edit lock; the yield() sits outside it so writers run between batches.
            synchronized(relativeEditLock) {
                // Appending keeps the persisted stroke order.
                decodedStrokes = decodedStrokes.append(batch)
                val publishedPage = decodedStrokes
                val publishedCanonicalPage = loadedPage
                // isLoaded stays false while batches arrive, so [canEdit] rejects edits until the
                // final update in [enqueueLoad].
                _state.update {
                    it.copy(
                        finishedStrokesState = publishedPage,
                        page = publishedCanonicalPage ?: it.page,
                        isLoaded = false,
                        loadError = null,
                    )
                }
            }
            yield()
        }
        if (resetHistory) history.clear()
        return decodedStrokes
    }

    fun hasDrawingContent(): Boolean {
        return _state.value.finishedStrokesState.isNotEmpty() || _state.value.images.isNotEmpty()
    }

    /** Replaces the image placements without bumping the content revision. */
    fun setImages(images: List<ImageElement>) {
        // An equal list returns early, so there is no state emission and no decode scan.
        if (_state.value.images == images) return
        _state.update { it.copy(images = images) }
        decodeMissingImages(images)
    }

    /**
     * Places a new image on the page, decodes [bytes] into the cache and adds the placement in one
     * state update. Returns the new placement, or null when the image cap is reached or no placement
     * fits.
     */
    fun insertImage(
        bytes: ByteArray,
        sourceWidth: Int,
        sourceHeight: Int,
        assetId: String = UUID.randomUUID().toString(),
        pageWidth: Float,
        pageHeight: Float,
    ): ImageElement? {
        // The cap is checked first, so the image count never exceeds [maxImageCount].
        if (_state.value.images.size >= maxImageCount) return null
        val placement = ImageGeometry.initialPlacement(
            NoteElements.newId(),
            assetId,
            sourceWidth,
            sourceHeight,
            pageWidth,
            pageHeight,
        ) ?: return null
        // Decoding is asynchronous, so the placement can be published before its bitmap is cached;
        // [bitmapProvider] returns null until then.
        decodeBytesIntoCache(assetId, bytes)
        _state.update {
            it.copy(
                images = NoteElements.images(NoteElements.insertImage(it.images, placement)),
                contentRevision = it.contentRevision + 1,
            )
        }
        return placement
    }

    /**
     * Persists one edited image by id: the old placement is dropped and the edited one appended
     * after the other elements; strokes are untouched.
     */
    fun commitImage(image: ImageElement) {
        val current = _state.value.images
        // The edited image is moved to the end. An unknown id is added as a new placement.
        val list = current.filter { it.id != image.id } + image
        if (list == current) return
        _state.update {
            it.copy(
                images = list,
                contentRevision = it.contentRevision + 1,
            )
        }
    }

    /** Drops one image's placement and releases decoded bitmaps no placement uses any more. */
    fun deleteImage(id: String) {
        val current = _state.value.images
        val list = current.filterNot { it.id == id }
        // An unchanged list means the id was absent, so there is no revision bump.
        if (list == current) return
        _state.update {
            it.copy(
                images = list,
                contentRevision = it.contentRevision + 1,
            )
        }
        // Drop decoded bitmaps no remaining placement references.
        cleanImageCache()
    }

    /** Saves the current strokes; returns null when the note is not loaded or failed to load. */
    fun saveDrawing(): Job? {
        // This bypasses the throttle and saves immediately.
        val snapshot = _state.value.finishedStrokesState
        return startSaveJob(snapshot)
    }

    /**
     * Waits for the running load, the known erase jobs and every pending strokes write, then returns
     * whether neither loading nor saving failed. Safe to call with nothing pending.
     */
    suspend fun flushPendingSaves(): Boolean {
        // Wait until the background note load has finished mutating state.
        while (true) {
            // A new load may be enqueued while this one is awaited, so this repeats until none is
            // pending.
            val loadJob = synchronized(loadJobLock) { pendingLoadJob } ?: break
            loadJob.join()
        }
        // Wait for the erase jobs currently known, then for the latest one.
        synchronized(eraseJobsLock) { eraseJobs.toList() }.joinAll()
        pendingEraseJob?.join()
        // Write the latest throttled snapshot; it could be newer than the last save job launched.
        writePendingSnapshot()
        while (true) {
            val inFlight = synchronized(saveJobLock) { pendingSaveJob } ?: break
            inFlight.join()
        }
        val s = _state.value
        return s.loadError == null && s.saveError == null
    }

    /** Commits newly finished strokes as one undo step. */
    fun updateFinishedStrokesState(newStrokes: Set<Stroke>) {
        if (newStrokes.isNotEmpty() && canEdit()) {
            history.record(_state.value.finishedStrokesState)
            publishRelativeChange(inputCountOf(newStrokes)) { current -> current.append(newStrokes) }
        }
    }

    /**
     * Adds pasted or imported strokes as one undo step. All or none: returns false without adding
     * anything when they would exceed the writing cap.
     */
    fun addCopiedStrokes(copies: Set<Stroke>): Boolean {
        if (copies.isEmpty() || !canEdit()) return false
        // Checking before recording history means a refused paste leaves no empty undo step.
        if (wouldExceedWritingLimit(copies)) return false
        history.record(_state.value.finishedStrokesState)
        publishRelativeChange(inputCountOf(copies)) { current -> current.append(copies) }
        return true
    }

    private fun wouldExceedWritingLimit(strokes: Collection<Stroke>): Boolean {
        if (maxStrokeInputCount == Long.MAX_VALUE) return false
        // Using > means the cap may be reached exactly. With a total of 900 and a cap of 1000,
        // adding 100 inputs is allowed and 101 is refused.
        return inputCounter.total + inputCountOf(strokes) > maxStrokeInputCount
    }

    /**
     * Commits moved strokes: [originals] are the pre-move versions to replace, [moved] the post-move
     * versions. An empty move is not an edit and creates no history step.
     */
    fun moveStrokes(originals: Set<Stroke>, moved: Set<Stroke>) {
        if (moved.isNotEmpty() && canEdit()) {
            history.record(_state.value.finishedStrokesState)
            val originalInputCount = inputCountOf(originals)
            val movedInputCount = inputCountOf(moved)
            // The delta is negative when the moved strokes have fewer inputs than the originals.
            val deltaInputCount = movedInputCount - originalInputCount
            publishRelativeChange(deltaInputCount) { current -> current.replace(originals, moved) }
        }
    }

    /**
     * Removes the given strokes as one history step. No-op when [strokes] is empty.
     */
    fun eraseStrokes(strokes: Set<Stroke>) {
        if (strokes.isNotEmpty() && canEdit()) {
            history.record(_state.value.finishedStrokesState)
            val erasedInputCount = inputCountOf(strokes)
            publishRelativeChange(-erasedInputCount) { current -> current.remove(strokes) }
        }
    }

    /** Marks the start of an eraser gesture; the whole gesture becomes one history step. */
    fun startErase() {
        if (!canEdit()) return
        previousPoint = null
        eraseGestureChanged = false
        history.beginGesture(_state.value.finishedStrokesState)
    }

    /** Call when the user finishes the eraser gesture. */
    fun endErase() {
        previousPoint = null
        viewModelScope.launch {
            // Every erase job of the gesture must finish before [EditHistory.endGesture], so all
            // their removals form one undo step.
            synchronized(eraseJobsLock) { eraseJobs.toList() }.joinAll()
            history.endGesture()
            if (eraseGestureChanged) {
                eraseGestureChanged = false
                // The erase jobs already removed the strokes. This call only bumps the revision,
                // refreshes the flags and saves. With no delta, the counter is recounted from the
                // strokes.
                publishDrawingChange(
                    strokes = _state.value.finishedStrokesState,
                    stateAlreadyUpdated = true,
                )
            }
        }
    }

    /**
     * Erases along the drag from the previous eraser point; the first point of a gesture only sets
     * the start of the sweep.
     *
     * @param x Eraser center x in content (page) coords.
     * @param y Eraser center y in content (page) coords.
     * @param eraserRadius Eraser radius in content px.
     */
    fun erase(x: Float, y: Float, eraserRadius: Float): Job {
        if (!canEdit()) return completedJob()
        // Erase jobs are chained so each one runs after the previous one, off the main thread.
        synchronized(eraseJobsLock) {
            val previous = pendingEraseJob
            val job = viewModelScope.launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
                previous?.join()
                val eraseResult = eraseIntersectingStrokes(
                    currentX = x,
                    currentY = y,
                    eraserRadius = eraserRadius,
                    currentStrokes = _state.value.finishedStrokesState
                )
                if (eraseResult.removed.isNotEmpty()) {
                    // The first removal records the gesture's start as one undo step; [endErase]
                    // bumps the revision once per gesture.
                    history.commitGesture()
                    inputCounter.add(-eraseResult.removedInputCount)
                    synchronized(relativeEditLock) {
                        _state.update {
                            // Removal is applied to the current state, so strokes appended
                            // concurrently survive.
                            it.copy(finishedStrokesState = it.finishedStrokesState.remove(eraseResult.removed))
                        }
                    }
                    eraseGestureChanged = true
                }
            }
            pendingEraseJob = job
            eraseJobs += job
            job.invokeOnCompletion {
                synchronized(eraseJobsLock) {
                    eraseJobs -= job
                    if (pendingEraseJob === job) pendingEraseJob = null
                }
            }
            job.start()
            return job
        }
    }

    private fun eraseIntersectingStrokes(
        currentX: Float,
        currentY: Float,
        eraserRadius: Float,
        currentStrokes: StrokePage<Stroke>
    ): EraseResult {
        val previous = previousPoint
        // The first call after [startErase] only stores the start point and removes nothing.
        previousPoint = MutableVec(currentX, currentY)

        if (previous == null) {
            return EraseResult(emptySet(), 0)
        }

        eraserSweep.update(previous.x, previous.y, currentX, currentY, eraserRadius)
        val removedStrokes = currentStrokes.filter { stroke -> eraserSweep.hits(stroke) }
        return if (removedStrokes.isNotEmpty()) {
            EraseResult(removedStrokes.toSet(), inputCountOf(removedStrokes))
        } else {
            EraseResult(emptySet(), 0)
        }
    }

    /**
     * Removes, as one history step, every stroke whose mesh covers more than 10% of [eraserBox].
     */
    fun eraseWholeStrokes(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            if (!canEdit()) return@launch
            val currentStrokes = _state.value.finishedStrokesState
            val removedStrokes = currentStrokes.filter {
                it.shape.computeCoverageIsGreaterThan(eraserBox, 0.1f)
            }
            if (removedStrokes.isNotEmpty()) {
                // History records the strokes read when the job started, not the state at publish
                // time.
                history.record(currentStrokes)
                val removedStrokeSet = removedStrokes.toSet()
                publishRelativeChange(-inputCountOf(removedStrokes)) { current ->
                    // Reapply to the current state so ink drawn while this job was in flight survives.
                    current.remove(removedStrokeSet)
                }
            }
        }
    }

    fun undo() {
        if (!canEdit()) return
        val decodedStrokes = _state.value.finishedStrokesState
        // Null means there is no step to undo, and nothing changes.
        val undoStrokes = history.undo(decodedStrokes) ?: return
        applyRestoredStrokes(undoStrokes)
    }

    fun redo() {
        if (!canEdit()) return
        val decodedStrokes = _state.value.finishedStrokesState
        val redoStrokes = history.redo(decodedStrokes) ?: return
        applyRestoredStrokes(redoStrokes)
    }

    private fun applyRestoredStrokes(strokes: StrokePage<Stroke>) {
        publishDrawingChange(strokes)
    }

    private fun publishRelativeChange(
        inputCountDelta: Long,
        transform: (StrokePage<Stroke>) -> StrokePage<Stroke>
    ) {
        // The counter moves before the state is published, so the limit flag computed here goes
        // into the same update as the new strokes.
        inputCounter.add(inputCountDelta)
        val isAtWritingLimit = atWritingLimit()
        // The lock keeps batch publishing and erase jobs out while this runs. The compare-and-set
        // retry covers plain `_state.update` callers that don't take the lock, such as image
        // edits. [transform] may run more than once, so it must not have side effects.
        val after: DrawingState = synchronized(relativeEditLock) {
            var candidate: DrawingState
            do {
                val before = _state.value
                candidate = withHistoryFlags(
                    before.copy(
                        finishedStrokesState = transform(before.finishedStrokesState),
                        isAtWritingLimit = isAtWritingLimit,
                        contentRevision = before.contentRevision + 1
                    )
                )
            } while (!_state.compareAndSet(before, candidate))
            candidate
        }
        enqueueSave(after.finishedStrokesState)
    }

    private fun publishDrawingChange(
        strokes: StrokePage<Stroke>,
        stateAlreadyUpdated: Boolean = false,
        inputCountDelta: Long? = null,
    ) {
        // Undo and redo pass no delta, so the counter is recounted from the restored strokes.
        if (inputCountDelta == null) inputCounter.reset(strokes) else inputCounter.add(inputCountDelta)
        val isAtWritingLimit = atWritingLimit()
        if (!stateAlreadyUpdated) {
            while (true) {
                val before = _state.value
                val candidate = withHistoryFlags(
                    before.copy(
                        finishedStrokesState = strokes,
                        isAtWritingLimit = isAtWritingLimit,
                        contentRevision = before.contentRevision + 1
                    )
                )
                if (_state.compareAndSet(before, candidate)) break
            }
        } else {
            while (true) {
                val before = _state.value
                val candidate = withHistoryFlags(
                    before.copy(
                        isAtWritingLimit = isAtWritingLimit,
                        contentRevision = before.contentRevision + 1
                    )
                )
                if (_state.compareAndSet(before, candidate)) break
            }
        }
        enqueueSave(strokes)
    }

    /**
     * Stores [strokes] as the next snapshot and writes the latest one at most once per
     * [SAVE_THROTTLE_MS]. The store always receives the newest snapshot; at most one timer job is
     * in flight.
     */
    private fun enqueueSave(strokes: StrokePage<Stroke>) {
        val s = _state.value
        // Nothing is saved until a load has finished cleanly, so a partial or failed load never
        // overwrites the stored note.
        if (!s.isLoaded || s.loadError != null) return
        synchronized(snapshotLock) {
            pendingSnapshot = strokes
            // Only one timer runs at a time. Later calls just replace [pendingSnapshot] and ride
            // the running timer. For example, changes at 0, 200 and 500 ms give one write at about
            // 600 ms, holding the 500 ms snapshot.
            if (saveThrottleJob?.isActive != true) {
                saveThrottleJob = viewModelScope.launch {
                    delay(SAVE_THROTTLE_MS)
                    writePendingSnapshot()
                }
            }
        }
    }

    /** Writes and clears the pending snapshot, if any, via the normal save path. */
    private fun writePendingSnapshot() {
        // Take-and-clear under the lock ensures each snapshot is written at most once.
        val snapshot = synchronized(snapshotLock) {
            val snapshot = pendingSnapshot
            pendingSnapshot = null
            snapshot
        } ?: return
        startSaveJob(snapshot)
    }

    private fun startSaveJob(strokes: StrokePage<Stroke>): Job? {
        val s = _state.value
        // The page is captured now, so the save encodes the page that applied at enqueue time.
        if (!s.isLoaded || s.loadError != null) return null
        synchronized(saveJobLock) {
            val previous = pendingSaveJob
            val job = viewModelScope.launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
                // Saves are chained so the store receives writes in the order they were started.
                saveDrawing(previous, strokes, s)
            }
            pendingSaveJob = job
            job.invokeOnCompletion {
                synchronized(saveJobLock) {
                    if (pendingSaveJob === job) pendingSaveJob = null
                }
            }
            job.start()
            return job
        }
    }

    private fun canEdit(): Boolean {
        val s = _state.value
        return s.isLoaded && s.loadError == null
    }

    /**
     * An undispatched empty body completes immediately, so callers can join it without waiting.
     */
    private fun completedJob(): Job = viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {}

    private fun withHistoryFlags(state: DrawingState): DrawingState =
        state.copy(canUndo = history.canUndo, canRedo = history.canRedo)

    /** Clears the exported bitmap. */
    fun setBitmapAsNull() {
        _state.update { it.copy(bitmap = null) }
    }

    /**
     * Returns the note's page; when it has none yet, fixes one from the canvas size and density.
     * Returns null when no page can be derived.
     */
    fun fixPageIfNeeded(widthPx: Int, heightPx: Int, density: Float): PageSpec? {
        // An existing page is never replaced.
        _state.value.page?.let { return it }
        val baseline = PageSpec.fromCanvas(widthPx, heightPx, density, BrushSize.DEFAULT.strokeSize) ?: return null
        _state.update { it.copy(page = baseline) }
        return baseline
    }

    /**
     * Gives a note that has strokes or images but no page a fallback page derived from the canvas
     * size. Notes without content are left to [fixPageIfNeeded].
     */
    fun adoptBaselineForLegacyNote(widthPx: Int, heightPx: Int) {
        val s = _state.value
        if (s.page != null) return
        // Notes without content are left for [fixPageIfNeeded].
        if (s.finishedStrokesState.isEmpty() && s.images.isEmpty()) return
        val fallback = PageSpec.legacyFallback(widthPx, heightPx) ?: return
        _state.update { it.copy(page = fallback) }
    }

    /** Waits until all pending image decodes have finished. No-op when idle. */
    suspend fun awaitImageDecodes() {
        // This polls every 20 ms, so decodes started while waiting are awaited too.
        while (decodingAssets.isNotEmpty()) {
            delay(20)
        }
    }

    /** Renders a bitmap of the current strokes and images, sized to the note's page when it has one.
     *  Waits for image decodes still in flight first. */
    suspend fun recordCanvasToBitmap(canvasTransform: Matrix? = null,
                                     width: Int = 2000,
                                     height: Int = 2000) {
        withContext(Dispatchers.Default) {
            // Exports run one at a time.
            exportMutex.withLock {
                awaitImageDecodes()
                // Bitmaps released during the draw are recycled only after it finishes.
                val scaleBitmap = bitmapRelease.withUser {
                    drawExportBitmap(
                        canvasTransform = canvasTransform,
                        targetWidthPx = width,
                        targetHeightPx = height
                    )
                }
                _state.update { it.copy(bitmap = scaleBitmap) }
            }
        }
    }

    /** Draws the export bitmap; the page size, when known, replaces the target size. Without a
     *  [canvasTransform] the page density is used as scale. */
    private fun drawExportBitmap(
        canvasTransform: Matrix?,
        targetWidthPx: Int,
        targetHeightPx: Int
    ): Bitmap {
        val page = _state.value.page
        // A known page size replaces the requested width and height.
        val pictureWidthPx = page?.widthPx ?: targetWidthPx
        val pictureHeightPx = page?.heightPx ?: targetHeightPx
        Log.d(TAG, "recordCanvasToBitmap: $pictureWidthPx x $pictureHeightPx")
        val picture = Picture()
        val bitmapPictureCanvas: Canvas = picture.beginRecording(pictureWidthPx, pictureHeightPx)
        bitmapPictureCanvas.drawColor(Color.WHITE)
        // An explicit transform wins, then a scale by page density (density 2 gives 2×), then
        // identity.
        val scaleBitmap = canvasTransform
            ?: page?.let { Matrix().apply { setScale(it.density, it.density) } }
            ?: Matrix()
        bitmapPictureCanvas.concat(scaleBitmap)
        ElementRendering.draw(
            bitmapPictureCanvas,
            _state.value.images,
            _state.value.finishedStrokesState,
            exportRenderer,
            scaleBitmap,
            // Cache-only lookup: export has already waited for pending decodes.
            imageBitmapCache::get
        )
        picture.endRecording()
        return Bitmap.createBitmap(picture)
    }

    /** Starts a background decode for every placed image that is neither cached nor already decoding. */
    private fun decodeMissingImages(images: List<ImageElement>) {
        val provider = imageAssetProvider ?: return
        for (placement in images) {
            val assetId = placement.assetId
            if (!imageBitmapCache.containsKey(assetId) && !decodingAssets.contains(assetId)) {
                // The asset is marked before the launch so repeated calls don't start a second
                // decode.
                decodingAssets.add(assetId)
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        DecodeMissingImages(provider, assetId, this@DrawingViewModel)(this)
                    } catch (ce: CancellationException) {
                        throw ce
                    } catch (e: IOException) {
                        // A failed asset is neither cached nor marked as decoding, so a later call
                        // retries it.
                        Log.e(TAG, "Image asset $assetId missing or corrupt", e)
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "Image asset $assetId missing or corrupt", e)
                    } finally {
                        // Always retire the pending decode so awaitImageDecodes can finish.
                        decodingAssets.remove(assetId)
                    }
                }
            }
        }
    }

    /**
     * Decodes raw [imageBytes] off the main thread and keeps the bitmap in the cache under [assetId].
     * A decode failure leaves the cache untouched.
     */
    private fun decodeBytesIntoCache(assetId: String, imageBytes: ByteArray) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                DecodeBytesIntoCache(imageBytes, this@DrawingViewModel, assetId)(this)
            } catch (e: OutOfMemoryError) {
                Log.w(TAG, "Image asset $assetId not decoded: out of memory", e)
            }
        }
    }

    private fun cleanImageCache() {
        // Built from the state after the deletion, so only bitmaps of remaining placements are
        // kept.
        val keep = _state.value.images.mapTo(LinkedHashSet()) { it.assetId }
        val orphans = mutableListOf<Bitmap>()
        val iterator = imageBitmapCache.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key !in keep) {
                iterator.remove()
                orphans += entry.value
            }
        }
        // True means the recycle was deferred until the running export finishes.
        if (bitmapRelease.releaseOrDefer(orphans)) {
            Log.d(TAG, "Export in flight; deferred recycle of ${orphans.size} orphaned bitmap(s)")
        }
    }

    /**
     * Estimated bytes this view model keeps resident: decoded image bitmaps plus the stroke data,
     * estimated from the stroke input count.
     */
    fun retainedBytesEstimate(): Long {
        var total = 0L
        imageBitmapCache.values.forEach { bitmap ->
            if (!bitmap.isRecycled) total += bitmap.allocationByteCount
        }
        // For example, 10,000 inputs × 64 bytes add 640,000 bytes.
        return total + inputCounter.total * BYTES_PER_STROKE_INPUT_ESTIMATE
    }

    fun clearImageCache() {
        val releasedBitmaps = imageBitmapCache.values.toList()
        imageBitmapCache.clear()
        // Clearing the set also lets [awaitImageDecodes] return.
        decodingAssets.clear()
        if (bitmapRelease.releaseOrDefer(releasedBitmaps)) {
            Log.d(TAG, "Export in flight; deferred recycle of ${releasedBitmaps.size} bitmap(s)")
        }
    }

    override fun onCleared() {
        clearImageCache()
        super.onCleared()
    }

    private class EraseResult(
        val removed: Set<Stroke>,
        val removedInputCount: Long
    )

    private companion object {
        const val TAG = "DrawingViewModel"
        // Depth of the undo buffer.
        const val HISTORY_LIMIT = 5
        // Throttles stroke-file writes after a change: the latest snapshot is written at most once per window.
        const val SAVE_THROTTLE_MS = 600L
        // Size of the first decode batch.
        const val FIRST_BATCH_STROKES = 24
        // Size of each later decode batch.
        const val BATCH_STROKES = 100
        // Estimated retained bytes per stroke input.
        const val BYTES_PER_STROKE_INPUT_ESTIMATE = 64L
        // Largest decoded image size.
        const val MAX_DECODE_WIDTH = 2048
        const val MAX_DECODE_HEIGHT = 2048
    }
}
