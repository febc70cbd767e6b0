/*
 * Static helpers that each make exactly one platform call: constructing a HardwareBufferRenderer,
 * HardwareRenderer, RenderNode or AccessibilityNodeInfo.TouchDelegateInfo, or assigning
 * EditorInfo.contentMimeTypes, plus one empty method. None keeps state, so they can be called in
 * any order.
 */
package androidx.emoji2.text.flatbuffer;

import android.graphics.HardwareBufferRenderer;
import android.graphics.HardwareRenderer;
import android.graphics.RenderNode;
import android.hardware.HardwareBuffer;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import java.util.Map;

public final /* synthetic */ class Utf8Old$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ HardwareBufferRenderer createHardwareBufferRenderer(HardwareBuffer hardwareBuffer) {
        return new HardwareBufferRenderer(hardwareBuffer);
    }

    public static /* synthetic */ HardwareRenderer createHardwareRenderer() {
        return new HardwareRenderer();
    }

    public static /* synthetic */ RenderNode createRenderNode(String name) {
        return new RenderNode(name);
    }

    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static /* synthetic */ void noOp() {
    }

    public static /* synthetic */ void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the given array reference directly in the public field and replaces any earlier
        // value; null is stored as is.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
