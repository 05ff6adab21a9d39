package com.telbero.android.view.dialog;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ViewPagerAdapter;
import com.telbero.android.view.MyViewPager;
import com.telbero.android.view.gallery.ImageViewTouchBase;

import java.util.HashMap;

/**
 * Keeps one page layout per pager position so other code can reach the ImageView of a page by its
 * position.
 */
public final class ImagePagerAdapter extends ViewPagerAdapter {

	/**
	 * Keys are autoboxed Integer positions; entries are added by instantiateItem and getImageView
	 * and removed in destroyItem.
	 */
	private HashMap layoutsByPosition = new HashMap();
	final ImageZoomDialog catalogView;
	
	private CharSequence[] imageUrls = null;
	
	/**
	 * Erzeugt den Adapter fuer den uebergebenen Dialog und die uebergebenen Bilder.
	 * 
	 * @param p_catalogView Dialog, zu welchem der Adapter gehoert
	 * @param p_imageUrls Bilder, die geladen werden sollen
	 */
	public ImagePagerAdapter(final ImageZoomDialog p_catalogView, CharSequence[] p_imageUrls) {
		super();
		
		catalogView = p_catalogView;
		imageUrls = p_imageUrls;
	}

	/**
	 * Gibt die ImageView zurueck, welche das Bild der uebergebenen Position zugeordnet ist
	 */
	public final ImageViewTouchBase getImageView(final int position) {
		RelativeLayout layout;
		ImageViewTouchBase imageView;
		
		// A key with a null value is treated like a missing key and gets a fresh layout.
		if(layoutsByPosition.containsKey(position) && layoutsByPosition.get(position) != null) {
			layout = (RelativeLayout) layoutsByPosition.get(position);
			imageView = (ImageViewTouchBase) layout.getChildAt(0);
		}
		else {
			// Fallback for a position the pager has not instantiated: builds a detached layout
			// showing the placeholder image and caches it, so repeated calls return the same view.
			layout = createPageLayout();
			imageView = (ImageViewTouchBase) layout.getChildAt(0);
			imageView.setImageResource(R.drawable.no_item_image);
			layoutsByPosition.put(position, layout);
		}
		
		return imageView;
	}

    /**
     * Gibt die Anzahl der darstellbaren Views an. Diese entspricht der Anzahl der Bilder im Adapter des Dialogs
     */
    @Override
    public final int getCount() {
    	// The page count comes from the dialog's image adapter, not from imageUrls, so both must
    	// have the same length or instantiateItem can index past the array.
    	return catalogView.imageAdapter.getCount();
    }

	/**
	 * Builds a page whose child 0 is the ImageViewTouchBase and child 1 is the ProgressBar;
	 * getImageView, instantiateItem and the cast callers rely on this child order.
	 */
	private RelativeLayout createPageLayout() {
		
		final RelativeLayout layout = new RelativeLayout(catalogView.activity);
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);
		
		final ImageViewTouchBase imageView = new ImageViewTouchBase(catalogView.activity, catalogView.pager);
		// Stays invisible until the loaded bitmap is set, so only the progress bar shows while
		// loading.
		imageView.setVisibility(View.INVISIBLE);
		imageView.setMaximumZoomFactor(4.0f);
		// MATRIX scale type lets the touch view drive zoom and pan through its own matrix.
		imageView.setScaleType(ScaleType.MATRIX);

		final ProgressBar progressBar = new ProgressBar(catalogView.activity);
		
		final LayoutParams imageParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		imageView.setLayoutParams(imageParams);

		// Fixed 50 by 50 size in pixels, centred over the image.
		final LayoutParams barParams = new LayoutParams(50,50);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		progressBar.setLayoutParams(barParams);
		
		layout.addView(imageView);
		layout.addView(progressBar);
		
		return layout;
	}
	
	/**
     * Erzeugt fuer ein Item die View und fuegt diese dem uebergebenen Container hinzu.
     * Die View setzt sich aus einer ImageView mit Katalogbild und einer zeitweise darueber eingeblendeten
     * ProgressBar zusammen.
     */
    @Override
    public final Object instantiateItem(final View collection, final int position) {
    	
    	String msg = "instantiiere Item Nummer: " + position;
    	
		// A new layout is always built here, replacing any entry getImageView cached for this
		// position.
		final RelativeLayout layout = createPageLayout();
		final ImageViewTouchBase imageView = (ImageViewTouchBase) layout.getChildAt(0);
		final ProgressBar progressBar = (ProgressBar) layout.getChildAt(1);
        ((MyViewPager) collection).addView(layout, 0);
        
        layoutsByPosition.put(position, layout);
        
        CharSequence imageUrl = imageUrls[position];
        
        // Loading runs off the UI thread; the image and bar are handed over so the result can be
        // applied later.
        final Thread imageLoadThread = new ImageLoadThread(this, imageUrl, position, imageView, progressBar);
        imageLoadThread.start();

		// Hands the freshly created view of the current page to the dialog once, then clears the
		// flag so later pages don't overwrite it.
		if(catalogView.imageLoaded && catalogView.currentPosition == position) {
			catalogView.imageView = imageView;
			catalogView.imageLoaded = false;
		}

		// Every instantiated page resets the dialog's shared matrix.
		catalogView.matrix = new Matrix();
		catalogView.matrix.setTranslate(1f, 1f);

        return layout;
    }

    /**
     * ViewPager loescht die View fuer das uebergebene Item aus dem uebergebenen Container
     */
	@Override
    public final void destroyItem(final View collection, final int position, final Object view) {
    	// Boxed explicitly so the Integer key is removed rather than a list index.
    	layoutsByPosition.remove(Integer.valueOf(position));
    	
        ((MyViewPager) collection).removeView((RelativeLayout) view);
    }

	/**
     * Prueft auf Gleichheit der uebergebenen View und des Items
     */
    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // Items are the page layouts themselves, so identity comparison suffices.
        return view == ((RelativeLayout) object);
    }
}
