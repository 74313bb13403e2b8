package jaltadex.zenrimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import jaltadex.zenrimex.android.Logger;

import java.io.File;

/**
 * Plays the video file named by the "file" extra full screen, with the platform's media controls.
 * A missing or unplayable file shows the VideoView error and closes the screen.
 */
public class VideoViewer extends Activity
{
	static final String kExtraFile = "file";
	private static final String kStatePosition = "position";

	private VideoView mVideoView;
	private int mPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frm_videoviewer);
		if (savedInstanceState != null)
		{
			mPosition = savedInstanceState.getInt(kStatePosition, 0);
		}

		String path = getIntent().getStringExtra(kExtraFile);
		mVideoView = (VideoView) findViewById(R.id.surface);
		final MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		// a tap anywhere on the black frame brings the controls back
		findViewById(R.id.parent_container).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				controller.show();
			}
		});

		if (path == null || !new File(path).exists())
		{
			Logger.LogError("VideoViewer: no file [%1$s]", path);
			ShowError();
			return;
		}
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				if (mPosition > 0)
				{
					mVideoView.seekTo(mPosition);
				}
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Logger.LogError("VideoViewer: cannot play what[%1$s] extra[%2$s]", what, extra);
				ShowError();
				return true;
			}
		});
		mVideoView.setVideoPath(path);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mVideoView.isPlaying() || mVideoView.getCurrentPosition() > 0)
		{
			mPosition = mVideoView.getCurrentPosition();
		}
		mVideoView.pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(kStatePosition, mPosition);
	}

	private void ShowError()
	{
		if (isFinishing())
		{
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.VideoView_error_title).setMessage(R.string.VideoView_error_text_unknown)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						finish();
					}
				}).show();
	}
}
