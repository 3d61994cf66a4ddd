/*
 * Started and bound service around one MediaPlayer. onCreate prepares the player and
 * onStartCommand starts it. A bound caller reaches onPause through AudioBinder.getService, and
 * onDestroy releases the player.
 */
package com.ralleno.ctrl;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.ralleno.microaibum.R;

/**
 * 背景音乐服务: plays raw background_music in a loop while started; onPause() pauses it and the
 * next start resumes it.
 */
public class AudioService extends Service {

	private MediaPlayer player;
	private final IBinder binder = new AudioBinder();

	public class AudioBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// create returns null when the resource can't be prepared, which is why every later method
		// checks player first.
		player = MediaPlayer.create(this, R.raw.background_music);
		if (player != null) {
			player.setLooping(true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
		// START_STICKY asks the system to recreate the service after killing it, and onCreate then
		// builds a new player.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void onPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
