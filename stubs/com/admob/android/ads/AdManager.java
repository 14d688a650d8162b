/*
 * Stand-in for the ad service's SDK, which is not rebuilt here: it only keeps the list of test
 * devices that the game registers at launch, so that the game's own code compiles and runs.
 */
package com.admob.android.ads;

public class AdManager {
	private static String[] testDevices;

	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}
}
