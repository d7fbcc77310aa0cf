package com.zenvevo.meat.media;

import android.media.MediaPlayer;

import com.zenvevo.meat.Movie;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps one MediaPlayer per loaded sound. The index returned by loadSound is its position in
 * mediaplayers.
 */
public class AndroidMediaInterface implements MediaInterface {
	
	private Movie movie;
	private Vector mediaplayers;

	/**
	 * Volume runs from 0 to 100 and is scaled for MediaPlayer, e.g. 50 becomes 0.5f on both
	 * channels.
	 */
	private int volume;

    /**
     * Creates a new media interface. 
     */
    public AndroidMediaInterface(Movie movie){
    	this.movie = movie;
    	mediaplayers = new Vector();
    	volume = 100;
    }
    
    @Override
    public void allocateResources(){
    	
    }
    
    @Override
    public void clear(){
     	
     }
    
    @Override
    public void deallocateResources(){
    	// Every player is released, so the next loadSound starts again at index 0.
    	for (int i = 0; i < mediaplayers.size(); i++) ((MediaPlayer) mediaplayers.elementAt(i)).release();
    	mediaplayers.removeAllElements();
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
     * Loads a sound from the application's raw resources into a media player.
     * 
     * @param filename	The name of the raw resource to load.
     * 
     * @param repeats	Not used by this interface.
     *  
     * @return An integer index for the sound, or FORMAT_NOT_SUPPORTED if it
     * could not be loaded.  
     */
    @Override
    public int loadSound(String filename, int repeats){

        // Looks up filename as a raw resource of this package. A missing resource leads to a null
        // player, and any Throwable from create also leaves mp null.
        int raw_id = MIDlet.getContext().getResources().getIdentifier(filename, "raw", MIDlet.getContext().getPackageName());    
        
        System.out.println("Package Name is " +MIDlet.getContext().getPackageName());
        
        MediaPlayer mp = null;
		try {
			mp = MediaPlayer.create(MIDlet.getContext(),raw_id);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	int result = MediaInterface.FORMAT_NOT_SUPPORTED;
    	if(mp == null){
            System.out.println("**********************************************");
            System.out.println("ERROR LOADING SOUND " + filename);
            System.out.println("**********************************************");	
    	}
    	else{
            System.out.println("**********************************************");
            System.out.println("\tLOADED SOUND " + filename + " OK!");
            System.out.println("**********************************************");
            
            // New players start at the current volume, so sounds loaded after setVolume match
            // earlier ones.
            mp.setVolume(volume/100f, volume/100f);
           
            mediaplayers.addElement(mp);
            
            // Players are removed only by deallocateResources, so returned indices stay valid
            // until then.
            result = mediaplayers.size()-1;
    	}
    	
    	return result;
    }

    /**
     * Loading sounds from a byte array is not supported.
     * 
     * @return Always FORMAT_NOT_SUPPORTED.  
     */
    @Override
    public int loadSound(byte[] data, int repeats){
    	return MediaInterface.FORMAT_NOT_SUPPORTED;    	
    }  
   
    /**
     * Loading sounds from a byte array is not supported.
     * 
     * @return Always FORMAT_NOT_SUPPORTED.  
     */    
    @Override
    public int loadSound(byte[] data, int start, int end, int repeats){    	
    	return MediaInterface.FORMAT_NOT_SUPPORTED;
    }
    
    @Override
    public void playSound(int index, int priority){

    	// -1 is FORMAT_NOT_SUPPORTED, so the result of a failed load is ignored here.
    	if(index == -1 || index >= mediaplayers.size()){
    		return;
    	}
    	
    	MediaPlayer mp = (MediaPlayer)mediaplayers.elementAt(index);
    	
    	// A sound already playing is paused and then restarted from the beginning.
    	if(mp.isPlaying()){
    		stopSound(index);
    	}
    	
    	System.out.println("****** START *******");
    	mp.seekTo(0);
    	mp.start();
    }
    
    @Override
    public void rewindSound(int index){
    	
    }
    
    @Override
    public void setFullScreenMode(Canvas cvs, boolean mode){
    	
    }
    
    /**
     * Sets the volume for all loaded sounds.  
     * @param volume	The volume is a value between 0 and 100.
     */
    @Override
    public void setVolume(int volume){   	

    	this.volume = volume;
        for(int i = 0 ; i < mediaplayers.size();i++) {
        	MediaPlayer mp = (MediaPlayer)mediaplayers.elementAt(i);
    		mp.setVolume(volume/100f, volume/100f);
        }
    }
    
    @Override
    public void silence(){
        // Pauses every player; none is released.
        for(int i = 0 ; i < mediaplayers.size();i++) {
    		stopSound(i);
        }
    }
    
    @Override
    public void stopSound(int index){

    	if(index == -1 || index >= mediaplayers.size()){
    		return;
    	}
    	 	
    	MediaPlayer mp = (MediaPlayer)mediaplayers.elementAt(index); 	
    	
    	try{  		
    		
        	System.out.println("****** STOP *******");
    		
    		// Stopping only pauses; playSound seeks to 0, so the next play starts over.
    		mp.pause();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}   		
    	
    }

}
