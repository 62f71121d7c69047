package com.vallalor.android.inds.client.common.activity.camera;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;

import java.io.File;

/**
 * Plays the video file named by INTENT_FILEPATH, with a play/pause button and a seek bar.
 */
public class Activity_VedioView extends BaseSimpleActivity {
	public static final String INTENT_FILEPATH = "Intent_FilePath";

	VideoView vvDisplay;
	Button ibPlay;
	SeekBar seekBar;
	Handler handler = new Handler();

	/** Moves the seek bar with the playback every half second while playing. */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			seekBar.setMax(vvDisplay.getDuration());
			seekBar.setProgress(vvDisplay.getCurrentPosition());
			if (vvDisplay.isPlaying()) {
				handler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedioview);
		String path = getIntent().getStringExtra(INTENT_FILEPATH);
		this.setTitle(new File(path).getName());

		vvDisplay = (VideoView) findViewById(R.id.vvDisplay);
		ibPlay = (Button) findViewById(R.id.ibPlay);
		seekBar = (SeekBar) findViewById(R.id.seekBar);

		vvDisplay.setVideoPath(path);
		vvDisplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ibPlay.setText(R.string.vedioview_play);
				seekBar.setProgress(0);
			}
		});
		ibPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vvDisplay.isPlaying()) {
					pause();
				} else {
					vvDisplay.start();
					ibPlay.setText(R.string.vedioview_pause);
					handler.post(progressUpdater);
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					vvDisplay.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	private void pause() {
		vvDisplay.pause();
		ibPlay.setText(R.string.vedioview_play);
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}
}
