/*
 * Pages a catalog into a view pager, with one inflated layout per page position. Page data comes
 * in through addPages; instantiateItem then inflates a layout, tags its image view with the page's
 * markers and image URLs, and loads the small image with this adapter as the listener. Once the
 * image is shown, layoutMarkers sizes the marker frame to the fitted image, places one indicator
 * per marker group, and may switch to the big image. The pageItems and pageLayouts maps, both
 * keyed by pager position, are the shared state; destroyItem undoes what instantiateItem set up.
 */
package com.telbero.android.view.catalogView;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telbero.android.app12535.R;
import com.telbero.android.content.catalog.Catalog;
import com.telbero.android.content.catalog.CatalogPage;
import com.telbero.android.content.catalog.PageMarker;
import com.telbero.android.controller.StopWatch;
import com.telbero.android.controller.ViewActionListener;
import com.telbero.android.controller.callback.ImageViewCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.controller.gesture.IndicatorTouchListener;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.gallery.ImageViewTouchBase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

final class CatalogPagerAdapter extends PagerAdapter implements ViewActionListener, ImageViewCallback, Cacheable {

	private String logTag = getClass().getSimpleName();
	/**
	 * Page data keyed by pager position (the catalog's page index), not by printed page number.
	 */
	private SparseArray pageItems = new SparseArray();
	/**
	 * Layouts of the instantiated pages that have data, keyed by position; blank placeholder pages
	 * are never stored here.
	 */
	SparseArray pageLayouts = new SparseArray();
	Catalog catalog;
	public ImageLoader imageLoader;
	/**
	 * Only the value 0 attaches an IndicatorTouchListener to new pages; it must be set before
	 * pages are instantiated to take effect.
	 */
	public int mode = -1;
	private TelberoActivity activity;
	private MyCatalogViewPager viewPager;

	public CatalogPagerAdapter(TelberoActivity telberoActivity, MyCatalogViewPager catalogViewPager) {
		activity = telberoActivity;

        viewPager = catalogViewPager;

		imageLoader = new ImageLoader(telberoActivity, telberoActivity.cacheDatabase);
		// Pages start with no placeholder image; the layout's own progress bar stays visible until
		// layoutMarkers hides it.
		imageLoader.showPlaceholder = false;
	}
	
	/**
	 * Needs catalog to be set first, because each page number is mapped to a position through it.
	 * If a position already holds data, the first page stored there is kept and later duplicates
	 * are skipped.
	 */
	public final void addPages(HashMap pageMap) {
		for (CharSequence key : (Set<CharSequence>)pageMap.keySet()) {
			CatalogPage catalogPage = (CatalogPage)pageMap.get(key);
			int pageNumber = catalogPage.getInt("page");
			int idx = catalog.getPageIndex(pageNumber);
			if (pageItems.indexOfKey(idx) < 0) {
				pageItems.put(idx, catalogPage);
			}
		}

		// Lets the pager recreate blank pages, since getItemPosition reports them as
		// POSITION_NONE.
		notifyDataSetChanged();
	}
	
	@Override
	public final void destroyItem(View container, int position, Object object) {
		if (object != null) {
            RelativeLayout pageParent = ((RelativeLayout)object);
			// Pages without data are inflated with the same layout, so this lookup still finds an
			// image view on blank pages.
			ImageViewTouchBase imageViewTouchBase = (ImageViewTouchBase)pageParent.findViewById(R.id.image);
			
			// cancel a possible loading
	    	IndicatorTouchListener imageViewTouchBaseOnTouchListener = (IndicatorTouchListener)imageViewTouchBase.getTag(R.id.onTouchListener);
	    	if(imageViewTouchBaseOnTouchListener != null) {
				imageViewTouchBaseOnTouchListener.release();
	    	}
	    	
			imageViewTouchBase.setOnTouchListener(null);
            // Clears the marker-frame tag that instantiateItem set as this view's plain tag.
            imageViewTouchBase.setTag(null);

            pageParent.findViewById(R.id.item_marker_frame).setOnTouchListener(null);

            Drawable imageViewDrawable = imageViewTouchBase.getDrawable();

            if (imageViewDrawable != null) {
                Bitmap b = ((BitmapDrawable)imageViewDrawable).getBitmap();

                // Recycles the page bitmap so its memory is freed at once; the view must not draw
                // it afterwards.
                if (b != null) b.recycle();

            }

			// Dropping the layout here stops layoutMarkers from working on a page that has left
			// the pager.
			pageLayouts.remove(position);

			// now remove the view itself
			((ViewGroup)container).removeView(pageParent);
		}
    }

	
	@Override
	public final void finishUpdate(View container) { }

