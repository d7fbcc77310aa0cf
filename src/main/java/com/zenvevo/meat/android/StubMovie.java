/*
 * Movie subclass whose lifecycle and media hooks are empty. It passes -1, -1 to the Movie
 * constructor and reports device type 0. Each request for its media interface returns a new
 * DummyMediaInterface.
 */
package com.zenvevo.meat.android;

import com.zenvevo.meat.Movie;
import com.zenvevo.meat.media.DummyMediaInterface;
import com.zenvevo.meat.media.MediaInterface;

import javax.microedition.midlet.MIDlet;

public class StubMovie extends Movie
{	
	
	/**
	 * Every audio id starts at -1.
	 */
	public static int AUDIO_R_BOMB = -1;
	public static int AUDIO_R_EXPLOSION = -1;
	public static int AUDIO_G_PILL = -1;
	public static int AUDIO_G_POWER_PILL = -1;
	public static int AUDIO_J_JUMP = -1;
	public static int AUDIO_J_FALL = -1;

	public StubMovie(final MIDlet midlet) 
	{
		super(midlet, -1, -1);
	}

	/** No Op
	 */
	@Override
	public void cleanup()
	{
	}


	@Override
	public int getDeviceType()
	{
		return 0;
	}

	@Override
	public MediaInterface getMediaInterface()
	{
		// A new instance is made on every call, so callers do not share one.
		return new DummyMediaInterface(this);
	}

	@Override
	public void mediaEvent(final int event_type, final int event_id)
	{

	}

	@Override
	public void pause()
	{

	}

	@Override
	public void resume()
	{

	}

	@Override
	public void setup()
	{

	}

	@Override
	public void loop()
	{

	}

}
