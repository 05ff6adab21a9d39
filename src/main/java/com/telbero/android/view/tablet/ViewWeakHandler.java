/*
 * Handler that holds its payment view only through a WeakReference, so queued messages do not keep
 * the view reachable. Any message, whatever its content, clears the payment box and moves the page
 * to the payment step; once the view is collected, messages are ignored.
 */
package com.telbero.android.view.tablet;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ViewWeakHandler extends Handler {
    private WeakReference viewRef;

    ViewWeakHandler(TabletRegistrationPage$RegistrationPaymentView view) {
        this.viewRef = new WeakReference(view);
    }

    public final void handleMessage(Message message) {
        // resolve the weakly referenced view
        TabletRegistrationPage$RegistrationPaymentView views = (TabletRegistrationPage$RegistrationPaymentView) viewRef.get();

        if (views != null) {
            // remove all views & re-populate the list
        	views.paymentManagementBox.removeAllViews();
            views.page.moveToPaymentStep();
        }
    }
}
