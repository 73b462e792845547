// Stand-in for the interstitial ads (an online ad service that is not rebuilt): there is never
// an ad to show.
package com.bravevan.kanche;

public class AdHelper {
	public static boolean showInterstitial() {
		return false;
	}
}
