package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

/**
 * This class just represents the default media interface.
 * It extends the DummyMediaInterface, so it makes no platform specific calls.
 *
 */
public class DefaultMediaInterface extends DummyMediaInterface{

    /**
     * Creates a new media interface.
     * 
     */
    public DefaultMediaInterface(){
    	// Null is accepted because DummyMediaInterface's constructor never uses the Movie.
    	super(null);
    }
    
    /**
     * Creates a new media interface.
     * 
     */
    public DefaultMediaInterface(Movie m){
    	super(m);
    }

}
