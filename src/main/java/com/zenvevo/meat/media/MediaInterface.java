package com.zenvevo.meat.media;

import javax.microedition.lcdui.Canvas;

/**
 * This interface contains all of the methods that the underlying platform
 * interface must have in order to play audio and/or sound effects.
 *
 */
public interface MediaInterface {
	
	/**
	 * The sound format is not supported.
	 */
	public static final int FORMAT_NOT_SUPPORTED = -1; 
	/**
	 * An error occurred when attempting to load the sound file.
	 */
	public static final int FORMAT_ERROR = -2; 

	public void allocateResources();
	public void clear();
	public void deallocateResources();
	public int getAudioBufferSize();
	public void initialiseAudio();
	/**
	 * Loads return a non-negative sound index, or a negative code: FORMAT_NOT_SUPPORTED (-1) or
	 * FORMAT_ERROR (-2).
	 */
	public int loadSound(String filename, int loops);
	public int loadSound(byte[] data, int loops);
	public int loadSound(byte[] data, int start, int end, int repeats);
	/**
	 * index is the value a load returned. The Android interface ignores -1 here.
	 */
	public void playSound(int index, int priority);
	public void rewindSound(int index);
	public void setFullScreenMode(Canvas cvs, boolean mode);
	public void setVolume(int vol);
	public void silence();
	public void stopSound(int index);

}
