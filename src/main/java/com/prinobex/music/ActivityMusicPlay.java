/*
 * Shows the now-playing screen for the music service and keeps it in step with playback. onStart
 * starts and binds MusicService, and the connection callback stores the remote interface both in
 * mService and on the SmartBT application object, where other screens can reach it. Between
 * onStart and onStop, an Updater reposts itself on the activity's Handler every 300 ms. Each run
 * it reads position and state from the service and the duration from the shared playlist, then
 * sets the time labels, seek bar and play/pause icon. Buttons and user seek-bar drags are
 * forwarded to the service only while mService is non-null. Title, artist and cover art are
 * refreshed through updatePlayingInfo and updateMusicInfo.
 */
package com.prinobex.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinobex.music.control.IMusicService;
import com.lorvomex.smartbt.R;
import com.lorvomex.smartbt.SmartBT;

import java.io.IOException;
import java.io.InputStream;

/** Activity for show play interface
 */
public class ActivityMusicPlay extends Activity {

	/**
	 * Gates the lifecycle log calls; setting it false silences them without touching Utils.log
	 * calls elsewhere.
	 */
	private static final boolean D = true;
	
	protected static final String TAG = "MusicPlayerTabWidget";
	
	/**
	 * Shared singleton, the same instance FragmentMusic fills; the Updater reads the current file
	 * and its duration from it.
	 */
	public static PlayList playList = PlayList.instance;
	
	// Bound music service
	private IMusicService mService = null;
	// Repeat mode: the code of MusicService.Repeat, kept here so the shared constants stay as they are
	int mRepeat = MusicService.Repeat.off.getRepeat();
	
	// Connecting to MusicService
	private ServiceConnection mConnection = new ServiceConnection() {
		// Converts the raw binder through the AIDL stub and publishes it on the application
		// object. The info refresh runs here because the call made in onStart, before binding
		// finished, did nothing with a null service.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IMusicService.Stub.asInterface(service);
			((SmartBT)getApplicationContext()).mService = mService;
			updatePlayingInfo();
		}
		
