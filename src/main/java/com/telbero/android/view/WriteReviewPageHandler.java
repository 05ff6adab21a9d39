/*
 * Shows dialog 0 on the review page when message 0 arrives. It holds the page through a weak
 * reference.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WriteReviewPageHandler extends Handler {
   
    private WeakReference pageRef = null;

    WriteReviewPageHandler(WriteReviewPage reviewPage)  {
        // A weak reference, so a queued message does not keep a closed page alive.
        pageRef = new WeakReference<>(reviewPage);
    }

    @Override
	public final void handleMessage(Message msg)
	{
    	WriteReviewPage page = (WriteReviewPage) pageRef.get();
		if (page != null) {
			switch (msg.what) {
				case 0:
					// Showing a dialog on a finishing activity can fail, so the call is skipped in
					// that case.
					if (!page.isFinishing())
						page.showDialog(0);
					break;
				default:
					break;
			}
		}
	}
}
