package com.telbero.android.view.dialog;

import android.os.Message;

import com.telbero.android.controller.ConnectionServiceBinder;

/**
 * Loads the content of the shop terms dialog for the current shop.
 */
final class ShopTermsLoader extends Thread {

    /**
     * dialog receiving the loaded data.
     */
    private ShopTermsDialog dialog;

    /**
     * Constructor.
     * @param dialog dialog receiving the loaded data
     */
    ShopTermsLoader(final ShopTermsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * This runs off the main thread, so the result reaches the dialog only through dialog.handler.
     */
    @Override
    public void run() {
        // The service is null while the activity is not bound yet. That case sends message 53
        // instead of loading.
        ConnectionServiceBinder service = dialog.activity.getConnectionService();

        // The priority is raised by one, as in the other loader threads.
        int threadPriority = this.getPriority();
        this.setPriority(threadPriority + 1);

        if (service != null) {
            // The shop id is passed as a string; the result replaces termsContent before message
            // 15 tells the handler it is ready.
            dialog.termsContent = service.getShopContentTexts2(
                    String.valueOf(dialog.activity.getShopId()),
                    dialog.activity.cacheDatabase);

            Message msg = new Message();
            msg.what = 15;
            dialog.handler.sendMessage(msg);
        } else {
            // 53 is the same message the data loader sends when there is no connection service.
            dialog.handler.sendEmptyMessage(53);
        }
    }
}
