/*
 * A background thread that parses the activity's video URL into videoUri. It then sends message 0
 * if there is no URL or no result, and message 15 otherwise.
 */
package com.telbero.android.view;

import android.net.Uri;

final class VideoUriThread extends Thread {

	private VideoViewActivity activity;

	VideoUriThread(VideoViewActivity rActivity) {
		super();
		this.activity = rActivity;
	}

	@Override
	public final void run() {
		boolean error = false;
		this.setPriority(this.getPriority() + 1);
		// A null videoUrl goes straight to the error message, and videoUri is not touched.
		if(this.activity.videoUrl != null){
			this.activity.videoUri = Uri.parse(this.activity.videoUrl);
			error = this.activity.videoUri == null;
		} else 
			error = true;
		
		if(error){
			this.activity.handler.sendEmptyMessage(0);
		} else {
			// videoUri is assigned before code 15 is sent, so the handler can read it.
			this.activity.handler.sendEmptyMessage(15);
		}
	}
}
