/*
 * Weakly held handler for the video activity: message 0 is forwarded to the activity's base
 * handler, and message 15 starts playback of videoUri with the media controller and switches the
 * activity to play mode.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class VideoViewActivityHandler extends Handler {

	private WeakReference reference;
	
	VideoViewActivityHandler(VideoViewActivity videoViewActivity) {
		reference = new WeakReference(videoViewActivity);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		VideoViewActivity self = (VideoViewActivity) reference.get();
		if (self == null) return;
		
	    switch (msg.what) {
			case 0: {
				((TelberoActivity) self).handler.sendEmptyMessage(0);
				break;
			}
				
			case 15: {	  
				String logMessage = "DATA_RECEIVED play video with url: " + self.videoUri;
				// The controller is attached and the URI set before start; focus is requested
				// after start.
				self.videoView.setMediaController(self.mediaController);
				self.videoView.setVideoURI(self.videoUri);
				self.videoView.start();
				self.videoView.requestFocus();
				self.setPlayMode(true);
				break;
			}
	    	
		  	// Other codes do nothing.
		  	default:
	    	    
	    };
	    
	}
	
}
