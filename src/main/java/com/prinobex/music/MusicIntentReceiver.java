/*
 * Translates media button key presses into the app's own broadcasts. Only ACTION_MEDIA_BUTTON
 * intents whose key event is a key down are handled, and each known key code picks one
 * ACTION_MEDIA_* action name. The new intent is logged and sent to this package only.
 */
package com.prinobex.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/** Receives the media buttons (headset, bluetooth remote) and hands them to MusicService
 * as its ACTION_MEDIA_* broadcasts
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only key down passes, so one press (a down and an up) sends one broadcast.
		if(event == null || event.getAction() != KeyEvent.ACTION_DOWN)
			return;
		String action;
		switch(event.getKeyCode()) {
		// The headset hook button works as play/pause.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			action = "ACTION_MEDIA_PLAY_PAUSE";
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			action = "ACTION_MEDIA_PLAY";
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			action = "ACTION_MEDIA_PAUSE";
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			action = "ACTION_MEDIA_STOP";
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			action = "ACTION_MEDIA_NEXT";
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			action = "ACTION_MEDIA_PREVIOUS";
			break;
		default:
			return;
		}
		Utils.log("MusicIntentReceiver", "media button -> " + action);
		// setPackage limits delivery to receivers in this app.
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
	}
}
