/*
 * Static one-line wrappers over RenderNode, RecordingCanvas, Insets and MotionEvent calls, so
 * callers reach these platform APIs through a single class. Several wrappers fix the argument: the
 * reset methods set rotation, translation and elevation to 0 and scale X to 1. Recording follows
 * the RenderNode order: beginRecording returns a canvas to draw into, and endRecording must close
 * it before drawRenderNode draws the node on a hardware-accelerated canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.view.MotionEvent;

public abstract class RenderNodeHelper {
    /**
     * Turns clipping off only; no method in this class turns it back on.
     */
    public static void clearClipToBounds(RenderNode renderNode) {
        renderNode.setClipToBounds(false);
    }

    public static void endRecording(RenderNode renderNode) {
        renderNode.endRecording();
    }

    public static void setHasOverlappingRendering(RenderNode renderNode) {
        renderNode.setHasOverlappingRendering(true);
    }

    public static int getBottomInset(Insets insets) {
        return insets.bottom;
    }

    public static int getRightInset(Insets insets) {
        return insets.right;
    }

    /**
     * Frees the recorded drawing, so the node must be recorded again before it draws any content.
     */
    public static void discardDisplayList(RenderNode renderNode) {
        renderNode.discardDisplayList();
    }

    /**
     * Raw X of the given pointer in screen coordinates, not view coordinates.
     */
    public static float getRawXAt(MotionEvent event, int pointerIndex) {
        return event.getRawX(pointerIndex);
    }

    public static void setAmbientShadowColor(RenderNode renderNode, int ambientShadowColor) {
        renderNode.setAmbientShadowColor(ambientShadowColor);
    }

    public static void getMatrix(RenderNode renderNode, android.graphics.Matrix matrix) {
        renderNode.getMatrix(matrix);
    }

    public static void resetRotationY(RenderNode renderNode) {
        renderNode.setRotationY(0f);
    }

    public static void setOutline(RenderNode renderNode, android.graphics.Outline outline) {
        renderNode.setOutline(outline);
    }

    /**
     * Renders the node through an offscreen layer, with paint supplying alpha, blend mode and
     * color filter when compositing.
     */
    public static void setCompositingLayer(RenderNode renderNode, Paint paint) {
        renderNode.setUseCompositingLayer(true, paint);
    }

    public static void clearCompositingLayer(RenderNode renderNode, Paint paint) {
        renderNode.setUseCompositingLayer(false, paint);
    }

    public static void drawRenderNode(Canvas canvas, RenderNode renderNode) {
        canvas.drawRenderNode(renderNode);
    }

    public static void setPivotY(RenderNode renderNode, float pivotY) {
        renderNode.setPivotY(pivotY);
    }

    public static void setSpotShadowColor(RenderNode renderNode, int spotShadowColor) {
        renderNode.setSpotShadowColor(spotShadowColor);
    }

    public static void clearOverlappingRendering(RenderNode renderNode) {
        renderNode.setHasOverlappingRendering(false);
    }

    public static void resetRotationZ(RenderNode renderNode) {
        renderNode.setRotationZ(0f);
    }

    public static void resetRotationX(RenderNode renderNode) {
        renderNode.setRotationX(0f);
    }

    /**
     * Clears any pivot set through setPivotX or setPivotY, which puts the pivot back at the center
     * of the node's bounds.
     */
    public static void resetPivotPosition(RenderNode renderNode) {
        renderNode.resetPivot();
    }

    /**
     * Each call makes a new node, each with the debug name graphicsLayer.
     */
    public static RenderNode createGraphicsLayer() {
        return new RenderNode("graphicsLayer");
    }

    public static int getTopInset(Insets insets) {
        return insets.top;
    }

    public static RecordingCanvas beginRecording(RenderNode renderNode) {
        return renderNode.beginRecording();
    }

    public static void resetScaleX(RenderNode renderNode) {
        renderNode.setScaleX(1f);
    }

    public static void setPivotX(RenderNode renderNode, float pivotX) {
        renderNode.setPivotX(pivotX);
    }

    /**
     * The bounds are in pixels in the parent's coordinates, given as left, top, right, bottom.
     */
    public static void setPosition(RenderNode renderNode, int left, int top, int right, int bottom) {
        renderNode.setPosition(left, top, right, bottom);
    }

    public static void resetTranslationX(RenderNode renderNode) {
        renderNode.setTranslationX(0.0f);
    }

    public static void resetElevation(RenderNode renderNode) {
        renderNode.setElevation(0f);
    }

    public static void setCameraDistance(RenderNode renderNode, float distance) {
        renderNode.setCameraDistance(distance);
    }

    public static float getRawYAt(MotionEvent event, int pointerIndex) {
        return event.getRawY(pointerIndex);
    }


}
