// Stand-in for androidx.ink.authoring.InProgressStrokesFinishedListener: told of strokes an InProgressStrokesView finished.
package androidx.ink.authoring

import androidx.ink.strokes.Stroke

interface InProgressStrokesFinishedListener {
    fun onStrokesFinished(strokes: Map<InProgressStrokeId, Stroke>)
}
