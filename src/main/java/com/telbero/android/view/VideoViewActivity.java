/*
 * Plays a video whose address arrives in the intent extras. onCreate reads "video_url" and
 * "thumbnail_url" and registers this activity as the view's completion, prepared and play/pause
 * listener; refresh then starts a VideoUriThread unless the activity is finishing. The play/pause
 * callbacks and playback completion keep the playMode flag current, and onClick reads it to choose
 * between pause and start. Playback pauses in onPause and stops in onDestroy, and the progress bar
 * hides once the player is prepared.
 */
package com.telbero.android.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.RefreshCallback;

public class VideoViewActivity extends TelberoActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener, RefreshCallback, PlaybackControlListener {

	MyVideoView videoView;
	MediaController mediaController;
	Handler handler;
	private ProgressBar progressBar;

	private boolean playMode = false;
	String videoUrl = "";
	private String thumbnailUrl = "";
	Uri videoUri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);

		// Handler for all video activity operations
		handler = new VideoViewActivityHandler(this);
		// Media controller: general wrapper for user video controls
		mediaController = new MediaController(this);

		// Get URL of video
		intentExtras = getIntent().getExtras();
		// Without extras, or without a given key, both URLs keep their empty-string defaults.
		if (intentExtras != null) {
			if (intentExtras.containsKey("video_url"))
				videoUrl = intentExtras.getString("video_url");

			if (intentExtras.containsKey("thumbnail_url"))
				thumbnailUrl = intentExtras.getString("thumbnail_url");
		}

		// Init. Controls
		setContentView(R.layout.video_view);
		// The layout must hold a MyVideoView under this id, or the listener registrations below
		// fail.
		videoView = (MyVideoView) findViewById(R.id.videoView);
		findViewById(R.id.videoContainer);
		progressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
		getResources().getDrawable(
				R.drawable.video_play_overlay);

		// Add listeners to video view
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setPlayPauseListener(this);
	}

	@Override
	public final void refresh() {
		// A finishing activity starts no new thread.
		if (!isFinishing()) {
			VideoUriThread videoThread = new VideoUriThread(this);
			videoThread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// videoView stays null if the layout lookup found no view, so pause is skipped then.
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	/**
	 * onUpdate and onReset come through setPlayPauseListener: onUpdate marks the video as playing,
	 * onReset as stopped, which decides what the next click does.
	 */
	@Override
	public final void onUpdate() {
		setPlayMode(true);
	}

	@Override
	public final void onReset() {
		setPlayMode(false);
	}

	// Interface MediaPlayer.OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Reset controls to play mode
		setPlayMode(false);
	}

	// Interface MediaPlayer.OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Hide progress bar
		progressBar.setVisibility(View.GONE);
	}

	// Interface View.OnClickListener
	@Override
	public void onClick(View v) {
		// Clicks pause a playing video and start a stopped one, by the play mode last set
		// through the play/pause callbacks.
		if (playMode) {
			videoView.pause();
		} else {
			videoView.start();
		}
	}

	// Private methods

	void setPlayMode(boolean _playMode) {
		String tmp = "setPlayMode: " + _playMode;

		playMode = _playMode;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
