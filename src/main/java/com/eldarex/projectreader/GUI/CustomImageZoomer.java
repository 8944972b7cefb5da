package com.eldarex.projectreader.GUI;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.eldarex.projectreader.Interfaces.ImageViewerCallbacks.ImageViewerCallback;

/**
 * Image view that shows its image fitted and centred, and lets the user pinch-zoom it and drag it
 * while zoomed. When a pinch ends, the listener gets the zoom relative to the fitted image, e.g.
 * 2.0 for twice the fitted size.
 */
public class CustomImageZoomer extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleGestureDetector;
    private Matrix imageMatrix;
    private float currentScale = MIN_SCALE;
    private float lastTouchX;
    private float lastTouchY;
    private ImageViewerCallback eventListener;

    public CustomImageZoomer(Context context) {
        super(context);
        setup(context);
    }

    public CustomImageZoomer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CustomImageZoomer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        imageMatrix = new Matrix();
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        fitImageToView();
    }

    public void setEventListener(ImageViewerCallback listener) {
        this.eventListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Picasso sets the drawable after an asynchronous load, so the new image is fitted here.
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    /**
     * Scales the image to fit the view, keeping its aspect ratio, and centres it. The zoom goes
     * back to 1.
     */
    private void fitImageToView() {
        // The super constructor can set a drawable before setup has made the matrix.
        Drawable drawable = getDrawable();
        if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }

        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        currentScale = MIN_SCALE;
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging moves the image only while it is zoomed and no pinch is going on.
                if (!scaleGestureDetector.isInProgress() && event.getPointerCount() == 1 && currentScale > MIN_SCALE) {
                    imageMatrix.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    keepImageInView();
                    setImageMatrix(imageMatrix);
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Continue the drag from the finger that stays down, so the image does not jump.
                int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remainingIndex);
                lastTouchY = event.getY(remainingIndex);
                break;
        }

        return true;
    }

    /**
     * Centres the image along a side where it is smaller than the view. Along a side where it is
     * larger, no gap is left between its edge and the view's edge.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(imageRect);
        imageMatrix.postTranslate(getCorrection(imageRect.left, imageRect.right, getWidth()),
                getCorrection(imageRect.top, imageRect.bottom, getHeight()));
    }

    private float getCorrection(float imageStart, float imageEnd, float viewSize) {
        float imageSize = imageEnd - imageStart;
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f - imageStart;
        }
        if (imageStart > 0) {
            return -imageStart;
        }
        if (imageEnd < viewSize) {
            return viewSize - imageEnd;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom stays between the fitted size and MAX_SCALE times it.
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * detector.getScaleFactor()));
            float factor = newScale / currentScale;
            currentScale = newScale;

            imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepImageInView();
            setImageMatrix(imageMatrix);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (eventListener != null) {
                eventListener.imageZoomed(currentScale);
            }
        }
    }
}
