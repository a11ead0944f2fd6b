// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, JitPack-only, not served), the zoomable
// image view StfalconImageViewer shows each page in. It really zooms: pinch to scale between the
// minimum and maximum scale, drag to pan while zoomed, double tap to toggle zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * These are fixed at PhotoView's default scales of 1, 1.75 and 3, whereas the library lets
     * them be changed with setMinimumScale, setMediumScale and setMaximumScale.
     */
    private final float minimumScale = 1f;
    private final float mediumScale = 1.75f;
    private final float maximumScale = 3f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = clamp(getScale() * detector.getScaleFactor());
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= minimumScale) return false;
                // The pan has no bound, so the image can be dragged past its edges, whereas
                // PhotoView keeps it inside the view.
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This toggles only between minimum and medium scale and jumps at once, whereas
                // PhotoView steps through minimum, medium and maximum with an animated zoom.
                setScale(getScale() > minimumScale ? minimumScale : mediumScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public float getMinimumScale() { return minimumScale; }

    /** The zoom relative to the fitted image: 1 means not zoomed. */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void setScale(float scale, float focalX, float focalY) {
        float target = clamp(scale);
        suppMatrix.setScale(target, target, focalX, focalY);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) updateBaseMatrix();
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag away.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(getScale() > minimumScale);
        return true;
    }

    private float clamp(float scale) {
        return Math.max(minimumScale, Math.min(maximumScale, scale));
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
