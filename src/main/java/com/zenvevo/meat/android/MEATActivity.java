/*
 * Android activity that shows a MovieView, registers itself and the view with MIDlet, and starts a
 * TriviaMovie the first time its window gains focus. After that, resume, stop and destroy are
 * passed on to the movie. Until the movie exists, movie is null and those callbacks do nothing
 * with it. displayAd refreshes the ad view when one was found.
 */
package com.zenvevo.meat.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.zenvevo.meat.Movie;
import com.jalrezo.multipacks.android.HelperMIDlet;
import com.jalrezo.multipacks.generic4.MenuMovie;
import com.jalrezo.multipacks.helpers.HelperInterface;
import com.jalrezo.multipacks.trivia.TriviaMovie;

import javax.microedition.midlet.MIDlet;

public class MEATActivity extends Activity implements HelperInterface {
	
	private MovieView view;
	private Movie movie;
	ResizeableInneractiveAdView iaView;
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	System.out.println(" *******************************");
    	System.out.println(" \t\t\tstart \t\t\t\t");
    	System.out.println(" *******************************");
        super.onCreate(savedInstanceState);
        // The context is registered before the view is built. The movie itself is not created
        // until onWindowFocusChanged.
        MIDlet.setContext(this);
        
        view = new MovieView(this);
        
        setContentView(view);
        
        // This lookup can yield null. Every later use of iaView checks for null, so without an ad
        // view displayAd does nothing.
        iaView = (ResizeableInneractiveAdView)findViewById(R.id.ad2);
        
        MIDlet.setView(view);
        view.setVisibility(View.VISIBLE);
        System.out.println("MovieView is " + view);
        System.out.println("iaView is " + iaView);
        if(iaView != null) {
        	iaView.setVisibility(View.VISIBLE);
        	iaView.setRefreshInterval(30);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration aConfig) {
    	System.out.println("Configuration Changed!");
    	super.onConfigurationChanged(aConfig);
    }
    
    @Override
    public void onWindowFocusChanged(boolean aFocus) {
    	System.out.println("Window Focus Changed");
    	super.onWindowFocusChanged(aFocus);
    	// The movie is built only on the first focus gain. Because movie then stays non-null,
    	// later focus changes only log.
    	if (movie == null && aFocus) {
    		view.getHolder().setKeepScreenOn(true);
    		HelperMIDlet mid = new HelperMIDlet();
    		Movie.setMIDlet(mid);
    		movie = new TriviaMovie();
    		view.setMovie(movie);
    		// The image path is the grid size followed by "px"; a GRID_SIZE of 32 would give
    		// "32px".
    		MIDlet.setImagePath(MenuMovie.GRID_SIZE + "px");
    		movie.start();
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(movie != null) {
    		movie.showNotify();
    	}
    }
    
    
    
    @Override
    public void onStop() {
    	super.onStop();
    	if(movie != null) {
    		movie.hideNotify();
    	}    	
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        super.onStop();
        if(movie != null) {
        	movie.stop();
        	// Media is silenced after the movie stops, and only if a movie was created.
        	Movie.media_interface.silence();
        }
    }

	@Override
	public void displayAd() {
		if(iaView != null) {
			System.out.println("Refreshing Ad...");
			iaView.refreshAd();
		}
	}

	@Override
	public boolean initOK() {
		// This always reports success.
		return true;
	}

}
