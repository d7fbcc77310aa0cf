package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

/**
 * Media interface for MIDP2 implementations; behaves like the DummyMediaInterface.
 *
 */
public class DefaultMIDP2MediaInterface extends DummyMediaInterface {

    /**
     * Creates a new media interface.
     */
    public DefaultMIDP2MediaInterface(Movie m){
    	// The Movie is passed on, but DummyMediaInterface ignores it.
    	super(m);
    }

}