		// Clears both references, so every mService null check here and on the application object
		// stops further remote calls.
		public void onServiceDisconnected(ComponentName className) {
			Utils.log(TAG, "onService disconnected.");
			mService = null;
			((SmartBT)getApplicationContext()).mService = null;
		}
	};

	// Broadcast receiver for control broadcast message
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Only the prepared action triggers a refresh. The receiver is registered in onCreate and
		// unregistered in onDestroy, so it also fires while the screen is stopped.
		public void onReceive(Context context, Intent intent) {
			Utils.log(TAG, "Broadcast: " + intent.getAction());
			if(MusicService.ACTION_ON_PREPARED.equals(intent.getAction())) {
				updatePlayingInfo();
			}
		}
	};
	
	// Updating play view every so long
	private class Updater implements Runnable {
		/**
		 * Views are looked up on every tick rather than cached, so each run works from the current
		 * layout.
		 */
		public void run() {
			TextView playingTime = (TextView) findViewById(R.id.playingTime);
			TextView totalTime = (TextView) findViewById(R.id.totalTime);
			SeekBar seekbar = (SeekBar) findViewById(R.id.playingSeekBar);
			Button playPause = (Button) findViewById(R.id.playPauseIcon);

			// With no current file or no bound service yet, the times, the seek bar and the icon go
			// to their empty state, and the service is not queried.
			if(playList.getCurrent() == null || mService == null) {
				playingTime.setText("00:00");
				totalTime.setText("00:00");
				seekbar.setMax(0);
				seekbar.setProgress(0);
				playPause.setBackgroundResource(R.drawable.button_player_stop);
			}
			else {
				// Defaults of 0 are overwritten before use; a RemoteException on either service
				// call returns before the repost at the end, so the loop stops until the next
				// onStart posts it again.
				int progress=0,duration=0;
				try {
					progress = mService.getPosition();
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				} 
				// The seek bar's max and progress use the same units as getPosition, and
				// setPosition gets back a value in those units when the user drags.
				duration = (int)playList.getCurrent().getDuration();
				
				playingTime.setText(AudioFile.formatDuration(progress));
				totalTime.setText(AudioFile.formatDuration(duration));
				seekbar.setMax(duration);
				seekbar.setProgress(progress);
				// Called on every tick, so title, artist and album art are re-read and the cover
				// stream reopened about three times a second while the service is bound.
				updatePlayingInfo();
				
				try {
					mMusicState = mService.getState();
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}
				// State is compared by ordinal, so this mapping depends on getState returning
				// MusicService.State ordinals in the same order; any state other than these four
				// leaves the icon as it was.
				if(mMusicState == MusicService.State.Stopped.ordinal() || mMusicState == MusicService.State.Paused.ordinal())
					playPause.setBackgroundResource(R.drawable.button_player_stop);
				else if(mMusicState == MusicService.State.Preparing.ordinal() || mMusicState == MusicService.State.Playing.ordinal()) {
					playPause.setBackgroundResource(R.drawable.button_player_play);
				}
			}
			// Reposting at the end of a successful run is what makes the refresh repeat.
			updateHandler.postDelayed(this, 300);
		}
	}
	private Handler updateHandler = new Handler();
	// The one refresh loop of this screen, posted in onStart and removed in onStop
	private final Updater mUpdater = new Updater();
	
	/**
	 * Last state read from the service; only the Updater writes it.
	 */
	int mMusicState = MusicService.State.Paused.ordinal();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(D)Utils.log(TAG,"OnCreate(), unbind Music service.");
		// The layout must be set before any findViewById below, or the lookups return null.
		setContentView(R.layout.activity_music_play);

		// Register broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicService.ACTION_ON_PREPARED);
		// Without this registration the prepared broadcast would never reach mReceiver.
		registerReceiver(mReceiver, filter);

		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};

		View.OnClickListener changeRepeat = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRepeat();
			}
		};
		// Set buttons
		View.OnClickListener playPauseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mService != null) {
					try {
						mService.processPlayPauseRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The next button sends processPlayNowRequest, the same call FragmentMusic makes after
		// choosing a list item.
		View.OnClickListener nextListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mService != null) {
					try {
						mService.processPlayNowRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Set buttons
		View.OnClickListener prevListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mService != null) {
					try {
						mService.processPlayPrevRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Overrides the initializer with 0, matching the shuffle drawable set next, which
		// changeRepeat also shows for 0; the service is not told until the button is pressed.
		mRepeat = 0;
		Button shuffle = (Button) findViewById(R.id.btn_shuffle);
		shuffle.setBackgroundResource(R.drawable.button_player_shuffle);
		shuffle.setOnClickListener(changeRepeat);
		findViewById(R.id.btn_next).setOnClickListener(nextListener);
		findViewById(R.id.btn_prev).setOnClickListener(prevListener);
		findViewById(R.id.playingIcon).setOnClickListener(playPauseListener);
		findViewById(R.id.playPauseIcon).setOnClickListener(playPauseListener);
		findViewById(R.id.rl_back).setOnClickListener(back);
		// The back area and the list button both leave through onBackPressed.
		findViewById(R.id.btn_list).setOnClickListener(back);
		
		SeekBar seekbar = (SeekBar) findViewById(R.id.playingSeekBar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags are forwarded; the Updater's own setProgress calls arrive with
				// fromUser false and are not echoed back to the service.
				if(fromUser && mService != null) {
					try {
						mService.setPosition(progress);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(D)Utils.log(TAG,"OnStart(), unbind Music service.");
		// Bind MusicService
		Intent intent = new Intent(this, MusicService.class);
		// Starting the service before binding keeps it running after onStop unbinds, so playback
		// outlives this screen.
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		updatePlayingInfo();
		// The first tick comes after 100 ms; until binding completes it shows the empty state.
		updateHandler.postDelayed(mUpdater, 100);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(D)Utils.log(TAG,"OnStop(), unbind Music service.");
		// Callbacks are removed before unbinding so no tick runs against a service being released.
		updateHandler.removeCallbacks(mUpdater);
		// Unbind MusicService
		if (mConnection != null) {
			unbindService(mConnection);
		}
	}
	/**
	 * All four remote reads must succeed; a RemoteException on any of them skips the whole update
	 * and leaves the previous texts and cover.
	 */
	protected void updatePlayingInfo() {
		if(mService != null) {
			try {
				String strTitle =  mService.getCurDisplayStr();
				Uri albumArt = mService.getAlbumUri();
				String curTitle = mService.getCurTitle();
				String curArtist = mService.getCurArtist();
				updateMusicInfo(strTitle,curTitle,curArtist,albumArt);
				TextView back_title = (TextView) findViewById(R.id.tv_back);
				back_title.setText(curTitle);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the album as strTitle, so a file with a null album shows the fallback texts instead
	 * of its title and artist.
	 */
	public void changeFile(AudioFile audioFile) {
		if(audioFile != null) {
			updateMusicInfo(audioFile.getAlbum(), audioFile.getTitle(), audioFile.getArtist(), audioFile.getImageUri());
		}
	}
	/**
	 * strTitle only selects between the two branches; its text is never displayed.
	 */
	private void updateMusicInfo(String strTitle,String curTitle,String curArtist,Uri uri) {
		ImageView coverView = (ImageView) findViewById(R.id.playingIcon);
		ImageView defaultCoverView = (ImageView) findViewById(R.id.playingIcon1);
		TextView artist = (TextView) findViewById(R.id.playingInfo);
		TextView title = (TextView) findViewById(R.id.playingName);
		if(strTitle != null){
			// If decodeStream cannot decode the data it returns null, which clears coverView while
			// the default image stays hidden.
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				// A missing album-art stream throws FileNotFoundException, which falls back to the
				// default image and shows playingIcon1. The stream is closed after decoding.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				coverView.setImageBitmap(bitmap);
				defaultCoverView.setVisibility(View.GONE);
			} catch (IOException e) {
				Log.i(TAG, "bitmap error: " + e.toString());
				defaultCoverView.setVisibility(View.VISIBLE);
				coverView.setImageResource(R.drawable.player_img_default);
			}
			artist.setText(curArtist);
			title.setText(curTitle);

		}else{
			artist.setText("unkown");
			title.setText("unkown");
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraws from the playlist's current file rather than asking the service.
		changeFile(PlayList.instance.getCurrent());
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(D)Utils.log(TAG,"OnDestroy(), unbind Music service.");
		// Mirrors the registration in onCreate.
		unregisterReceiver(mReceiver);
	}

	
	// Cycles off -> single -> loop -> off
	private void changeRepeat() {
		Button shuffle = (Button) findViewById(R.id.btn_shuffle);

		// Example: 0 becomes 1 with the single icon, 1 becomes 2 with loop, 2 becomes 0 with
		// shuffle. Any other value matches no case and is sent unchanged.
		switch(mRepeat) {
		case 1:
			mRepeat = 2;
			shuffle.setBackgroundResource(R.drawable.button_player_loop);
			break;
		case 2:
			mRepeat = 0;
			shuffle.setBackgroundResource(R.drawable.button_player_shuffle);
			break;
		case 0:
			mRepeat = 1;
			shuffle.setBackgroundResource(R.drawable.button_player_single);
			break;
		}

		// When unbound the new mode exists only locally.
		if(mService != null)
			try {
				mService.setRepeat(mRepeat);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}
}
