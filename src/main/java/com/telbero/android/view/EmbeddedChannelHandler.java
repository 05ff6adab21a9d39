/*
 * Applies UI work for an EmbeddedChannelPage reached through a WeakReference, so a pending message
 * does not keep the page alive; messages are dropped once the page is gone or its activity is
 * finishing. message.what picks the action: 1 shows the loading message, 2, 5 and 6 send 4 to the
 * activity's handler, 3 sets the headline, and 4, 5 and 6 load a URL or HTML into the web view.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class EmbeddedChannelHandler extends Handler
{
    private WeakReference pageRef = null;

    EmbeddedChannelHandler(EmbeddedChannelPage page)
    {
        this.pageRef = new WeakReference(page);
    }

    public final void handleMessage(Message message)
    {
        EmbeddedChannelPage page = (EmbeddedChannelPage)this.pageRef.get();

        if ((page == null) || (page.activity.isFinishing())) {
            return;
        }

        switch (message.what)
        {
            case 1:
                page.activity.showLoadingMessage();
                break;
            case 2:
                try
                {
                    // Any exception raised while sending is ignored.
                    page.activity.handler.sendEmptyMessage(4);
                }
                catch (Exception e)
                {
                }
                break;
            case 3:
                String title = (String)message.obj;
                // A null or empty title leaves the current headline unchanged.
                if ((title != null) && (!title.equals(""))) {
                    page.headlineView.setText((String)message.obj);
                }

                break;
            case 4:
                // obj must be a Bundle; without a url entry nothing is loaded.
                Bundle anchorBundle = (Bundle)message.obj;
                String urlString = anchorBundle.getString("url");

                if (urlString != null) {
                    String logString = "load url: " + urlString;
                    page.webView.loadUrl(urlString);
                }break;
            case 5:
                page.activity.handler.sendEmptyMessage(4);
                if (message.obj != null) {
                    page.webView.loadDataWithBaseURL("fake://fake.com", (String)message.obj, "text/html", "utf-8", null);
                }

                break;
            case 6:
                page.activity.handler.sendEmptyMessage(4);
                page.webView.loadDataWithBaseURL("fake://fake.com", page.pageContent, "text/html", "utf-8", null);
        }
    }
}
