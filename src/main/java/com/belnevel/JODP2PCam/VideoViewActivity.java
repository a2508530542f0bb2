/*
 * Plays the file at the "path" extra in a VideoView, with a MediaController attached for play,
 * pause and seek controls.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the recorded video file given in the "path" extra.
 */
public class VideoViewActivity extends Activity
{
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);

		// A missing extras bundle throws here, before any view is set up.
		String path = getIntent().getExtras().getString("path");
		mVideoView = (VideoView)findViewById(R.id.surface_view);
		mVideoView.setVideoPath(path);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.start();
	}
}
