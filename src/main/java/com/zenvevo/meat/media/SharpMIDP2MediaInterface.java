package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

/**
 * MIDP2 media interface; behaves like the DummyMediaInterface.
 *
 */
public class SharpMIDP2MediaInterface extends DummyMediaInterface {

    /**
     * Creates a new media interface.
     */
    public SharpMIDP2MediaInterface(Movie m){
    	// The Movie is passed on, but DummyMediaInterface ignores it.
    	super(m);
    }

}
