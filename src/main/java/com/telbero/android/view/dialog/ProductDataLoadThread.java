package com.telbero.android.view.dialog;

import android.os.Message;

/**
 * Loads the shop data and terms content for the shop terms dialog.
 */
final class ProductDataLoadThread extends Thread {

    /**
     * dialog receiving the loaded data.
     */
    private ShopTermsDialog dialog;

    /**
     * Constructor.
     * @param dialog dialog receiving the loaded data
     */
    ProductDataLoadThread(final ShopTermsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        /*
         * set the threads priority greater than the main thread
         */
        int threadPriority = this.getPriority();
        // The priority is raised one step above the value it started with, which comes from the
        // thread that created it.
        this.setPriority(threadPriority + 1);

        // With no bound connection service nothing is loaded and message 53 is sent in place of
        // the data.
        if (dialog.activity.getConnectionService() != null) {
            dialog.shopData = dialog.activity.getConnectionService()
                    .getPlatformImprint2(
                            dialog.activity.cacheDatabase);
            // Both fields are written on this thread before the message is sent; the handler reads
            // them only after message 1000 arrives.
            dialog.termsContent = dialog.activity.getConnectionService()
                    .getPlatformAgb(
                            dialog.activity.cacheDatabase);
            Message msg = new Message();

            msg.what = 1000;
            dialog.handler.sendMessage(msg);
        } else {
            dialog.handler.sendEmptyMessage(53);
        }
    }
}
