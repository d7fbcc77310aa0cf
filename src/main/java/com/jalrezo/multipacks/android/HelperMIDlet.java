/*
 * MIDlet that shows no ads and always reports initialisation as successful.
 */
package com.jalrezo.multipacks.android;

import com.jalrezo.multipacks.helpers.HelperInterface;

import javax.microedition.midlet.MIDlet;

public class HelperMIDlet extends MIDlet implements HelperInterface {
	public void displayAd() {
	}

	public boolean initOK() {
		return true;
	}
}
