// Stand-in for androidx.ink.authoring.InProgressStrokesView: a view that grows strokes from motion events, draws them and hands finished ones on.
package androidx.ink.authoring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.ink.brush.Brush;
import androidx.ink.brush.InputToolType;
import androidx.ink.rendering.android.canvas.CanvasStrokeRenderer;
import androidx.ink.strokes.MutableStrokeInputBatch;
import androidx.ink.strokes.Stroke;
import androidx.ink.strokes.StrokeInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InProgressStrokesView extends View {

    /** No value reported, as in StrokeInput. */
    private static final float NO_VALUE = -1f;

    private final CanvasStrokeRenderer renderer = CanvasStrokeRenderer.create();
    private final Map<InProgressStrokeId, LiveStroke> unfinished = new LinkedHashMap<>();
    /** Finished strokes stay drawn until their listener removes them. */
    private final Map<InProgressStrokeId, LiveStroke> finished = new LinkedHashMap<>();
    private final List<InProgressStrokesFinishedListener> listeners = new ArrayList<>();
    private boolean useHighLatencyRenderHelper;

    public InProgressStrokesView(Context context) {
        this(context, null);
    }

    public InProgressStrokesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InProgressStrokesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final class LiveStroke {
        final Brush brush;
        final long downTime;
        /** Event (this view's) coordinates to stroke coordinates, and back. */
        final Matrix eventToStroke = new Matrix();
        final Matrix strokeToView = new Matrix();
        final MutableStrokeInputBatch inputs = new MutableStrokeInputBatch();
        /** The inputs followed by predicted ones, or null. */
        MutableStrokeInputBatch predicted;
        /** What is drawn, rebuilt after each addition; the finished stroke once finished. */
        Stroke drawn;

        LiveStroke(Brush brush, long downTime) {
            this.brush = brush;
            this.downTime = downTime;
        }
    }

    /**
     * Starts a stroke at {@code pointerId}'s position in {@code event}. {@code motionEventToWorldTransform}
     * maps the event into world coordinates, {@code strokeToWorldTransform} the stroke's own coordinates.
     */
    public InProgressStrokeId startStroke(MotionEvent event, int pointerId, Brush brush,
            Matrix motionEventToWorldTransform, Matrix strokeToWorldTransform) {
        int index = event.findPointerIndex(pointerId);
        if (index < 0) throw new IllegalArgumentException("pointer " + pointerId + " is not in the event");
        LiveStroke stroke = new LiveStroke(brush, event.getEventTime());
        Matrix worldToStroke = new Matrix();
        if (!strokeToWorldTransform.invert(worldToStroke)) {
            throw new IllegalArgumentException("strokeToWorldTransform is not invertible");
        }
        stroke.eventToStroke.set(motionEventToWorldTransform);
        stroke.eventToStroke.postConcat(worldToStroke);
        if (!stroke.eventToStroke.invert(stroke.strokeToView)) {
            throw new IllegalArgumentException("motionEventToWorldTransform is not invertible");
        }
        add(stroke, stroke.inputs, event, index, event.getX(index), event.getY(index), event.getEventTime(),
                event.getPressure(index));
        InProgressStrokeId id = new InProgressStrokeId();
        unfinished.put(id, stroke);
        invalidate();
        return id;
    }

    /**
     * Adds {@code event}'s points for {@code pointerId}, history first; {@code prediction}'s are drawn
     * after them until the next call.
     */
    public void addToStroke(MotionEvent event, int pointerId, InProgressStrokeId strokeId, MotionEvent prediction) {
        LiveStroke stroke = unfinished.get(strokeId);
        if (stroke == null) return;
        addAll(stroke, stroke.inputs, event, pointerId);
        stroke.predicted = null;
        if (prediction != null) {
            stroke.predicted = copyOf(stroke.inputs);
            addAll(stroke, stroke.predicted, prediction, pointerId);
        }
        stroke.drawn = null;
        invalidate();
    }

    /** Ends the stroke with {@code event}'s points and hands it to the finished-strokes listeners. */
    public void finishStroke(MotionEvent event, int pointerId, InProgressStrokeId strokeId) {
        LiveStroke stroke = unfinished.remove(strokeId);
        if (stroke == null) return;
        addAll(stroke, stroke.inputs, event, pointerId);
        stroke.predicted = null;
        stroke.drawn = new Stroke(stroke.brush, stroke.inputs);
        finished.put(strokeId, stroke);
        invalidate();
        Map<InProgressStrokeId, Stroke> done = Collections.singletonMap(strokeId, stroke.drawn);
        for (InProgressStrokesFinishedListener listener : new ArrayList<>(listeners)) {
            listener.onStrokesFinished(done);
        }
    }

    public void cancelStroke(InProgressStrokeId strokeId, MotionEvent event) {
        if (unfinished.remove(strokeId) != null) invalidate();
    }

    public void cancelUnfinishedStrokes() {
        unfinished.clear();
        invalidate();
    }

    public void addFinishedStrokesListener(InProgressStrokesFinishedListener listener) {
        listeners.add(listener);
    }

    /** Stops drawing finished strokes, once their owner draws them itself. */
    public void removeFinishedStrokes(Set<InProgressStrokeId> strokeIds) {
        finished.keySet().removeAll(strokeIds);
        invalidate();
    }

    /** Nothing to prepare: the stand-in draws with the plain Canvas. */
    public void eagerInit() {
    }

    public boolean getUseHighLatencyRenderHelper() {
        return useHighLatencyRenderHelper;
    }

    /** Kept for callers; the stand-in has only one render path. */
    public void setUseHighLatencyRenderHelper(boolean useHighLatencyRenderHelper) {
        this.useHighLatencyRenderHelper = useHighLatencyRenderHelper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        draw(canvas, finished);
        draw(canvas, unfinished);
    }

    private void draw(Canvas canvas, Map<InProgressStrokeId, LiveStroke> strokes) {
        for (LiveStroke stroke : strokes.values()) {
            if (stroke.drawn == null) {
                stroke.drawn = new Stroke(stroke.brush, stroke.predicted != null ? stroke.predicted : stroke.inputs);
            }
            int save = canvas.save();
            canvas.concat(stroke.strokeToView);
            renderer.draw(canvas, stroke.drawn, stroke.strokeToView);
            canvas.restoreToCount(save);
        }
    }

    private static MutableStrokeInputBatch copyOf(MutableStrokeInputBatch inputs) {
        MutableStrokeInputBatch copy = new MutableStrokeInputBatch();
        StrokeInput input = new StrokeInput();
        for (int i = 0; i < inputs.getSize(); i++) {
            inputs.populate(i, input);
            copy.add(input.getToolType(), input.getX(), input.getY(), input.getElapsedTimeMillis(),
                    input.getStrokeUnitLengthCm(), input.getPressure(), input.getTiltRadians(),
                    input.getOrientationRadians());
        }
        return copy;
    }

    private void addAll(LiveStroke stroke, MutableStrokeInputBatch target, MotionEvent event, int pointerId) {
        int index = event.findPointerIndex(pointerId);
        if (index < 0) return;
        for (int h = 0; h < event.getHistorySize(); h++) {
            add(stroke, target, event, index, event.getHistoricalX(index, h), event.getHistoricalY(index, h),
                    event.getHistoricalEventTime(h), event.getHistoricalPressure(index, h));
        }
        add(stroke, target, event, index, event.getX(index), event.getY(index), event.getEventTime(),
                event.getPressure(index));
    }

    private void add(LiveStroke stroke, MutableStrokeInputBatch target, MotionEvent event, int index,
            float x, float y, long time, float pressure) {
        float[] point = {x, y};
        stroke.eventToStroke.mapPoints(point);
        // An input older than the stroke's last one (a stale prediction) is left out.
        long elapsed = Math.max(0, time - stroke.downTime);
        if (target.getSize() > 0) {
            StrokeInput last = target.populate(target.getSize() - 1, new StrokeInput());
            if (elapsed < last.getElapsedTimeMillis()) return;
        }
        // This stub records no tilt, orientation or stroke unit length for any input, and a
        // clamped pressure; the library's view takes tilt and orientation from the motion event,
        // so strokes drawn with a tilt-dependent brush look different here.
        target.add(toolType(event.getToolType(index)), point[0], point[1], elapsed,
                NO_VALUE, Math.max(0f, Math.min(1f, pressure)), NO_VALUE, NO_VALUE);
    }

    /** An eraser end counts as a stylus. */
    private static InputToolType toolType(int motionEventToolType) {
        switch (motionEventToolType) {
            case MotionEvent.TOOL_TYPE_MOUSE: return InputToolType.MOUSE;
            case MotionEvent.TOOL_TYPE_FINGER: return InputToolType.TOUCH;
            case MotionEvent.TOOL_TYPE_STYLUS:
            case MotionEvent.TOOL_TYPE_ERASER: return InputToolType.STYLUS;
            default: return InputToolType.UNKNOWN;
        }
    }
}