    @Override
    public final int getItemPosition(Object object) {
        // A tracked layout keeps its position; any other object, such as a blank page, is reported
        // as POSITION_NONE so the pager rebuilds it.
        final int index = pageLayouts.indexOfValue(((RelativeLayout) object));

        return (index >= 0) ? pageLayouts.keyAt(index) : PagerAdapter.POSITION_NONE;
    }

	@Override
	public final int getCount() {
		// Zero until a catalog is set, so the pager shows no pages before loading.
		return (catalog == null) ? 0 : catalog.getInt("pages_count");
	}
	
	public final boolean hasPage(int position) {
		return pageItems.indexOfKey(position) >= 0;
	}
	
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		
		// create new view for page
		RelativeLayout pageLayout = (RelativeLayout)View.inflate(activity, R.layout.catalog_adapter_layout, null);

        // With no data for this position yet, an empty layout is shown and not tracked; addPages
        // will later make the pager rebuild it.
        if (pageItems.indexOfKey(position) < 0) {
			container.addView(pageLayout);
		} else {
	        CatalogPage catalogPage = (CatalogPage)pageItems.get(position);

			ImageViewTouchBase imageViewTouchBase = (ImageViewTouchBase) pageLayout.findViewById(R.id.image);
            imageViewTouchBase.setParent(pageLayout);

            View markerFrame = pageLayout.findViewById(R.id.item_marker_frame);
            markerFrame.setTag(R.id.numberOfPageMarkers, catalogPage.getMarkerCount());

            String imageUrl = catalogPage.getString("image_url_big");

            // The untyped tag holds the marker frame; destroyItem clears it again.
            imageViewTouchBase.setTag(markerFrame);
			imageViewTouchBase.setTag(R.id.position, position);
			imageViewTouchBase.setTag(R.id.catalogItemMarkerList, catalogPage.getMarkers());
			imageViewTouchBase.setTag(R.id.isZooming, false);
			imageViewTouchBase.setTag(R.id.bigImageUrl, imageUrl);
			// The big image is requested at most once per page, in layoutMarkers, which sets this
			// flag to true.
			imageViewTouchBase.setTag(R.id.bigImageLoaded, false);
			// A value of 1 means the one-time halving in onViewAction has not run yet.
			imageViewTouchBase.setTag(R.id.savedScaleFactor, Float.valueOf(1));
			imageViewTouchBase.setTag(R.id.allowPanByAndZoom, true);

			// The touch listener is only attached when mode is 0; with the default mode of -1,
			// pages have no IndicatorTouchListener.
			if(mode == 0){
				imageViewTouchBase.setOnTouchListener(new IndicatorTouchListener(activity, imageViewTouchBase, viewPager));
			}

            imageViewTouchBase.setOnDrawListener(this);
			
			pageLayouts.put(position, pageLayout);
			
			container.addView(pageLayout);
			
			String imageUrl2 = catalogPage.getString("image_url_small");
			// The small image is loaded first; completion comes back through loadImage.
			imageLoader.displayImageWithListener(imageUrl2, imageViewTouchBase, this);
		}
		return pageLayout;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public final Parcelable saveState() {
		return null;
	}

