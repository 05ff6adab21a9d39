package com.telbero.android.view.dialog;

import com.telbero.android.view.IndexSelectionListener;

/**
 * Switches the focused image when another page is selected.
 */
final class PageSelectListener implements IndexSelectionListener {

    /**
     * dialog showing the images.
     */
    private ImageZoomDialog dialog;

    /**
     *
     * @param dialog dialog showing the images
     */
    PageSelectListener(final ImageZoomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(final int index) {
        /*
         * reset image actually displayed
         */
        if (dialog.imageView != null) {
            // The image being left is reset to normal scale so it is not still zoomed when the
            // user pages back to it.
            dialog.imageView.zoomTo(1.0F);
        }

        /*
         * get new focused image view
         */
        dialog.imageView = dialog.pagerAdapter.getImageView(index);
        // The thumbnail selection is kept in sync with the pager index before the views are
        // refreshed.
        dialog.imageAdapter.setCurrentIndex(index);

        /*
         * refresh image view(s)
         */
        dialog.onRetry();
    }

}
