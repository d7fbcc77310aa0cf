package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

import javax.microedition.lcdui.Canvas;

/**
 * This class just represents the default media interface, it does nothing.
 *
 */
public class DummyMediaInterface implements MediaInterface {

    /**
     * Creates a new media interface. 
     */
    public DummyMediaInterface(Movie m){
    	
    }
    
    /**
     * No resources are held, so allocate, clear and deallocate do nothing.
     */
    @Override
    public void allocateResources(){
    	
    }
    
    @Override
    public void clear(){
       	
    }
    
    @Override
    public void deallocateResources(){
    	
    }
    
    /**
     * Returns the audio buffer size, which is always 1 here.
     */
    @Override
    public int getAudioBufferSize(){
    	return 1;
    }
    
    @Override
    public void initialiseAudio(){
    }
    
    /**
     * Loading sounds is not supported.
     * @return Always FORMAT_NOT_SUPPORTED.  
     */
    @Override
    public int loadSound(String filename, int loops){
    	// Every load returns FORMAT_NOT_SUPPORTED (-1), so callers never get a real index. The
    	// play, stop and rewind methods ignore whatever index they are given.
    	return FORMAT_NOT_SUPPORTED;    	
    }

    /**
     * Loading sounds is not supported.
     * @return Always FORMAT_NOT_SUPPORTED.  
     */
    @Override
    public int loadSound(byte[] data, int loops){
    	return FORMAT_NOT_SUPPORTED;    	
    }  
    
    /**
     * Loading sounds is not supported.
     * @return Always FORMAT_NOT_SUPPORTED.  
     */    
    @Override
    public int loadSound(byte[] data, int start, int end, int repeats){
    	return FORMAT_NOT_SUPPORTED;
    }
    
    @Override
    public void playSound(int index, int loops){   
    }
    
    @Override
    public void rewindSound(int index){
    	
    }
    
    @Override
    public void setFullScreenMode(Canvas cvs, boolean mode){   
    	
    }
    
    @Override
    public void setVolume(int vol){   
    	
    }
    
    @Override
    public void silence(){   
    }
    
    @Override
    public void stopSound(int index){      	
    }

}
