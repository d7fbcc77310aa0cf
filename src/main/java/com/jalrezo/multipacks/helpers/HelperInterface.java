package com.jalrezo.multipacks.helpers;

/**
 * This provides the interface to the helper code which is
 * platform specific.
 */

public interface HelperInterface
{
	/**
	 * Reports whether the platform-specific helper set itself up.
	 */
	public boolean initOK();
	
	/**
	 * Displays an advert.
	 */
	public void displayAd();
}
