package com.zenvevo.meat;

import java.util.TimerTask;

/** Internal notifier class, designed to notify a waiting Movie
 * thread to continue processing.
 * 
 */
public class DelayMechanism extends TimerTask {
	/** The movie to synchronise. */
	private Movie	movie;

	/** Creates a movie delayer. */
	public DelayMechanism(Movie movie) {
		this.movie = movie;
	}

	/** Notifies a waiting Movie thread to continue processing. */
	public void run() {
		// notify requires holding the movie's monitor, otherwise it throws
		// IllegalMonitorStateException.
		synchronized( movie ) {
			movie.notify();
		}
	}
}
