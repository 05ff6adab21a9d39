package com.telbero.android.view.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.telbero.android.controller.ViewActionListener;

import java.util.HashMap;

/**
 * An {@link ImageView} that shows its bitmap through a zoomable and pannable matrix.
 */
public class ImageViewTouchBase extends ImageView {
    private View parentView = null;
    private GalleryHolder recycler;
    private float initialScaleFactor = 1.0f;
    private boolean initialScaleSet = false;
    private ViewActionListener drawListener = null;
    /**
     * Fits the bitmap into the view. It is recomputed on each layout and whenever the bitmap is
     * reset.
     */
    private Matrix baseMatrix;
    /**
     * Holds only the user's zoom and pan, as scale and translate, and is applied after the base
     * matrix.
     */
    private Matrix supportMatrix;
    /**
     * Shared result buffer. getDisplayMatrix refills and returns this same instance, so a caller
     * must not keep it across another call.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    /**
     * Never null; setBitmapWithRotation updates it in place.
     */
    private RotatedBitmap bitmapInfo = new RotatedBitmap(null);

    /**
     * Upper clamp in zoomToPoint. Changing it does not re-clamp the current zoom.
     */
    private float maxZoomFactor = 3.0f;
    private float minZoomFactor = 1.0f;

    /**
     * @param context
     * @param parent The {@link View} containing the {@link ImageViewTouchBase}
     */
    public ImageViewTouchBase(Context context, View parent) {
        super(context);
        baseMatrix = new Matrix();
        supportMatrix = new Matrix();
        // requires a Looper on the constructing thread
        new Handler();
        pendingLayoutAction = null;
        parentView = parent;
        // ImageView applies setImageMatrix only in MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        supportMatrix = new Matrix();
        // requires a Looper on the constructing thread
        new Handler();
        pendingLayoutAction = null;
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 
     * @param maxZoomFactor The largest scale that {@link #zoomTo(float)} allows
     */
    public void setMaximumZoomFactor(float maxZoomFactor) {
        this.maxZoomFactor = maxZoomFactor;
    }

    /**
     * 
     * @param recycler the {@link GalleryHolder} used as recycler for this view
     */
    public void setRecycler(GalleryHolder recycler) {
        this.recycler = recycler;
    }

    /**
     * Holds at most one deferred reset; a later deferred call replaces an earlier one.
     */
    private Runnable pendingLayoutAction = null;

    /**
     * @see View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingLayoutAction != null) {
            // Cleared before running so that a task which defers again, because the width is still
            // zero, keeps its new entry.
            Runnable r = pendingLayoutAction;
            pendingLayoutAction = null;
            r.run();
        }
        // The base fit follows size changes on every layout, while the support matrix keeps the
        // user's zoom and pan.
        if (bitmapInfo.getBitmap() != null) {
            computeBaseMatrix(bitmapInfo, baseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * @see ImageView#onKeyDown(int, KeyEvent)
     * 
     * If the back key is pressed while the zoom factor is greater than 1.0f, this function calls {@link #zoomTo(float)} with a scale of 1.0f and consumes the event.
     * 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean gestureUsed = false;
        // getScale is relative to the initial scale factor, so this tests for zoom beyond it.
        if (keyCode == KeyEvent.KEYCODE_BACK && getScale() > 1.0f) {
            zoomTo(1.0f);
            gestureUsed = true;
        } else {
            gestureUsed = super.onKeyDown(keyCode, event);
        }
        return gestureUsed;
    }

    /**
     * 
     * @param bitmap The {@link Bitmap} to associate with this view
     * 
     * The bitmap is stored with a rotation of 0.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Rotation drops to 0. The base matrix is not recomputed until the next layout or reset.
        setBitmapWithRotation(bitmap, 0);
    }

    /**
     * Stores the bitmap and rotation only; callers must recompute the base matrix and apply the
     * image matrix themselves.
     */
    private void setBitmapWithRotation(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        bitmapInfo.setBitmap(bitmap);
        bitmapInfo.setRotation(rotation);
    }

    /**
     * Set bitmap and reset the baseMatrix.
     * 
     * @param bitmap - the new bitmap to place in this View.
     * @param resetSupportMatrix - if true, then the zoom factor and translation will be reset.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupportMatrix) {
        setImageRotateBitmapResetBase(new RotatedBitmap(bitmap), resetSupportMatrix);
    }

    /**
     * 
     * @param bitmap The {@link RotatedBitmap} that will be placed in the the View
     * @param resetFirstSupportMatrix If this {@link Boolean} is true then the support matrix will be reset.
     * 
     * If the view has no width yet, the call is repeated on the next layout.
     */
    public void setImageRotateBitmapResetBase(final RotatedBitmap bitmap, final boolean resetFirstSupportMatrix) {
        final int viewWidth = getWidth();
        // Before the first layout the width is 0 and no fit can be computed, so the task replays
        // this call from onLayout.
        if (viewWidth <= 0) {
            pendingLayoutAction = new ResetBaseTask(this, bitmap, resetFirstSupportMatrix);

            return;
        }

        // The wrapper must be non-null; only its bitmap may be null.
        if (bitmap.getBitmap() != null) {
            // Uses the argument, not bitmapInfo, so it can run before the bitmap is stored.
            computeBaseMatrix(bitmap, baseMatrix);
            setBitmapWithRotation(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            baseMatrix.reset();
            setImageBitmap(null);
        }

        // When false, the previous zoom and pan carry over to the new bitmap.
        if (resetFirstSupportMatrix) {
            supportMatrix.reset();
        }

        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Retrieves the current x and y translation
     * 
     * @return The translation
     */
    public final HashMap getTranslation() {
        // Values come from the combined matrix, so they include the centering offset of the base
        // fit, not just user panning.
        Matrix currentTranslationMatrix = getDisplayMatrix();
        float[] translationValues = new float[9];
        currentTranslationMatrix.getValues(translationValues);

        HashMap translationLocationMap = new HashMap();
        @SuppressWarnings("unused")
        String xTranslaionString = " X = " + translationValues[Matrix.MTRANS_X];
        @SuppressWarnings("unused")
        String yTranslationString = " Y = " + translationValues[Matrix.MTRANS_Y];
        translationLocationMap.put("x", Float.valueOf(translationValues[Matrix.MTRANS_X]));
        translationLocationMap.put("y", Float.valueOf(translationValues[Matrix.MTRANS_Y]));

        return translationLocationMap;
    }

    /**
     * 
     * @param parent
     * Sets the parent view for this view
     * 
     */
    public void setParent(View parent) {
        parentView = parent;
    }

    /**
     * @return The current scale factor, relative to the initial scale factor if one is set
     */
    public final float getScale() {
        // Reads only the support matrix, so 1.0 means the base fit. That matrix holds no rotation,
        // so MSCALE_X is the zoom.
        supportMatrix.getValues(matrixValues);
        float zoomScale = matrixValues[Matrix.MSCALE_X];
        if (initialScaleSet) {
            // Example: an initial factor of 2 and a support scale of 3 report 1.5.
            zoomScale /= initialScaleFactor;
        }
        return zoomScale;
    }

    /**
     * Fits the rotated bitmap into the view, scaled up to at most 2.0f and centered.
     * 
     * @param bitmapRotateInfo the bitmap and its rotation
     * @param baseMatrix the matrix that receives the result
     * @see RotatedBitmap
     * @see Matrix
     */
    private void computeBaseMatrix(RotatedBitmap bitmapRotateInfo, Matrix baseMatrix) {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        // getDisplayHeight yields the extent shown horizontally (the bitmap width unless
        // quarter-turned), so w and h are the rotated width and height.
        final float w = bitmapRotateInfo.getDisplayHeight();
        final float h = bitmapRotateInfo.getDisplayWidth();

        baseMatrix.reset();

        // Small bitmaps are enlarged at most twice. Example: a 1000x800 view and a 400x200 bitmap
        // give scales 2.5 and 4, both capped to 2, then translation (100, 200).
        final float widthScale = Math.min(viewWidth / w, 2.0f);
        final float heightScale = Math.min(viewHeight / h, 2.0f);
        final float scale = Math.min(widthScale, heightScale);

        // Order matters: rotate into the w by h box, then scale, then center. Each post call
        // applies after the previous one.
        baseMatrix.postConcat(bitmapRotateInfo.getRotationMatrix());
        baseMatrix.postScale(scale, scale);

        baseMatrix.postTranslate(
            (viewWidth - w * scale) / 2F,
            (viewHeight - h * scale) / 2F);
    }

    /**
     * 
     * @return The base matrix combined with the support matrix
     */
    private Matrix getDisplayMatrix() {
        // Base first, then support, so zoom and pan act in view coordinates.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(supportMatrix);
        return displayMatrix;
    }

    private void zoomToPoint(float scale, float centerX, float centerY) {
        float interScale = scale;
        // The limits apply to the value getScale reports, which is relative to the initial factor
        // when one is set.
        if (interScale > maxZoomFactor) {
            interScale = maxZoomFactor;
        }
        if (interScale < minZoomFactor) {
            interScale = minZoomFactor;
        }

        // Multiplies by the ratio of target to current support scale. Example: support scale 1.5
        // and target 3 give 2.
        supportMatrix.getValues(matrixValues);
        float deltaScale = interScale / matrixValues[Matrix.MSCALE_X];

        // The point (centerX, centerY) stays fixed on screen.
        supportMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getDisplayMatrix());

        if (bitmapInfo.getBitmap() != null) {
            Matrix zoomedImageMatrix = getDisplayMatrix();

            // The raw bitmap bounds, mapped through the display matrix with rotation included,
            // give the on-screen frame.
            RectF imageFrame = new RectF(0, 0, bitmapInfo.getBitmap().getWidth(), bitmapInfo.getBitmap().getHeight());

            zoomedImageMatrix.mapRect(imageFrame);
            float zoomedImageFrameHeight = imageFrame.height();
            float zoomedImageFrameWidth = imageFrame.width();

            float dX = 0.0f, dY = 0.0f;

            float viewHeight = getHeight();
            // A frame shorter than the view is centered; a taller one is pulled so no gap shows at
            // top or bottom. Example: view height 800 and a 600-high frame at top 50 move by 50.
            if (zoomedImageFrameHeight < viewHeight) {
                dY = (viewHeight - zoomedImageFrameHeight) / 2 - imageFrame.top;
            } else if (imageFrame.top > 0) {
                dY = -imageFrame.top;
            } else if (imageFrame.bottom < viewHeight) {
                dY = getHeight() - imageFrame.bottom;
            }

            float viewWidth = getWidth();

            if (zoomedImageFrameWidth < viewWidth) {
                dX = (viewWidth - zoomedImageFrameWidth) / 2 - imageFrame.left;
            } else if (imageFrame.left > 0) {
                dX = -imageFrame.left;
            } else if (imageFrame.right < viewWidth) {
                dX = viewWidth - imageFrame.right;
            }

            // The correction goes into the support matrix, so later zooms and pans start from it.
            translateBy(dX, dY);
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * 
     * @param scale
     * @see ImageViewTouchBase#zoomToPoint(float, float, float)
     */
    public final void zoomTo(float scale) {
        final float cx = getWidth() / 2F;
        final float cy = getHeight() / 2F;

        @SuppressWarnings("unused")
        String scaleMessage = "scale: " + scale;
        if (!initialScaleSet) {
            zoomToPoint(scale, cx, cy);
        } else {
            // The shift is additive, not multiplied: an initial factor of 2 and a request of 1.5
            // give 2.5 before clamping.
            float scaleAfter = initialScaleFactor + (scale - 1.0f);
            @SuppressWarnings("unused")
            String initialScaleMessage = "initialScaleFactor: " + initialScaleFactor;
            @SuppressWarnings("unused")
            String scaleAfterMessage = "scaleAfter: " + scaleAfter;
            zoomToPoint(scaleAfter, cx, cy);
        }
    }

    /**
     * Resets the initial scale factor to 1.0f and initialScaleSet to false.
     * Calls {@link ImageViewTouchBase#zoomTo(float)} with a scale of 1.0f.
     */
    public final void resetZoom() {
        // Flags are cleared first so zoomTo applies 1.0 unshifted.
        this.initialScaleFactor = 1.0f;
        this.initialScaleSet = false;
        zoomTo(1.0f);
    }

    /**
     * 
     * @param factor The factor to set the initial scale to
     * 
     * This function calls {@link ImageViewTouchBase#zoomTo(float)} with a value of factor and then sets the initialScaleFactor to factor
     * 
     * @see ImageViewTouchBase#zoomTo(float)
     */
    public void setInitialScaleFactor(float factor) {
        // Runs before the flag is set, so the factor is applied unshifted. A second call while a
        // factor is set is shifted by the earlier factor. The field keeps the factor as given even
        // where zoomTo clamped it.
        this.zoomTo(factor);
        initialScaleFactor = factor;
        initialScaleSet = true;
    }

    /**
     * Moves the support matrix by the given offsets.
     * 
     * @param dx
     * @param dy
     */
    private void translateBy(float dx, float dy) {
        @SuppressWarnings("unused")
        String translationMessage = "dx: " + dx + ", dy: " + dy;
        // Changes only the support matrix; callers show it with setImageMatrix.
        supportMatrix.postTranslate(dx, dy);
    }

    /**
     * 
     * @param dx The delta X
     * @param dy The delta Y
     * @return true if the horizontal pan would bring an image edge inside the parent; the image is not moved then
     * 
     * If the {@link ImageViewTouchBase} is pannable then pan the image to the appropriate location.
     */
    public final boolean panBy(float dx, float dy) {
        boolean wentOffScreen = false;
        Matrix ViewMatrix = getDisplayMatrix();
        
        // parentView stays null after the AttributeSet constructor until setParent is called.
        // Until then no pan happens and false is returned.
        if (bitmapInfo != null && bitmapInfo.getBitmap() != null && parentView != null) {
            float[] values = new float[9];
            ViewMatrix.getValues(values);
            float currentY = values[Matrix.MTRANS_Y];
            float currentX = values[Matrix.MTRANS_X];
            float currentScale = values[Matrix.MSCALE_X];
            float imageHeight = bitmapInfo.getBitmap().getHeight() * currentScale;
            float imageWidth = bitmapInfo.getBitmap().getWidth() * currentScale;

            float newLeft = currentX + dx;
            float newTop = currentY + dy;

            // no panning while the image fits inside the parent
            if (imageHeight <= parentView.getHeight() && imageWidth < parentView.getWidth()) {
                return wentOffScreen;
            }

            int[] outLocation = new int[2];
            parentView.getLocationOnScreen(outLocation);

            RectF screenRect = new RectF(0, 0, parentView.getWidth(), parentView.getHeight());
            RectF imageRect = new RectF(newLeft, newTop, newLeft + imageWidth, newTop + imageHeight);

            @SuppressWarnings("unused")
            String positionMessage = "x: " + newLeft + ", y: " + newTop;
            @SuppressWarnings("unused")
            String deltaMessage = "dx: " + dx + ", dy: " + dy;

            // Vertical moves that would open a gap at top or bottom are dropped by zeroing dy.
            // Horizontal ones abort the whole pan, vertical part included, and return true.
            // Example: parent width 500, image width 1000 at left -10 and dx 20 give diffLeft 10.
            float diffUp = Math.min(imageRect.bottom - screenRect.bottom,
                imageRect.top - screenRect.top);
            float diffDown = Math.max(imageRect.bottom - screenRect.bottom,
                imageRect.top - screenRect.top);
            float diffLeft = Math.min(imageRect.left - screenRect.left,
                imageRect.right - screenRect.right);
            float diffRight = Math.max(imageRect.left - screenRect.left,
                imageRect.right - screenRect.right);

            if (diffUp > 0) {
                dy = 0;
            }
            if (diffDown < 0) {
                dy = 0;
            }
            if (diffLeft > 0) {
                wentOffScreen = true;
                return wentOffScreen;
            }
            if (diffRight < 0) {
                wentOffScreen = true;
                return wentOffScreen;
            }

            @SuppressWarnings("unused")
            String diffMessage = "diffUp: " + diffUp + ", diffDown: "
                + Float.toString(diffDown) + ", diffLeft: " + diffLeft + ", diffRight: "
                + diffRight;

            translateBy(dx, dy);
            setImageMatrix(getDisplayMatrix());
        }
        return wentOffScreen;
    }

    /**
     * 
     * @param listener The {@link ViewActionListener} which will perform onViewAction for this view.
     * 
     * @see ViewActionListener#onViewAction(View)
     */
    public void setOnDrawListener(ViewActionListener listener) {
        drawListener = listener;
    }

    /**
     * Draws the image and then notifies the draw listener.
     * 
     * @see ImageView#onDraw(Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The listener runs after every draw, on the UI thread.
        super.onDraw(canvas);
        if (drawListener != null) {
            drawListener.onViewAction(this);
        }
    }
}
