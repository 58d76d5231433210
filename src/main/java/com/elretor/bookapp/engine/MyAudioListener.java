/*
 * Audio playback event callbacks; onProgress reports positions as numbers and as text.
 */
package com.elretor.bookapp.engine;

public interface MyAudioListener {
	void onStart();
	void onPlayingOver();
	void onPrepared();
	void onCompletion();
	void onProgress(int curProgress,String curTime,int duration,String durTime,int seekbarProgress);
	void onStop();
}
