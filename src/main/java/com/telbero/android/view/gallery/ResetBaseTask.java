package com.telbero.android.view.gallery;

/**
 * 
 * A {@link Runnable} class that sets the image of this {@link ImageViewTouchBase} with the information described in {@link #bitmapInfo} and with resetMatrix when it's {@link #run()} function is called.
 *
 */
final class ResetBaseTask implements Runnable {

    /**
     * Holds strong references to the view and bitmap until run.
     */
    private RotatedBitmap bitmapInfo;
    private ImageViewTouchBase view;
    private boolean resetMatrix;

    /**
     * 
     * Constructor for the ResetBaseTask
     * 
     * @param inView - the view to receive the bitmap.
     * @param inBitmapInfo - the bitmap to assign to the view.
     * @param resetFirstSupportMatrix - whether the support matrix is reset.
     */
    ResetBaseTask(ImageViewTouchBase inView, RotatedBitmap inBitmapInfo, boolean resetFirstSupportMatrix) {
        view = inView;
        bitmapInfo = inBitmapInfo;
        resetMatrix = resetFirstSupportMatrix;
    }

    /** 
     * @see Runnable#run()
     * 
     * @see ImageViewTouchBase#setImageRotateBitmapResetBase(RotatedBitmap, boolean)
     */
    public final void run() {
        // If the view still has no width, this queues a fresh task on it instead of applying.
        view.setImageRotateBitmapResetBase(bitmapInfo, resetMatrix);
    }
}
