// Stand-in for androidx.input.motionprediction.MotionEventPredictor: records events and predicts nothing.
package androidx.input.motionprediction

import android.view.MotionEvent
import android.view.View

interface MotionEventPredictor {
    fun record(event: MotionEvent)

    /** A predicted next event, or null; this stand-in never predicts. */
    fun predict(): MotionEvent?

    companion object {
        @JvmStatic
        fun newInstance(view: View): MotionEventPredictor = object : MotionEventPredictor {
            override fun record(event: MotionEvent) = Unit
            override fun predict(): MotionEvent? = null
        }
    }
}
