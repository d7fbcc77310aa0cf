/*
 * Implements MediaInterface without producing any sound: every loadSound overload returns
 * FORMAT_NOT_SUPPORTED, and playback, volume and resource calls do nothing, so no call order is
 * needed.
 */
package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

import javax.microedition.lcdui.Canvas;

public class J2SEMediaInterface implements MediaInterface{

	public J2SEMediaInterface(Movie m){
		
	}

	@Override
	public void allocateResources() {
		// nothing to do here.
	}

	@Override
	public void clear() {
		// nothing to do here.
	}

	@Override
	public void deallocateResources() {
		// nothing to do here.
		
	}

	@Override
	public final int getAudioBufferSize() {
		// The largest int is reported as the buffer size, and the method is final, so subclasses
		// cannot change it.
		return Integer.MAX_VALUE;
	}

	@Override
	public void initialiseAudio() {
		// nothing to do here.
		
	}

	@Override
	public int loadSound(String filename, int loops) {
		// Callers receive -1 as the sound index, which playSound and stopSound here ignore.
		return MediaInterface.FORMAT_NOT_SUPPORTED;
	}

	@Override
	public int loadSound(byte[] data, int loops) {
		return MediaInterface.FORMAT_NOT_SUPPORTED;
	}

	@Override
	public int loadSound(byte[] data, int start, int end, int repeats) {
		return MediaInterface.FORMAT_NOT_SUPPORTED;
	}

	@Override
	public void playSound(int index, int priority) {
		
	}

	@Override
	public void rewindSound(int index) {
		
	}

	@Override
	public void setFullScreenMode(Canvas cvs, boolean mode) {
		
	}

	@Override
	public void setVolume(int vol) {
		
	}

	@Override
	public void silence() {
		
	}

	@Override
	public void stopSound(int index) {
		
	}
}
