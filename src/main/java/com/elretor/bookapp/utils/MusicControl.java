/*
 * Drives background music playback by sending one action intent to MusicPlayerService through the
 * application context. startMusic passes the track in the MUSIC_URL extra; play, pause and stop
 * send only their action string.
 */
package com.elretor.bookapp.utils;

import android.content.Intent;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.widget.musicplayer.MusicPlayerService;

public class MusicControl {

	/**
	 * startService delivers the intent to a running service, or starts the service first if it is
	 * not running.
	 */
	public static void startMusic(String url){
		Intent start = new Intent(AppApplication.getContext(), MusicPlayerService.class);
		start.setAction("actionStart");
		start.putExtra("MUSIC_URL", url);
		AppApplication.getContext().startService(start);
	}
	
	public static void playMusic(){
		Intent play = new Intent(AppApplication.getContext(), MusicPlayerService.class);
		play.setAction("actionPlay");
		AppApplication.getContext().startService(play);
	}
	
	public static void pauseMusic(){
		Intent paush = new Intent(AppApplication.getContext(), MusicPlayerService.class);
		paush.setAction("actionPaush");
		AppApplication.getContext().startService(paush);
	}
	
	public static void stopMusic(){
		Intent stop = new Intent(AppApplication.getContext(), MusicPlayerService.class);
		stop.setAction("actionStop");
		AppApplication.getContext().startService(stop);
	}
}
