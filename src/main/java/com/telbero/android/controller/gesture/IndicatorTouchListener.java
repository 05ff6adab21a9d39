package com.telbero.android.controller.gesture;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telbero.android.app12535.R;
import com.telbero.android.content.catalog.PageMarker;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.MotionEventWrapper;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.catalogView.CatalogItemIndicator;
import com.telbero.android.view.catalogView.MyCatalogViewPager;
import com.telbero.android.view.gallery.ImageViewTouchBase;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * OnTouchListener for {@link ImageViewTouchBase} objects on Product Detail Views.
 * Implements zoom/pan functionality for the images and can
 * display {@link CatalogItemIndicator}s.
 */
public final class IndicatorTouchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
        implements View.OnClickListener, View.OnTouchListener, Cacheable {

    /**
     * OnTouch Listener is deactivated.
     */
    private static final int TOUCH_NONE = 0;
    /**
     * Touch is in Pan/Drag State.
     */
    private static final int TOUCH_DRAG = 1;
    /**
     * Click event of a button in the product menu.
     */
    private static final int INDICATOR_CLICK = 2;

    /**
     * Simple class name of this listener.
     */
    private final String className = getClass().getSimpleName();

    /**
     * Activity where the Image object resides.
     */
    private TelberoActivity activity;

    /**
     * {@link ImageViewTouchBase} that is having this OnTouchListener.
     */
    private ImageViewTouchBase imageView;

    /**
     * The MarkerFrame whose children are manipulated in updateIndicators().
     */
    private RelativeLayout markerFrame;

    /**
     * {@link MyCatalogViewPager} being used and whose swipeability
     * is changed in onTouch() under certain circumstances.
     */
    private MyCatalogViewPager viewPager;

    /**
     * {@link ScaleGestureDetector} used for zooming on pinch gesture.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * Whether the initial visible coordinates have been read from the ImageView's Tags.
     */
    private boolean initialized = false;

    /**
     * Indicates whether the image is currently being zoomed.
     */
    private boolean zooming = false;

    /**
     * {@link PointF} for the last Touch Event.
     */
    private PointF lastTouch = new PointF();

    /**
     * Current State of the OnTouch Listener.
     */
    private int touchState = TOUCH_NONE;

    /**
     * Zoom Factor.
     */
    private float scaleFactor = -1f;

    /**
     * OnTouch Event: x coordinate of touch.
     */
    private float downX;

    /**
     * OnTouch Event: y coordinate of touch.
     */
    private float downY;

    /**
     * Initial first visible x coordinate of the image.
     */
    private float initialVisibleX;

    /**
     * Initial first visible y coordinate of the image.
     */
    private float initialVisibleY;

    /**
     * Initial width of the current {@link #markerFrame}.
     */
    private int initialWidth = -1; // pixel

    /**
     * Initial height of the current {@link #markerFrame}.
     */
    private int initialHeight = -1;

    /**
     * Constructor for the OnTouch Listener for Images on Product Detail View.
     *
     * @param activity
     *            Context for the ImageView.
     * @param imageView
     *            ImageView on which this OnTouchListener is registered.
     * @param viewPager
     *            The ViewPager containing the current product with this image.
     */
    public IndicatorTouchListener(final TelberoActivity activity, final ImageViewTouchBase imageView,
                                  final MyCatalogViewPager viewPager) {
        this.activity = activity;
        this.imageView = imageView;
        this.viewPager = viewPager;
        // The listener is stored on the view under its own tag, so other code can reach it from
        // the image view.
        this.imageView.setTag(R.id.onTouchListener, this);
        markerFrame = (RelativeLayout)((ViewGroup)this.imageView.getParent()).findViewById(R.id.item_marker_frame);

        // This is always true inside the constructor, so the saved factor is always read. The tag
        // must already hold a Float, or unboxing throws.
        if (scaleFactor == -1f) {
            scaleFactor = (Float)imageView.getTag(R.id.savedScaleFactor);
        }

        scaleDetector = new ScaleGestureDetector(activity, this);
    }

    /**
     * Gesture Listener for the ImageView. If the image is zoomed in, this listener implements dragging of
     * the Image (without dragging the view inside the ViewPager) as well as the display of the Product
     * Menu, if a CatalogItemIndicator has been clicked.
     *
     * @param v
     *            The ImageView that is touched.
     * @param event
     *            The click event that occurred on the specified ImageView.
     * @return True if the click on that ImageView was consumed, false if not.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // After release() the image view is null; touches are then consumed and ignored.
        if (imageView == null) {
            return true;
        }

        // The initial visible coordinates are read lazily on the first touch. If a tag is still
        // unset, unboxing null throws, the touch is consumed and the read is retried on the next
        // event.
        if (!initialized) {
            try {
                initialVisibleX = (Float)imageView.getTag(R.id.initialFirstVisibleX);
                initialVisibleY = (Float)imageView.getTag(R.id.initialFirstVisibleY);

                initialized = true;
            } catch (NullPointerException e) {
                return true;
            }
        }

        // current visible image offset
        final HashMap<String, Float> visibleRect = imageView.getTranslation();
        // The offsets are negated, so a visible origin at x = -40 gives offsetX = 40.
        final float offsetY = -1 * visibleRect.get("y");
        final float offsetX = -1 * visibleRect.get("x");

        MotionEventWrapper event2 = MotionEventWrapper.obtain(event);
        final int action = event.getAction();

        // remove Product Menu
        final int zoomFrameChildrenBefore = ((Integer)markerFrame.getTag(R.id.numberOfPageMarkers)).intValue();

        // Any new finger removes every child added after the page markers (an open product menu),
        // trimming from the end of the marker count.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            while (markerFrame.getChildCount() > zoomFrameChildrenBefore) {
                markerFrame.removeViewAt(zoomFrameChildrenBefore); // remove last indicator
            }
        }

        final int noOfFingers = event.getPointerCount();

        // The tag must hold a Boolean; a null tag throws here.
        if ((Boolean)imageView.getTag(R.id.allowPanByAndZoom)) { // only do zoom if not disabled
            zooming = false;
            // The detector is fed before the switch, so onScale() may set zooming during this
            // call.
            scaleDetector.onTouchEvent(event); // updates the scaleFactor

            switch (event2.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // store x/y coordinates of the current Touch
                    downX = event2.getX();
                    downY = event2.getY();
                    lastTouch.set(downX, downY);
                    touchState = TOUCH_DRAG;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = TOUCH_NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchState == TOUCH_DRAG) {
                        // prevent dragging while zooming
                        if (zooming) {
                            // Returns true only when onScale() ran for this same event, because
                            // zooming is reset above.
                            return zooming;
                        }

                        if (event2 != null && lastTouch != null && imageView != null) {
                            // calculate distance between events
                            final float currentImageScaleRate = imageView.getScale();
                            // Panning happens only when zoomed in. At scale 1 the pager is left
                            // free to swipe.
                            if (currentImageScaleRate > 1f) { // if higher than 1 -> zoomed in
                                final String scaleMessage = "currentImageScaleRate: " + currentImageScaleRate;

                                // on Move, drag image - unless at position 0
                                final float x = event2.getX();
                                final float y = event2.getY();
                                final float dx = x - lastTouch.x;
                                final float dy = y - lastTouch.y;

                                // dragIndicator variable is used to determine whether the dragging action should
                                // block the ViewPager to scroll when the user is dragging and no more space to drag
                                final boolean dragIndicator = imageView.panBy(dx, dy);
                                final String dragMessage = "dragIndicator: " + dragIndicator;

                                final int childCount = markerFrame.getChildCount();
                                if (childCount > 0) {
                                    for (int i = 0; i < childCount; i++) {
                                        try {
                                            ((CatalogItemIndicator)markerFrame.getChildAt(i)).updatePosition(
                                                    currentImageScaleRate, offsetY, offsetX, initialVisibleX,
                                                    initialVisibleY, true);
                                        } catch (ClassCastException e) {
                                            // A removed non-indicator child shifts the later
                                            // children down, and childCount was taken before the
                                            // loop. The next index can therefore skip a child or
                                            // go out of range.
                                            markerFrame.removeViewAt(i);
                                        }
                                    }
                                }

                                // remember this point
                                lastTouch.set(x, y);

                                // This is always true inside this branch, so the else branch is
                                // never reached.
                                if (currentImageScaleRate > 1) {
                                    // When the image cannot be panned further, dragIndicator lets
                                    // the pager take over the swipe.
                                    viewPager.setIsDragable(dragIndicator);
                                } else { // scale == 1 or "not zoomed in"
                                    viewPager.setIsDragable(true);
                                }
                            } else { // scale == 1 or "not zoomed in"
                                viewPager.setIsDragable(true);
                            }
                        }
                    }

                    // Moves are consumed here, so they never reach the indicator hit test below.
                    return true;

                default:
                    break;
            }
        }

        // Click Event on CatalogItemIndicator
        if (noOfFingers == 1 && action == MotionEvent.ACTION_DOWN) { // Multitouch not supported for opening Indicators
            final LinkedList<CatalogItemIndicator> indicatorsInTouch = new LinkedList<CatalogItemIndicator>();

            final Rect touchDrawRect = new Rect();
            final int childCount = markerFrame.getChildCount();

            int indicatorTouchX = (int)event2.getX();
            int indicatorTouchY = (int)event2.getY();

            // Only an upward visible offset is applied to the touch point; a horizontal offset is
            // ignored.
            if (offsetY < 0) { // visible offset upwards?
                indicatorTouchY = (int)(indicatorTouchY + offsetY); // ... then take that into consideration
            }

            // search for indicator by touch position
            for (int i = 0; i < childCount; i++) {
                CatalogItemIndicator indicator;
                try {
                    indicator = (CatalogItemIndicator)markerFrame.getChildAt(i);
                } catch (ClassCastException e) {
                    continue;
                }

                indicator.getHitRect(touchDrawRect);
                if (touchDrawRect.contains(indicatorTouchX, indicatorTouchY)) {
                    // Hits are collected only on ACTION_DOWN. Other actions do not reach this
                    // hit test.
                    if (action == MotionEvent.ACTION_DOWN) {
                        indicatorsInTouch.add(indicator); // react only on ACTION_DOWN
                    }
                }
            }

            // With no direct hit, every indicator is a candidate, but only the nearest is accepted
            // if it lies within the snap margin.
            if (indicatorsInTouch.size() == 0) { // no indicators hit directly

                // put all indicators in there because no direct indicator is being touched
                for (int i = 0; i < childCount; i++) {
                    try {
                        indicatorsInTouch.add((CatalogItemIndicator)markerFrame.getChildAt(i));
                    } catch (ClassCastException e) {
                        continue;
                    }
                }

                // accept the closest indicator only if the touch point is within 10dp of it
                final int indicatorSnapRadius = 10;
                // The 10 dp radius is scaled to pixels, so the snap distance is the same physical
                // size on every screen.
                final int maxIndicatorTouchRadius = PriceUtils.scaleForDensity(indicatorSnapRadius,
                        TelberoActivity.densityDpi);

                // get closest indicator - or none at all if there are no indicators
                final CatalogItemIndicator closest = findClosestIndicator(indicatorTouchX, indicatorTouchY, indicatorsInTouch);

                // now check sanity of the found closest
                final CatalogItemIndicator possiblyNullIndicator;
                if (closest != null) {
                    final Rect closestRect = new Rect();
                    closest.getHitRect(closestRect);
                    final Rect snap = new Rect(closestRect);
                    // The hit rectangle is grown by the radius on all four sides; for example,
                    // 40x40 px at radius 20 becomes 80x80.
                    snap.top -= maxIndicatorTouchRadius;
                    snap.bottom += maxIndicatorTouchRadius;
                    snap.left -= maxIndicatorTouchRadius;
                    snap.right += maxIndicatorTouchRadius;

                    if (snap.contains(indicatorTouchX, indicatorTouchY)) {
                        possiblyNullIndicator = closest;
                    } else { // not within snap range
                        possiblyNullIndicator = null;
                    }
                } else { // no indicators even there
                    possiblyNullIndicator = null;
                }

                if (possiblyNullIndicator == null) { // no indicator hit
                    return true;
                }

                showProductMenu(possiblyNullIndicator);
                return true;
            } else if (indicatorsInTouch.size() == 1) { // one indicator hit
                showProductMenu(indicatorsInTouch.get(0));
            } else { // multiple indicators hit. Only one CatalogItem shall be shown on the Product Detail View
                // Overlapping hits resolve to the indicator whose centre is nearest the touch.
                showProductMenu(findClosestIndicator(indicatorTouchX, indicatorTouchY, indicatorsInTouch));
            }
        }

        return true;
    }

    /**
     * Sets up a PopUp Menu, when an {@link CatalogItemIndicator} has been touched.
     *
     * @param indicator
     *            the touched CatalogItemIndicator.
     */
    private void showProductMenu(final View indicator) {
        // findClosestIndicator() can return null, so a null indicator is ignored.
        if (indicator != null) {
            // remove old children
            final int zoomFrameChildrenBefore = ((Integer)indicator.getTag(R.id.numberOfPageMarkers)).intValue();
            final RelativeLayout markerFrame = (RelativeLayout)indicator.getTag(R.id.item_marker_frame);

            @SuppressWarnings("unchecked")
            final LinkedList<PageMarker> pageMarkers = (LinkedList<PageMarker>)indicator.getTag(R.id.product);

            // Any previously open menu is removed first, so at most one menu is shown at a time.
            while (markerFrame.getChildCount() > zoomFrameChildrenBefore) {
                markerFrame.removeViewAt(zoomFrameChildrenBefore); // remove last indicator
            }

            // define position and alignment
            final RelativeLayout.LayoutParams indicatorLayout = (RelativeLayout.LayoutParams)indicator.getLayoutParams();

            final LinearLayout menu = new LinearLayout(activity);
            menu.setOrientation(LinearLayout.VERTICAL);

            final int numberOfButtons = pageMarkers.size();

            for (int i = 0; i < numberOfButtons; i++) {
                final PageMarker pageMarker = pageMarkers.get(i);

                final Bundle extras = new Bundle();
                extras.putString("id", pageMarker.getString("params"));
                extras.putString("shop_id", "" + activity.getResources().getInteger(R.integer.shopId));

                // create the Button to open CatalogItemDetail
                Button menuItem;
                // Inflating with the menu as root appends the button, so the last child is the new
                // button.
                View.inflate(activity, R.layout.catalog_item_indicator_button, menu);
                menuItem = (Button)menu.getChildAt(menu.getChildCount() - 1);
                menuItem.setTag(R.id.clickEvent, INDICATOR_CLICK);
                menuItem.setText(pageMarker.getString("name"));
                // The tag without a key holds the extras that onClick() reads for case 2.
                menuItem.setTag(extras);
                menuItem.setOnClickListener(this);
                menuItem.setFocusable(false);
            }

            final RelativeLayout.LayoutParams menuLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // determine where to show the Menu
            final int directionConstant = 35; // in dp
            final int shiftPopupConstant = 200; // dp
            // The menu opens upward by 35 dp per button. If that would pass the top edge, it opens
            // just below the indicator instead. For example, at a top margin of 50 px with 3
            // buttons at density 1, 50 - 105 < 0 gives 50 + height.
            int newTopMargin = indicatorLayout.topMargin - PriceUtils
                    .scaleForDensity(directionConstant, TelberoActivity.densityDpi) * numberOfButtons;
            if (newTopMargin < 0) {
                newTopMargin = indicatorLayout.topMargin + indicator.getHeight();
            }

            // check for display constraints and correct the margins
            final int catalogItemIndicatorContainerWidth = PriceUtils
                    .scaleForDensity(shiftPopupConstant, TelberoActivity.densityDpi);

            // the product popup shall not cross the boundaries of the display
            final int boundary = catalogItemIndicatorContainerWidth;
            int newLeftMargin = indicatorLayout.leftMargin;
            // The menu is assumed to be 200 dp wide; if it would pass the right edge of the
            // display, it is shifted left to end at that edge.
            if (newLeftMargin + boundary > TelberoActivity.screenWidth) {
                // align to the right edge
                newLeftMargin = ((int)TelberoActivity.screenWidth) - catalogItemIndicatorContainerWidth;
            }

            menuLayout.setMargins(newLeftMargin, newTopMargin, 0, 0);
            menu.setLayoutParams(menuLayout);
            menu.setFocusable(false);
            markerFrame.addView(menu);
            markerFrame.requestFocus();
        }
    }

    /**
     * Returns the closest {@link CatalogItemIndicator} to the currently touched coordinates.
     *
     * @param x
     *            X coordinate on the zoomFrame.
     * @param y
     *            Y coordinate on the zoomFrame.
     * @param list
     *            list of CatalogItemIndicators as retrieved by filtering
     *            the zoomFrames children - with a proper tag.
     * @return closest indicator, or null if the list is empty
     */
    private static CatalogItemIndicator findClosestIndicator(final int x, final int y,
                                                             final LinkedList<CatalogItemIndicator> list) {
        CatalogItemIndicator closest = null;

        if (list.size() != 0) {
            // filter the closest one
            final Rect rect = new Rect();
            for (final CatalogItemIndicator candidate : list) {
                candidate.getHitRect(rect);

                // The first candidate is accepted outright; later ones replace it only when
                // strictly closer, so ties keep the earlier candidate.
                if (closest == null) { // first choice
                    closest = candidate;
                } else {
                    final Rect closestRect = new Rect();
                    final Rect candidateRect = new Rect();
                    closest.getHitRect(closestRect);
                    candidate.getHitRect(candidateRect);

                    // Squared distances are compared, so no square root is needed.
                    final double distClosest = Math.pow(x - closestRect.centerX(), 2)
                            + Math.pow(y - closestRect.centerY(), 2);
                    final double distCur = Math.pow(x - candidateRect.centerX(), 2)
                            + Math.pow(y - candidateRect.centerY(), 2);
                    final boolean isCloser = distCur < distClosest;

                    if (isCloser) {
                        closest = candidate;
                    }
                }
            }
        }
        return closest;
    }

    /**
     * React to a View being clicked.
     *
     * @param view
     *            The View that was clicked.
     */
    @Override
    public void onClick(final View view) {
        // The tag must hold an Integer. 1 matches no constant here; 2 is INDICATOR_CLICK.
        final int clickEvent = ((Integer)view.getTag(R.id.clickEvent)).intValue();

        switch (clickEvent) {
            // Show the Product Popup Menu
            case 1:
                showProductMenu(view);
                break;

            // Open the appropriate Product Detail View
            case 2:
                final Bundle extras = (Bundle)view.getTag();
                activity.openProductDetailsWithNumber(extras.getString("shop_id"), extras.getString("id"), null, false);
                break;

            default:
                break;
        }
    }

    /**
     * Empties the references to the image view, the marker frame and the scale detector.
     */
    public void release() {
        // The activity and view pager are still held; onScale() and onTouch() after release cannot
        // use the cleared fields.
        imageView = null;
        markerFrame = null;
        scaleDetector = null;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        imageView.setTag(R.id.isZooming, true);
        zooming = true;

        // The factor is re-read from the tag, because other code may change the saved zoom between
        // gestures.
        final float scaleFactorBefore = (Float)imageView.getTag(R.id.savedScaleFactor);
        if (scaleFactor != scaleFactorBefore) {
            scaleFactor = scaleFactorBefore;
        }
        final String beforeMessage = "mScaleFactor before: " + scaleFactor;
        final String scaleMessage = "imageView.getScale(): " + imageView.getScale();

        scaleFactor *= detector.getScaleFactor();
        final String afterMessage = "mScaleFactor after: " + scaleFactor;

        // The factor is clamped to between 1 and 3; for example, 2.5 * 1.4 = 3.5 becomes 3.0.
        scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 3.0f));
        imageView.setTag(R.id.savedScaleFactor, Float.valueOf(scaleFactor));

        final String factorMessage = "mScaleFactor: " + scaleFactor;

        // save initial size of the zoomFrame for proper behavior on further steps
        if (initialWidth == -1 || initialHeight == -1) {
            initialWidth = (Integer)markerFrame.getTag(R.id.initialWidth);
            initialHeight = (Integer)markerFrame.getTag(R.id.initialHeight);
        }

        imageView.zoomTo(scaleFactor);
        imageView.setTag(R.id.savedScaleFactor, Float.valueOf(scaleFactor));

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)markerFrame.getLayoutParams();
        // For example, a 400 px frame at factor 1.5 becomes 600 px wide.
        final float newWidth = initialWidth * scaleFactor; // in pixel
        final float newHeight = initialHeight * scaleFactor;

        layoutParams.width = Math.round(newWidth);
        layoutParams.height = Math.round(newHeight);

        markerFrame.setLayoutParams(layoutParams);

        if (markerFrame.getChildCount() > 0) {
            updateIndicators();
        }

        // The isZooming tag is true only while this method runs.
        imageView.setTag(R.id.isZooming, Boolean.valueOf(false));

        return true;
    }

    /**
     * Evaluates the metadata stored in the visible imageView and
     * applies the changes (if any) to all indicators that are
     * visible in the markerframe.
     * Does not display the indicators
     */
    private void updateIndicators() {
        final int childCount = markerFrame.getChildCount();

        // current visible image offset
        final HashMap<String, Float> visibleRect = imageView.getTranslation();
        final float offsetY = visibleRect.get("y") * -1;
        final float offsetX = visibleRect.get("x") * -1;

        for (int i = 0; i < childCount; i++) {
            try {
                ((CatalogItemIndicator)markerFrame.getChildAt(i)).updatePosition(scaleFactor, offsetY, offsetX,
                    initialVisibleX, initialVisibleY, false);
            } catch (ClassCastException e) {
                continue;
            }
        }
    }
}
