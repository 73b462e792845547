// Stand-in for the ad banner (an online ad service that is not rebuilt): show and hide only
// record whether the banner would be showing.
package com.bravevan.kanche;

public class AdBanner {
	public boolean showing;

	public void show(int position) {
		showing = true;
	}

	public void hide() {
		showing = false;
	}
}
