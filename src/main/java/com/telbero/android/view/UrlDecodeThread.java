package com.telbero.android.view;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.telbero.android.controller.LinkHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Thread for URL decoding.
 */
public final class UrlDecodeThread extends Thread {

  private EmbeddedChannelPage self;
  private String url;

  public UrlDecodeThread(EmbeddedChannelPage activity, WebView webView, String url) {
    super();
    self = activity;
    this.url = url;
  }

  @Override
  public final void run() {

    String initialMessage = "INITIAL - decoding url: " + this.url;

    // The controller gets the URL before decoding.
    self.controller = new LinkHandler(this.url, self.activity);
    self.controller.setKeepCurrentPage(self.resetCartCounter);
    self.controller.setChannelPage(self);

    String decodedUrl = this.url;
    try {
      // The UTF-8 charset always exists, so that catch only satisfies the checked exception; a
      // malformed escape leaves the URL as it is.
      decodedUrl = URLDecoder.decode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }

    String decodedMessage = "decoding url: " + decodedUrl;

    // A handled link can send message 4 with a redirect, message 3 with a target, both, or
    // neither.
    if (self.controller.isTelberoLink()) {

      // get page redirection url
      String embeddedChannelPageUrl = self.controller.performAction();
      if (embeddedChannelPageUrl != null) {

        Message webMsg = new Message();
        webMsg.what = 4;

        Bundle bundle = new Bundle();
        bundle.putString("url", embeddedChannelPageUrl.toString());
        webMsg.obj = bundle;

        self.handler.sendMessage(webMsg);
      }

      // get target app page
      if (self.controller.getTitle() != null) {

        Message webMsg = new Message();
        webMsg.what = 3;
        webMsg.obj = self.controller.getTitle();
        self.handler.sendMessage(webMsg);
      }

    } else {
      // An unhandled link sends the original URL in a Bundle under "url" with message 4.
      Bundle bundle = new Bundle();
      bundle.putString("url", url);

      Message webMsg = new Message();
      webMsg.what = 4;
      webMsg.obj = bundle;

      self.handler.sendMessage(webMsg);
    }

    // Message 2 is always sent last, after any URL messages.
    self.handler.sendEmptyMessage(2);

  }

}
