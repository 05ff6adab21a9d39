/*
 * Routes messages to a ShippingPage through a WeakReference and ignores them once the page is
 * gone: 15 binds the connection service, 73 finishes the page, and other codes do nothing.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ShippingPageHandler extends Handler
{
    private WeakReference pageRef = null;

    ShippingPageHandler(ShippingPage page)
    {
        this.pageRef = new WeakReference(page);
    }

    public final void handleMessage(Message message)
    {
        ShippingPage page = (ShippingPage)this.pageRef.get();

        if (page == null) {
            return;
        }

        switch (message.what) {
            case 15:
                page.bindConnectionService();
                break;
            case 73:
                page.finish();
        }
    }
}
