/*
 * Plays the video whose address arrives in the url extra, starting at once with the standard media
 * controls over it.
 */
package com.dalrivo.dili.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalrivo.dili.R;

/** Plays the video at the url extra. */
public class Player extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		VideoView video = (VideoView) findViewById(R.id.player_video);
		// The controller supplies play, pause and seek controls attached to the video view.
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		video.start();
	}
}
