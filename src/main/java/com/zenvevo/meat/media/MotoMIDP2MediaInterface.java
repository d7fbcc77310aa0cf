package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

/**
 * MIDP2 media interface; behaves like the DummyMediaInterface.
 *
 */
public class MotoMIDP2MediaInterface extends DummyMediaInterface {

    /**
     * Creates a new media interface.
     */
    public MotoMIDP2MediaInterface(Movie m){
    	// Behaves like DummyMediaInterface. setBufferSize is an extra no-op, outside
    	// MediaInterface.
    	super(m);
    }
    
    /**
     * Does nothing.
     */
    public void setBufferSize(int size){
        
    }

}
