package com.telbero.android.view.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener to handle gesture on image in dialog.
 *
 *
 */
final class ZoomGestureListener implements GestureDetector.OnDoubleTapListener,
GestureDetector.OnGestureListener {

    /**
     * dialog showing the zoomable image.
     */
    private ImageZoomDialog host;



    /**
     * Constructor.
     *
     * @param host
     *            dialog showing the zoomable image
     */
    ZoomGestureListener(final ImageZoomDialog host) {
        this.host = host;
    }

    /**
     * Toggle between normal and double zoom.
     */
    @Override
    public boolean onDoubleTap(final MotionEvent e) {

        e.toString();

        // Any scale above 1 returns to 1; otherwise the scale becomes 2, so double taps switch
        // between the two.
        if (host.zoomScale > 1.0F) {
            host.zoomScale = 1.0F;
        } else {
            host.zoomScale = 2.0F;
        }

        /*
         * adjust the image view
         */
        host.imageView.zoomTo(host.zoomScale);

        /*
         * tell the system not to do anything more
         */
        return false;
    }

    /**
     * the action performed on this method.
     *
     * @see android.view.GestureDetector.OnDoubleTapListener#onDoubleTapEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        return false;
    }

    /**
     * the action performed on this method.
     *
     * {@inheritDoc}
     *
     * @see android.view.GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        return false;
    }

    /**
     * the action performed on this method.
     *
     * {@inheritDoc}
     *
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    /**
     * the action performed on this method.
     *
     * {@inheritDoc}
     *
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent,
     *      android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        return false;
    }

    /**
     * the action performed on this method.
     *
     * {@inheritDoc}
     *
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(final MotionEvent e) {
    }

    /**
     * the action performed on this method.
     *
     * {@inheritDoc}
     *
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent,
     *      android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
            final float distanceX, final float distanceY) {
        return false;
    }

    /**
     * the action performed on this method.
     *
     * {@inheritDoc}
     *
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
     */
    @Override
    public void onShowPress(final MotionEvent e) {
    }

    /**
     * the action performed on this method.
     *
     * {@inheritDoc}
     *
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

}