    /**
     * Returns true only when the marker frame was resized and filled, which needs a tracked
     * layout, a bitmap and a measured, non-zero view. The frame's width and height must both
     * differ from the bitmap's size, so a frame already sized to the bitmap is left as it is.
     */
    public final boolean layoutMarkers(int position) {
        boolean result = false;

        if (pageLayouts.indexOfKey(position) >= 0) {

            RelativeLayout pageLayout = (RelativeLayout) pageLayouts.get(position);
            ImageViewTouchBase imageViewTouchBase = (ImageViewTouchBase)pageLayout.findViewById(R.id.image);
            RelativeLayout markerFrame = (RelativeLayout)pageLayout.findViewById(R.id.item_marker_frame);
            ProgressBar progressBar = (ProgressBar)pageLayout.findViewById(R.id.progressBar);

            HashMap<String,Float> matrixValues = imageViewTouchBase.getTranslation();

            float initialFirstVisibleX = matrixValues.get("y")*-1;
            float initialFirstVisibleY = matrixValues.get("x")*-1;

            imageViewTouchBase.setTag(R.id.initialFirstVisibleX, initialFirstVisibleX);
            imageViewTouchBase.setTag(R.id.initialFirstVisibleY, initialFirstVisibleY);

            int width = 0;
            int height = 0;
            RelativeLayout.LayoutParams markerFrameParams;

            Drawable imageViewDrawable = imageViewTouchBase.getDrawable();

            if (imageViewDrawable != null) {
                Bitmap b = ((BitmapDrawable)imageViewDrawable).getBitmap();

                if (b != null) {
                    float imageWidth = b.getWidth();
                    float imageHeight = b.getHeight();
                    float imageViewTouchBaseWidth = imageViewTouchBase.getWidth();
                    float imageViewTouchBaseHeight = imageViewTouchBase.getHeight();
                    markerFrameParams = (RelativeLayout.LayoutParams)markerFrame.getLayoutParams();

                    if (imageViewTouchBaseWidth != 0 && imageViewTouchBaseHeight != 0 && markerFrameParams.width != imageWidth && markerFrameParams.height != imageHeight) {

                        progressBar.setVisibility(View.GONE);
                        float widthPercentage = imageViewTouchBaseWidth / imageWidth;
                        float heightPercentage = imageViewTouchBaseHeight / imageHeight;

                        // Fits the bitmap inside the view while keeping its aspect ratio. Example:
                        // a 400x600 bitmap in a 1080x1620 view gives min(2.7, 2.7) = 2.7, so the
                        // frame becomes 1080x1620.
                        float scaleFactor = Math.min(widthPercentage, heightPercentage);
                        float scaledWidth = imageWidth * scaleFactor;
                        float scaledHeight = imageHeight * scaleFactor;
                        width = Math.round(scaledWidth);
                        height = Math.round(scaledHeight);

                        markerFrameParams.width = width;
                        markerFrameParams.height = height;
                        markerFrame.setLayoutParams(markerFrameParams);

                        markerFrame.setTag(R.id.initialWidth, width);
                        markerFrame.setTag(R.id.initialHeight, height);

                        HashMap<Float, HashMap<Float, LinkedList<PageMarker>>> catalogItemMarkerList = (HashMap<Float, HashMap<Float, LinkedList<PageMarker>>>) imageViewTouchBase.getTag(R.id.catalogItemMarkerList);

                        // Drops indicators from an earlier layout pass so markers are not added
                        // twice.
                        markerFrame.removeAllViews();

                        int numberOfPageMarkers = 0;
                        Set<Float> markerSet = catalogItemMarkerList.keySet();

                        // count all markers of the page
                        for (Float pageMarkerRadius : markerSet) {
                            // The total counts every PageMarker over all radius and x keys, not
                            // the number of indicators, and each indicator receives it.
                            numberOfPageMarkers += catalogItemMarkerList.get(pageMarkerRadius).size();
                        }

                        for (Float pageMarkerRadius : markerSet) {
                            HashMap<Float,LinkedList<PageMarker>> pageMarkersXY = catalogItemMarkerList.get(pageMarkerRadius);

                            for (Float xPosition : pageMarkersXY.keySet()) {
                                // Each list must hold at least one marker, because its position is
                                // read from the first entry.
                                LinkedList<PageMarker> pageMarkers = pageMarkersXY.get(xPosition); //represents all items of 1 exact indicator/marker

                                CatalogItemIndicator imageView = new CatalogItemIndicator(activity);
                                imageView.setTag(R.id.product, pageMarkers);
                                imageView.setTag(R.id.clickEvent, Integer.valueOf(1));
                                imageView.setTag(R.id.numberOfPageMarkers, numberOfPageMarkers);
                                imageView.setTag(R.id.item_marker_frame, markerFrame);

                                // marker position in percent of the page
                                float yPosInPercentage = pageMarkers.get(0).getFloat("position_y_percent");
                                float xPosInPercentage = pageMarkers.get(0).getFloat("position_x_percent");

                                // Percentages are fractions of the fitted size. Example: 0.5 and
                                // 0.25 on a 1080x1620 frame give xPos 540 and yPos 405.
                                int xPos = Math.round(scaledWidth * xPosInPercentage);
                                int yPos = Math.round(scaledHeight * yPosInPercentage);

                                // The x and y percentages are passed in that order.
                                imageView.setInitialPositionInPercent(xPosInPercentage, yPosInPercentage);
                                imageView.setInitialViewPoint(xPos, yPos, initialFirstVisibleX, initialFirstVisibleY, initialFirstVisibleX, initialFirstVisibleY);

                                imageView.setVisibility(View.VISIBLE);
                                markerFrame.addView(imageView);
                            }
                        }

                        if (markerFrameParams.height < imageHeight) {
                            String heightMessage = "markerFrameParams.height: " + markerFrameParams.height + " --- imageHeight: " + imageHeight;
                        }

                        // Above a fit scale of 2 the small image is too coarse, so the big one is
                        // loaded once. The frame stays hidden here and is shown on the later
                        // layout pass, when the big bitmap gives a smaller scale.
                        if (scaleFactor > 2.0F && !(Boolean)imageViewTouchBase.getTag(R.id.bigImageLoaded)) {
                            // page is scaled up strongly, so we load the big image now
                            String imageUrl = (String)imageViewTouchBase.getTag(R.id.bigImageUrl);
                            imageLoader.displayImageWithListener(imageUrl, imageViewTouchBase, this);

                            imageViewTouchBase.setTag(R.id.bigImageLoaded, true);

                        } else {
                            markerFrame.setVisibility(View.VISIBLE);
                        }

                        result = true;
                    }
                }
            }
        }

        return result;
    }

