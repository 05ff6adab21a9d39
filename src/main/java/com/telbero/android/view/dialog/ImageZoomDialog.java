/*
 * Full-screen viewer for a product's images: a pager with a row of dots marking the current image,
 * plus pinch zoom, gesture handling and drag panning. The constructor inflates the layout and
 * creates both detectors. showImages then builds the gallery adapter from product fields, draws
 * the dots and attaches the pager. Every pager touch goes through onTouch, which feeds both
 * detectors, lets the pager scroll only near 1:1 zoom and pans the current image while dragging;
 * onRetry restyles the dots for the adapter's current index.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.ImageLoadCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ShopItem;
import com.telbero.android.view.MotionEventWrapper;
import com.telbero.android.view.MyViewPager;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.flip.GalleryImageAdapter;
import com.telbero.android.view.gallery.ImageViewTouchBase;

public final class ImageZoomDialog extends Dialog implements View.OnTouchListener, ImageLoadCallback, Cacheable {
	/**
	 * The image currently being panned; onTouch does no panning while it is null.
	 */
	protected ImageViewTouchBase imageView=null;
	protected MyViewPager pager=null;
	protected TelberoActivity activity;
	private LinearLayout pointsWrapper;
	protected ImagePagerAdapter pagerAdapter=null;
	protected GalleryImageAdapter imageAdapter;
	protected int currentPosition=0;
	/**
	 * Last scale read from imageView during a drag; at or below 1.3 the pager still receives
	 * touches.
	 */
	protected float zoomScale=1.0f;
	protected CharSequence title="";
	protected Matrix matrix;

	// touch
	private int touchMode=0;
	/**
	 * Point of the last applied pan, so each move pans only by the distance since then.
	 */
	private PointF lastTouch=new PointF();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	protected boolean skipPan=false; // user has scrolled the pager while in zoom mode
	protected boolean imageLoaded=false;


	public ImageZoomDialog(final Context context) {
		super(context, R.style.DialogNoTitleTheme);
		// The context must be a TelberoActivity, or this cast fails.
		activity = (TelberoActivity)context;
    	System.gc();
    	this.setContentView(R.layout.product_image_dialog);
    	ImageView internalCloseButton = (ImageView) this.findViewById(R.id.close_button);
    	internalCloseButton.setOnClickListener(new DismissOnClickListener(this));
    	pointsWrapper = (LinearLayout)this.findViewById(R.id.imagePointsWrapper);

    	// touch
    	scaleDetector= new ScaleGestureDetector(activity, new ZoomScaleListener(this));
    	gestureDetector = new GestureDetector(activity, new ZoomGestureListener(this));
	}

	public final void showImages (final ShopItem product, final int startPosition) {
    	if (product != null) {
    		currentPosition = startPosition;
		    imageLoaded = true;
		    title = activity.getImageGeneratorUrl ();

		    imageAdapter = new GalleryImageAdapter(activity);
		    imageAdapter.setImageWidth(1024);

			// setup the gallery adapter
			if (product.getString("image_count") != null && !product.getString("image_count").trim().equalsIgnoreCase("null")) {
				// Reached only when the count is present and is not the text null (trimmed, in any
				// case); otherwise there are zero images.
				imageAdapter.count = product.getInt("image_count");
			} else {
				imageAdapter.count = 0;
			}

			imageAdapter.setUrlTemplate(product.getString("image_base_url"));
			imageAdapter.fillWithPlaceholders();

			imageAdapter.setCurrentIndex(startPosition);

			// set up the indicator
			final int numImages = imageAdapter.getCount();

			if (numImages > 1) {
				pointsWrapper.setVisibility(View.VISIBLE);
				final int currentIndex = imageAdapter.getCurrentIndex();
                final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final int positiveImageSize = Math.round(PriceUtils.dpToPx(10.0f, TelberoActivity.densityDpi));
                final int negativeImageSize = Math.round(PriceUtils.dpToPx(7.0f, TelberoActivity.densityDpi));

            	// remove all the image dots
            	if (pointsWrapper.getChildCount()>0) {
            		// Without this, each repeated showImages call would append another full row of
            		// dots.
            		pointsWrapper.removeAllViews();
            	}

                for (int i=0; i<numImages; i++) {
                	// add dot image
                    final TextView imagePoint = (TextView)inflater.inflate(R.layout.image_point, pointsWrapper, false);
                    // The highlight colour follows the adapter's current index, while the larger
                    // size below follows currentPosition.
                    if (i == currentIndex) {
                    	imagePoint.setBackgroundResource(R.drawable.rounded_corners_lightgray);
                    } else {
                    	imagePoint.setBackgroundResource(R.drawable.rounded_corners_gray);
                    }
                    // The dot at currentPosition becomes 10 dp square, and the first dot loses its
                    // left margin so the row starts flush; other dots keep the inflated params
                    // with 7 dp side margins.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imagePoint.getLayoutParams();
                    if (i==0 && i==currentPosition && numImages > 1)
                    {
                    	lp = new LinearLayout.LayoutParams(positiveImageSize, positiveImageSize);
                    	lp.setMargins(0, 0, negativeImageSize, 0);
                    } else if (i!=0 && i==currentPosition && numImages > 1) {
                    	lp = new LinearLayout.LayoutParams(positiveImageSize, positiveImageSize);
                    	lp.setMargins(negativeImageSize, 0, negativeImageSize, 0);
                    } else if (i==numImages-1) {
                        lp.setMargins(negativeImageSize, 0, negativeImageSize, 0);
                    } else {
                        lp.setMargins(negativeImageSize, 0, negativeImageSize, 0);
                    }
                    imagePoint.setLayoutParams(lp);
                    pointsWrapper.addView(imagePoint);
                }
			} else {
				pointsWrapper.setVisibility(View.GONE);
			}

	        // The pager adapter gets every image URL, starting from index 0, and the pager then
	        // jumps to startPosition.
	        this.pagerAdapter = new ImagePagerAdapter(this, imageAdapter.generateImageUrls(0));
	        pager = (MyViewPager)this.findViewById(R.id.pager);
	        pager.setAdapter(pagerAdapter);
	        pager.setCurrentItem(startPosition);
	        pager.setOnTouchListener(this);
	        pager.setOnPageChangeListener(new PageSelectListener(this));
    	}
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
        // zoom events come first
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // scrolling only works in 1 to 1
		if(this.zoomScale<=1.3f){
			// At a zoom of 1.5, for example, the pager gets nothing and swipes pan the image
			// instead.
			pager.onTouchEvent(event);
		}

		// pan events
		final MotionEventWrapper me = MotionEventWrapper.obtain(event);
		// Masking drops the pointer index bits, so a second finger lifting matches
		// ACTION_POINTER_UP.
		switch (me.getAction() & MotionEvent.ACTION_MASK) {
    		case MotionEvent.ACTION_DOWN:
    			lastTouch.set(me.getX(), me.getY());
    			touchMode = 1; // dragging
    			break;

    		case MotionEvent.ACTION_MOVE:
    			if (touchMode == 1) {
                	if(me!=null && lastTouch!=null && imageView!=null){
	        			this.zoomScale = imageView.getScale();
	        			// Example: last touch (100, 200) and now (130, 190) pan by (30, -10). When
	        			// panning is skipped, lastTouch stays put, so the next pan also covers the
	        			// skipped distance.
	        			if (zoomScale >= 1 && !this.skipPan) {
	        				imageView.panBy(me.getX()-lastTouch.x, me.getY()-lastTouch.y);
	        				lastTouch.set(me.getX(), me.getY());
	        			}
                	}
    			}
    			break;

    		case MotionEvent.ACTION_POINTER_UP:
    		// Lifting any finger ends dragging; a finger left down after a pinch does not pan
    		// again until a new ACTION_DOWN.
    		case MotionEvent.ACTION_UP:
    			touchMode = 0; // no touch
    			break;
		}

		// Cleared after every event, so a true value blocks panning only for the event being
		// handled.
		skipPan = false;
	    // Returning true stops the pager's own onTouchEvent, so the pager sees events only through
	    // the forward above.
	    return true;
	}

	/**
	 * update image points
	 */
	@Override
	public void onRetry() {
		final int currentIndex = imageAdapter.getCurrentIndex();
		final int numImages = imageAdapter.getCount();

		// now toggle the highlighted position
        final int positiveImageSize = Math.round(PriceUtils.dpToPx(10.0f, TelberoActivity.densityDpi));
        final int negativeImageSize = Math.round(PriceUtils.dpToPx(7.0f, TelberoActivity.densityDpi));

		// Every dot's params are rebuilt, 10 dp for the current dot and 7 dp for the rest. With
		// three dots and index 1, the margins in dp are (0,0,7,0), (7,0,7,0) and (7,0,0,0).
		for (int i=0; i<pointsWrapper.getChildCount(); i++) {
			final TextView next = (TextView)pointsWrapper.getChildAt(i);
			LinearLayout.LayoutParams lp = null;
			if (i == currentIndex) {
				next.setBackgroundResource(R.drawable.rounded_corners_lightgray);
				lp = new LinearLayout.LayoutParams(positiveImageSize, positiveImageSize);
			} else {
				next.setBackgroundResource(R.drawable.rounded_corners_gray);
				lp = new LinearLayout.LayoutParams(negativeImageSize, negativeImageSize);
			}

			if (i==0 && numImages>1) {
				lp.setMargins(0, 0, negativeImageSize, 0);
			} else if (i==numImages-1) {
				lp.setMargins(negativeImageSize, 0, 0, 0);
			} else {
				lp.setMargins(negativeImageSize, 0, negativeImageSize, 0);
			}
			next.setLayoutParams(lp);
		}
	}

	@Override
	public void clearImage(final ImageView imageView) {
	}

	@Override
	public final void onBackPressed() {
		// Uses the activity's managed-dialog removal, which dismisses the dialog and discards the
		// saved instance so the next show builds it afresh.
		activity.removeDialog(16);
	}

}