	@Override
	public final void loadImage(ImageView imageView, String imagePath) {
		
		StopWatch szs = new StopWatch();
		szs.start();

		// The work is posted to the view's message queue so it runs on the UI thread after the
		// current pass; the stopwatch starts counting before the post.
		imageView.post(new PageImageLoadedRunnable(this, imageView, szs));
	}
	
	/**
	 * Returns 0 for positions that have no page data yet.
	 */
	public final int getPageNumber(int position) {
		if (pageItems.indexOfKey(position) >= 0) {
			CatalogPage catalogPage = (CatalogPage)pageItems.get(position);
			return catalogPage.getInt("page");
		}
		return 0;
	}


	@Override
	public final void onViewAction(final View view) {
        final ImageViewTouchBase imageViewTouchBase;
        imageViewTouchBase = (ImageViewTouchBase) view;

        // halve the fit scale once when the page would be scaled up strongly
        float scale = imageViewTouchBase.getScale();

        String scaleMessage = "imageView.getScale(): " + scale;

        Drawable imageViewDrawable = imageViewTouchBase.getDrawable();
        if (imageViewDrawable != null) {
            Bitmap b = ((BitmapDrawable)imageViewDrawable).getBitmap();
            if (b != null) {
                float imageWidth = b.getWidth();
                float imageHeight = b.getHeight();

                float width = imageViewTouchBase.getWidth();
                float height = imageViewTouchBase.getHeight();

                float widthPercentage = width / imageWidth;
                float heightPercentage = height / imageHeight;

                float scaleFactorByDensity = Math.min(widthPercentage, heightPercentage);

                float savedScaleFactor = (Float)imageViewTouchBase.getTag(R.id.savedScaleFactor);
                if (scaleFactorByDensity > 2.0F && savedScaleFactor == 1) {
                    float scaleFactor = scaleFactorByDensity;
                    scaleFactorByDensity /= 2;

                    String currentScaleMessage = "CurrentScaleFactor: " + scaleFactor;
                    String densityScaleMessage = "currentScaleFactorByDensity: " + scaleFactorByDensity;

                    imageViewTouchBase.zoomTo(scaleFactorByDensity);
                    imageViewTouchBase.setTag(R.id.savedScaleFactor, scaleFactorByDensity);
                    imageViewTouchBase.setTag(R.id.allowPanByAndZoom, false);
                }
            }
        }
	}
}
